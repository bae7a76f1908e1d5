/*
 * configuracion builds the URL for one key, sends a blocking GET and returns the Response unread.
 * The caller reads the body and passes it to mapResponseToModel to get a Configuracion. The static
 * client is rebuilt with 15-second connect and 10-minute read timeouts on every call.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.Configuracion;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches one public configuration value from api/webinfo/configuracion/{clave}; no cookie is
 * required.
 */
public class ConfiguracionServices {

    private static final String WEB_INFO = "webinfo";
    private static final String CONFIGURACION = "configuracion";

    private static OkHttpClient client;

    /**
     * clave must not be null, since OkHttp rejects a null path segment.
     */
    public static Response configuracion(String clave) throws IOException {

        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        // clave is added as a single path segment, so OkHttp percent-encodes characters such as "/"
        // instead of creating extra segments.
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(WEB_INFO)
                .addPathSegment(CONFIGURACION)
                .addPathSegment(clave)
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .url(httpUrl)
                .get()
                .build();

        // Runs on the calling thread and throws IOException only for transport failures; a non-2xx
        // status still returns a Response.
        return client.newCall(request).execute();
    }

    /**
     * Null input and unparseable JSON both give null.
     */
    public static Configuracion mapResponseToModel(String response) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(response, Configuracion.class);
        } catch (Exception e) {
            return null;
        }
    }
}
