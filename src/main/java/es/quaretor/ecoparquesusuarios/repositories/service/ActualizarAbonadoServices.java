/*
 * Sends an updated subscriber model to the backend. actualizarAbonado serialises it with Gson,
 * PUTs it as JSON with the session cookie to api/abonados/alias, and returns the raw OkHttp
 * Response without reading it. A new client is built on each call and stored in the static field
 * before use.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.ActualizarAbonado;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ActualizarAbonadoServices {

    private static final String SERVICE_ABONADOS = "abonados";
    private static final String SERVICE_ALIAS = "alias";

    private static OkHttpClient client;

    public static Response actualizarAbonado(ActualizarAbonado model, String cookie) throws IOException {

        // Connecting times out after 15 seconds, but a read may wait up to 10 minutes before a
        // SocketTimeoutException.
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
                .addPathSegment(SERVICE_ALIAS)
                .build();

        // The cookie must not be null, since OkHttp rejects a null header value.
        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .addHeader("Cookie", cookie)
                .url(httpUrl)
                .put(body)
                .build();

        // execute() blocks the calling thread until the response arrives; the caller owns the
        // Response and must read or close its body.
        return client.newCall(request).execute();

    }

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
