/*
 * Fetches the waste records of one entry from the portal API and turns the JSON reply into Residuo
 * models. getResiduosEntrada builds a fresh OkHttpClient into the shared static field on each
 * call, then sends a GET with the session cookie to api/entradas/{entradaId}/entradasresiduos. The
 * caller reads the body string from that response and passes it to mapResponseToModel. The two
 * steps share no state, so either can be called on its own.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.Residuo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResiduosEntradaServices {
    private static final String SERVICE_ENTRADAS = "entradas";
    private static final String SERVICE_RESIDUOS = "entradasresiduos";
    private static OkHttpClient client;

    public static Response getResiduosEntrada(String cookie, String entradaId, String idioma) throws IOException{
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("api.portal.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(SERVICE_ENTRADAS)
                .addPathSegment(entradaId)
                .addPathSegment(SERVICE_RESIDUOS)
                .addEncodedQueryParameter("idioma", idioma)
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .addHeader("Cookie", cookie)
                .url(httpUrl)
                .get()
                .build();

        // Blocks the calling thread until the reply arrives or a timeout fires; the caller owns
        // the returned Response and has to close it.
        return client.newCall(request).execute();
    }

    /**
     * Maps an API json to an ArrayList of waste models.
     * @param json Json from the API.
     *
     * @return The list of wastes, or null if the json cannot be parsed.
     */
    public static ArrayList<Residuo> mapResponseToModel(String json) {
        try {
            Gson gson = new Gson();
            // A top-level JSON array maps to the array, so "[]" yields an empty list, while
            // malformed JSON throws and ends in the catch, giving null.
            Residuo[] residuos = gson.fromJson(json, Residuo[].class);
            return new ArrayList<>(Arrays.asList(residuos));
        } catch (Exception e) {
            return null;
        }
    }

}
