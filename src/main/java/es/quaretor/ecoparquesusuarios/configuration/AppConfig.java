/*
 * Holds fixed settings for an HTTPS API (protocol, host, port and path), plus a shared JSON media
 * type and strings that identify the app and its operating system.
 */
package es.quaretor.ecoparquesusuarios.configuration;

import okhttp3.MediaType;

public class AppConfig {

    public static final String appName = "SIRECO Usuarios";

    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json");

    public static final String HTTP_DOMAIN = "service.example";

    public static final int PORT = 8888;

    public static final String PATH = "api";
    public static final String HTTP_PROTOCOL = "https";

    public static final String operativeSystem = "ANDROID";


}
