package es.quaretor.ecoparquesusuarios.helpers;

import android.util.Base64;

/**
 * Images the server sends as Base64 text.
 */
public class PhotosHelper {

    public static byte[] convertBase64ToBytes(String base64) {
        // Malformed input throws IllegalArgumentException, and it is not caught here.
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
