package es.quaretor.ecoparquesusuarios.helpers;

import android.content.Context;

import com.yariksoffice.lingver.Lingver;

/**
 * Switches the app's language ("es" or "ca") for the views inflated from then on.
 */
public class LocaleManager {

    public static void setNewLocale(Context context, String language) {
        Lingver.getInstance().setLocale(context, language);
    }
}
