/*
 * Asks the backend to send a QR notification. enviarEmail serialises the NotificacionQr with Gson
 * and POSTs it with the session cookie to api/abonados/notificacionesqr, returning the Response
 * unread. The helper mapModelToJson does the serialisation, and a new client replaces the static
 * field on each call.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.NotificacionQr;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EnviarEmailServices {

    private static final String SERVICE_ABONADOS = "abonados";
    private static final String SERVICE_NOTIFICACIONESQR = "notificacionesqr";

    private static OkHttpClient client;

    public static Response enviarEmail(NotificacionQr model, String cookie) throws IOException {

        // Connecting waits at most 15 seconds, and reads wait up to 10 minutes.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        String jsonContent = mapModelToJson(model);


        RequestBody body = RequestBody.create(AppConfig.JSON_MEDIA_TYPE, jsonContent);
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(SERVICE_ABONADOS)
                .addPathSegment(SERVICE_NOTIFICACIONESQR)
                .build();

        // The headers ask for JSON back and carry the cookie, which must be non-null for OkHttp to
        // accept it.
        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .addHeader("Cookie", cookie)
                .url(httpUrl)
                .post(body)
                .build();

        // Blocks the caller's thread; only transport failures throw.
        return client.newCall(request).execute();

    }

    /**
     * Returns the model's JSON, or null for a null model or when Gson throws.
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
