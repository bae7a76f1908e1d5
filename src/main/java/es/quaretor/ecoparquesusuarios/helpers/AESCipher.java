package es.quaretor.ecoparquesusuarios.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the subscriber GUID sent in the where-to-throw link, so the page can tell the
 * subscriber without the GUID showing in the address.
 */
public class AESCipher {

    private static final byte[] KEY = "ecoparquesGuid16".getBytes(StandardCharsets.UTF_8);

    public static String encryptGuid(String guid) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // With PKCS5 padding the output is rounded up to the next 16-byte block. For example,
            // a 36-character GUID gives 48 bytes, which become 64 Base64 characters.
            byte[] encrypted = cipher.doFinal(guid.getBytes(StandardCharsets.UTF_8));
            // URL_SAFE and NO_WRAP leave no '+', '/' or line breaks, so the text can go into a
            // link as it is.
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            // A null guid or any cipher failure returns an empty string and never throws.
            return "";
        }
    }
}
