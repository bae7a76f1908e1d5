/*
 * Keeps user data as strings in one private SharedPreferences file, which preferences() opens by
 * name on each call. Every writer uses apply(), so a value can be read back at once even though
 * the disk write finishes later. getUserSettings and getCookie read what the save methods store.
 * The presentation flag and the GPS position sit under keys outside USER_KEYS, so getUserSettings
 * never returns them, while deleteUserSettings removes them along with everything else.
 */
package es.quaretor.ecoparquesusuarios.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import es.quaretor.ecoparquesusuarios.configuration.AppSharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The user settings, kept in the preferences file AppSharedPreferences.APP_PREFERENCES under the
 * AppSharedPreferences key names.
 */
public class UserSettingsHelper {

    /**
     * The keys getUserSettings reports. A key saved by this class but not listed here never shows
     * up in that map.
     */
    private static final String[] USER_KEYS = {
            AppSharedPreferences.VERSION_APP, AppSharedPreferences.ID_APP, AppSharedPreferences.USER_ALIAS,
            AppSharedPreferences.USER_IDABONADO, AppSharedPreferences.USER_LOCATION, AppSharedPreferences.USER_CONTRACT,
            AppSharedPreferences.USER_DNI, AppSharedPreferences.SESSION_ID_COOKIE, AppSharedPreferences.USER_LANGUAGE
    };

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(AppSharedPreferences.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * One key per edit. apply() reports no failure and returns before the value reaches disk.
     */
    private static void save(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Every user key, with "" for the ones never stored.
     */
    public static Map<String, String> getUserSettings(Context context) {
        Map<String, String> data = new HashMap<>();
        // Keys never stored map to "", so callers cannot tell a missing value from one saved as
        // empty.
        for (String key : USER_KEYS) {
            data.put(key, preferences(context).getString(key, ""));
        }
        return data;
    }

    /**
     * All six values go through one editor and one apply(), so readers see either all of them or
     * none. Passing null for a value removes that key, and it then reads back as "".
     */
    public static void saveUserSettings(Context context, String alias, String dni, String contract,
                                        String language, String idAbonado, String town) {
        preferences(context).edit()
                .putString(AppSharedPreferences.USER_ALIAS, alias)
                .putString(AppSharedPreferences.USER_DNI, dni)
                .putString(AppSharedPreferences.USER_CONTRACT, contract)
                .putString(AppSharedPreferences.USER_LANGUAGE, language)
                .putString(AppSharedPreferences.USER_IDABONADO, idAbonado)
                .putString(AppSharedPreferences.USER_LOCATION, town)
                .apply();
    }

    public static void saveLanguage(Context context, String language) {
        save(context, AppSharedPreferences.USER_LANGUAGE, language);
    }

    public static void saveSessionIdCookie(Context context, String cookie) {
        save(context, AppSharedPreferences.SESSION_ID_COOKIE, cookie);
    }

    /**
     * A one-entry map keyed by SESSION_ID_COOKIE, holding "" until saveSessionIdCookie has run.
     */
    public static Map<String, String> getCookie(Context context) {
        Map<String, String> cookie = new HashMap<>();
        cookie.put(AppSharedPreferences.SESSION_ID_COOKIE, preferences(context).getString(AppSharedPreferences.SESSION_ID_COOKIE, ""));
        return cookie;
    }

    public static void saveIdApp(Context context, String idApp) {
        save(context, AppSharedPreferences.ID_APP, idApp);
    }

    public static void saveVersionApp(Context context, String version) {
        save(context, AppSharedPreferences.VERSION_APP, version);
    }

    public static void savedialogPresentacion(Context context, boolean shown) {
        preferences(context).edit().putBoolean(AppSharedPreferences.DIALOG_PRESENTACION, shown).apply();
    }

    /**
     * false until savedialogPresentacion has stored a value.
     */
    public static boolean getDialogPresentacion(Context context) {
        return preferences(context).getBoolean(AppSharedPreferences.DIALOG_PRESENTACION, false);
    }

    /**
     * Coordinates are stored as decimal text through String.valueOf. For example 39.47 and -0.376
     * become "39.47" and "-0.376", and getGPSPosition turns them back with Double.parseDouble.
     */
    public static void saveGPSPosition(Context context, LatLng position) {
        preferences(context).edit()
                .putString(AppSharedPreferences.KEY_LATITUDE, String.valueOf(position.latitude))
                .putString(AppSharedPreferences.KEY_LONGITUDE, String.valueOf(position.longitude))
                .apply();
    }

    /**
     * The last stored device position, or null when none was stored.
     */
    public static LatLng getGPSPosition(Context context) {
        String latitude = preferences(context).getString(AppSharedPreferences.KEY_LATITUDE, null);
        String longitude = preferences(context).getString(AppSharedPreferences.KEY_LONGITUDE, null);
        // Both keys are written in the same apply(), so after one save either both exist or
        // neither does.
        if (latitude == null || longitude == null) {
            return null;
        }
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public static void deleteUserSettings(Context context) {
        // clear() drops every key in the file, not only USER_KEYS, so the stored position and the
        // presentation flag go too.
        preferences(context).edit().clear().apply();
    }
}
