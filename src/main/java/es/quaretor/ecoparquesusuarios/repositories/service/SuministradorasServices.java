/*
 * Fetches the list of supplier companies from the portal API and maps the JSON reply into
 * Suministradora models. getSuministradoras sends a GET to api/companiassuministradoras with no
 * query parameters. Each call stores a new OkHttpClient in the static field. mapResponseToModel
 * then parses the body the caller reads from that response.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.Suministradora;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SuministradorasServices {
    private static final String SERVICE_SUMINISTRADORAS = "companiassuministradoras";
    private static OkHttpClient client;

    public static Response getSuministradoras() throws IOException{
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();

        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("api.portal.example")
                .port(AppConfig.PORT)
                .addPathSegment("api")
                .addPathSegment(SERVICE_SUMINISTRADORAS)
                .build();

        // No Cookie header is sent, so this list is requested without a session, unlike the
        // per-entry requests.
        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .url(httpUrl)
                .get()
                .build();

        // Runs synchronously; IOException covers connection failures and timeouts, while HTTP
        // error codes come back as a normal Response for the caller to check and close.
        return client.newCall(request).execute();
    }

    /**
     * Maps an API json to an ArrayList of supplier company models.
     * @param json Json from the API.
     *
     * @return The list of supplier companies, or null if the json cannot be parsed.
     */
    public static ArrayList<Suministradora> mapResponseToModel(String json) {
        try {
            Gson gson = new Gson();
            // An empty JSON array gives an empty list, and anything Gson cannot map to
            // Suministradora[] lands in the catch and returns null.
            Suministradora[] suministradoras = gson.fromJson(json, Suministradora[].class);
            return new ArrayList<>(Arrays.asList(suministradoras));
        } catch (Exception e) {
            return null;
        }
    }

}
