/*
 * Lists ecoparques. getEcoparques sends a GET with no cookie to api/ecoparques, filtered by the
 * two query parameters, and returns the Response unread. mapResponseToModel parses the body text
 * as a JSON array into a mutable ArrayList. The static client is rebuilt on every call.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EcoparqueServices {

    private static final String SERVICE_ECOPARQUES = "ecoparques";

    private static OkHttpClient client;

    public static Response getEcoparques(String activo, String idioma) throws IOException {

        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        // Both values are added as percent-encoded query parameters; with activo "true" and idioma
        // "ES" the query is ?activo=true&idioma=ES.
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(SERVICE_ECOPARQUES)
                .addQueryParameter("activo", activo)
                .addQueryParameter("idioma", idioma)
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .url(httpUrl)
                .get()
                .build();

        return client.newCall(request).execute();
    }

    /**
     * A JSON [] gives an empty list. A null body makes fromJson return null, Arrays.asList then
     * throws, and the catch returns null, so an empty result and a failure stay distinct.
     */
    public static ArrayList<Ecoparque> mapResponseToModel(String response) {

        try {
            Gson gson = new Gson();
            Ecoparque[] ecoparques = gson.fromJson(response, Ecoparque[].class);
            return new ArrayList<>(Arrays.asList(ecoparques));
        } catch (Exception e) {
            return null;
        }
    }
}
