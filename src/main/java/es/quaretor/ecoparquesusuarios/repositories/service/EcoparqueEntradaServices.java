/*
 * Loads one ecoparque. getEcoparque sends a GET with the session cookie to
 * api/ecoparques/{idEcoparque} and returns the Response unread. mapResponseToModel parses the body
 * the caller read into a single Ecoparque. A new client replaces the static one on each call.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EcoparqueEntradaServices {

    private static final String ECOPARQUES = "ecoparques";

    private static OkHttpClient client;

    public static Response getEcoparque(String cookie, String idEcoparque) throws IOException {

        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        // The language is fixed to ES here rather than taken as an argument; for id 3 the path and
        // query are api/ecoparques/3?idioma=ES.
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(ECOPARQUES)
                .addPathSegment(idEcoparque)
                .addQueryParameter("idioma", "ES")
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .addHeader("Cookie", cookie)
                .url(httpUrl)
                .get()
                .build();

        return client.newCall(request).execute();
    }

    /**
     * Returns null for a null body or for JSON that Gson cannot bind to Ecoparque.
     */
    public static Ecoparque mapResponseToModel(String response) {

        try {
            Gson gson = new Gson();
            return gson.fromJson(response, Ecoparque.class);
        } catch (Exception e) {
            return null;
        }
    }
}
