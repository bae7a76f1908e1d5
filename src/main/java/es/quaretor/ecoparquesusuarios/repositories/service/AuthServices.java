/*
 * Logs a subscriber in. login serialises the Abonado with Gson, POSTs it with no cookie header to
 * api/abonados/login, and returns the Response unread. mapResponseToModel then parses the body the
 * caller read into an AbonadoPost, a different type from the one sent. A fresh client replaces the
 * static field on each call.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoPost;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AuthServices {

    private static final String SERVICE_ABONADO = "abonados";
    private static final String SERVICE_LOGIN = "login";

    private static OkHttpClient client;

    public static Response login(Abonado abonado) throws IOException {

        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        String jsonContent = mapModelToJson(abonado);

        RequestBody body = RequestBody.create(AppConfig.JSON_MEDIA_TYPE, jsonContent);
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(SERVICE_ABONADO)
                .addPathSegment(SERVICE_LOGIN)
                .build();

        // No Cookie header is added here, unlike the services that take a cookie argument.
        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .url(httpUrl)
                .post(body)
                .build();

        return client.newCall(request).execute();

    }

    /**
     * A null model or any Gson exception yields null instead of throwing.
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

    /**
     * Returns null for a null string or for JSON that Gson cannot bind, so a null result does not
     * tell the two apart.
     */
    public static AbonadoPost mapResponseToModel(String response) {

        try {
            Gson gson = new Gson();
            return gson.fromJson(response, AbonadoPost.class);
        } catch (Exception e) {
            return null;
        }
    }
}
