package es.quaretor.ecoparquesusuarios.configuration;

/**
 * Collects string constants for stored values: user alias, subscriber id, location, contract, DNI,
 * session cookie, language, GPS position and maximum quantities, plus the app id, version and
 * intro-dialog flag. Sharing them lets every reader and writer use exactly the same spelling.
 */
public class AppSharedPreferences {
    public static final String VERSION_APP = "VERSION_APP";
    public static final String APP_PREFERENCES = "app_preferences";
    public static final String ID_APP = "ID_APP";
    public static final String DIALOG_PRESENTACION = "DIALOG_PRESENTACION";
    public static final String USER_ALIAS = "USER_ALIAS";
    public static final String USER_IDABONADO = "USER_IDABONADO";
    public static final String USER_LOCATION = "USER_LOCATION";
    public static final String USER_CONTRACT = "USER_CONTRACT";
    public static final String USER_DNI = "USER_DNI";
    public static final String SESSION_ID_COOKIE = "SESSION_ID_COOKIE";
    public static final String USER_LANGUAGE = "USER_LANGUAGE";
    public static final String CURRENT_GPS_POSITION = "CURRENT_GPS_POSITION";
    /**
     * Unlike the other constants, these two values are lowercase and differ from their constant
     * names.
     */
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String CANTIDADES_MAXIMAS = "CANTIDADES_MAXIMAS";

}
