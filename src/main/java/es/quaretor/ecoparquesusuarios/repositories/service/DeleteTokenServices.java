/*
 * Removes a subscriber's push registration by sending a DELETE with the session cookie to
 * api/notificacionespush/abonados/{idAbonado}. NotificacionesPushServices POSTs to the same path
 * without the id. The Response is returned unread, and no body is sent.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DeleteTokenServices {

    private static final String SERVICE_NOTIFICACIONES = "notificacionespush";
    private static final String SERVICE_ABONADOS = "abonados";

    private static OkHttpClient client;

    public static Response deleteToken(String cookie, String idAbonado) throws IOException {

        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        // idAbonado goes in as one encoded path segment and must not be null; for id 7 the path is
        // api/notificacionespush/abonados/7.
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(SERVICE_NOTIFICACIONES)
                .addPathSegment(SERVICE_ABONADOS)
                .addPathSegment(idAbonado)
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .addHeader("Cookie", cookie)
                .url(httpUrl)
                .delete()
                .build();

        // Blocks until the server answers; the caller judges success from the status code.
        return client.newCall(request).execute();

    }
}
