/*
 * Fetches a subscriber's entries. getEntradasAbonado sends a GET with the session cookie to
 * api/abonados/{idAbonado}/entradas and returns the Response unread. mapResponseToModel turns the
 * body text, read by the caller, into a list of AbonadoEntrada. The static client is rebuilt on
 * each call.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EntradasAbonadoServices {

    private static final String SERVICE_ABONADO = "abonados";
    private static final String SERVICE_ENTRADAS = "entradas";

    private static OkHttpClient client;

    public static Response getEntradasAbonado(String cookie, String idAbonado) throws IOException {

        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        // The id sits between the two fixed segments; for id 42 the path is
        // api/abonados/42/entradas. OkHttp rejects a null id.
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(SERVICE_ABONADO)
                .addPathSegment(idAbonado)
                .addPathSegment(SERVICE_ENTRADAS)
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
     * Expects a JSON array: [] yields an empty list, while a null body or a parse failure yields
     * null through the catch.
     */
    public static ArrayList<AbonadoEntrada> mapResponseToModel(String response) {

        try {
            Gson gson = new Gson();
            AbonadoEntrada[] entradas = gson.fromJson(response, AbonadoEntrada[].class);
            return new ArrayList<>(Arrays.asList(entradas));
        } catch (Exception e) {
            return null;
        }
    }
}
