/*
 * Registers push notification data for a subscriber. sendToken serialises the NotificacionPush
 * with Gson and POSTs it with the session cookie to api/notificacionespush/abonados.
 * DeleteTokenServices extends that same path with an id to delete. The Response is returned unread
 * for the caller to check.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.NotificacionPush;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NotificacionesPushServices {

    private static final String SERVICE_NOTIFICACIONES = "notificacionespush";
    private static final String SERVICE_ABONADOS = "abonados";

    private static OkHttpClient client;

    public static Response sendToken(NotificacionPush model, String cookie) throws IOException {

        // Each call builds a new client and overwrites the static field before using it.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        String jsonContent = mapModelToJson(model);


        // The body is the JSON text tagged with AppConfig.JSON_MEDIA_TYPE.
        RequestBody body = RequestBody.create(AppConfig.JSON_MEDIA_TYPE, jsonContent);
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(SERVICE_NOTIFICACIONES)
                .addPathSegment(SERVICE_ABONADOS)
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .addHeader("Cookie", cookie)
                .url(httpUrl)
                .post(body)
                .build();

        // execute() blocks; a non-2xx status comes back as a Response, not an exception.
        return client.newCall(request).execute();

    }

    /**
     * A null model or a Gson exception gives null.
     */
    private static String mapModelToJson(Object model) {

        try {
            Gson gson = new Gson();
            String jsonModel;
            if(model != null) {
                jsonModel = gson.toJson(model);
            } else {
                jsonModel = null;
            }

            return jsonModel;
        } catch (Exception e) {
            return null;
        }
    }
}
