package es.quaretor.ecoparquesusuarios.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.models.Entrada;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

/**
 * Helpers shared by the screens: connection, version, tax id and e-mail checks, the offline
 * fallback and closing the app.
 */
public class CommonHelper {

    private static final String NIF_LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";

    public static boolean validateConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "FISICA" for a person's NIF or NIE written with its two-letter country prefix (ES12345678Z),
     * "JURIDICA" otherwise.
     */
    public static String validarDni(String dni) {
        // Strips spaces, dots, dashes and the like, and upper-cases the rest. dni must not be
        // null.
        String clean = dni.replaceAll("[^\\dA-Za-z]", "").toUpperCase();
        // The two-letter prefix is required. A bare "12345678Z" starts with digits, so it is
        // returned as "JURIDICA".
        if (clean.length() > 2 && clean.substring(0, 2).matches("[A-Z]{2}") && isPersonId(clean.substring(2))) {
            return "FISICA";
        }
        return "JURIDICA";
    }

    private static boolean isPersonId(String id) {
        // Exactly nine characters: X, Y, Z or a digit, then seven digits, then an upper-case
        // letter. Lower-case letters fail here.
        if (!id.matches("[XYZ\\d]\\d{7}[A-Z]")) {
            return false;
        }
        // An NIE's X, Y or Z becomes 0, 1 or 2 in front of its seven digits. For example,
        // "X1234567L" gives "01234567".
        String number = "XYZ".indexOf(id.charAt(0)) >= 0 ? "XYZ".indexOf(id.charAt(0)) + id.substring(1, 8) : id.substring(0, 8);
        // Eight digits always fit in an int. For example, 12345678 % 23 = 14, which is 'Z', and
        // 1234567 % 23 = 19, which is 'L'.
        return NIF_LETTERS.charAt(Integer.parseInt(number) % 23) == id.charAt(8);
    }

    /**
     * The tax id as shown: a valid NIF or NIE unchanged, any other id marked with a trailing '*'.
     */
    public static String isValidDNI(String dni) {
        // The id is checked as it stands, with no cleanup or upper-casing. "12345678z" therefore
        // gets the '*'.
        if (dni == null || isPersonId(dni)) {
            return dni;
        }
        return dni + "*";
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The Entrada of a push message's "entrada" JSON, or null when it can't be read.
     */
    public static Entrada mapResponseToModel(String json) {
        try {
            Entrada entrada = new Gson().fromJson(json, Entrada.class);
            // Also null for a null or empty json, and for a message without its "entrada" field.
            return entrada == null || entrada.getEntrada() == null ? null : entrada;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the QR screen in offline mode, the fallback when the server can't be used.
     */
    public static void serverOffline(FragmentManager fragmentManager, Context context) {
        // A replace without addToBackStack, so Back does not return to the screen it replaced.
        // commit() applies it later, not at once.
        fragmentManager.beginTransaction()
                .replace(R.id.main_fragment, QrIdentifierFragment.newInstance(null, true))
                .commit();
    }

    public static void closeApp(Activity activity) {
        // Finishes this activity and those below it in the task that share its affinity.
        activity.finishAffinity();
    }
}
