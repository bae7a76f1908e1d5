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

/**
 * Static helpers for the entry PDF endpoint; each call builds its own client, so the static field
 * only holds the most recent one.
 */
public class PdfService {
    private static final String SERVICE_ENTRADAS = "entradas";
    private static final String SERVICE_PDF = "pdf";
    private static OkHttpClient client;

    /**
     * Makes a get API call requesting the PDF of an entry.
     * @param entradaId ID of the entry for which we want to generate the PDF
     * @param idioma Language sent as the "idioma" query parameter
     * @param cookie Session cookie sent with the request
     *
     * @return The raw response of the API.
     * @throws IOException Exception when exist a problem in the communication.
     */
    public static Response getPdf(String entradaId, String idioma, String cookie) throws IOException {

        // Long read timeout of ten minutes gives the server room to render the PDF; connecting
        // still fails after fifteen seconds.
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
                .addPathSegment(SERVICE_PDF)
                .addQueryParameter("idioma", idioma)
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .addHeader("Cookie", cookie)
                .url(httpUrl)
                .get()
                .build();

        // Runs synchronously on the calling thread and returns the open response; the caller must
        // close it to free the connection.
        return client.newCall(request).execute();
    }

    /**
     * Maps an API json to an ArrayList of ecoparks models.
     * @param json Json from the API.
     *
     * @return The list of ecoparks, or null if the json cannot be parsed.
     */
    public static ArrayList<Ecoparque> mapResponseToModel(String json) {
        // Any parse failure is swallowed and turned into null, so callers must check for null
        // rather than catch.
        try {
            Gson gson = new Gson();
            Ecoparque[] ecoparques = gson.fromJson(json, Ecoparque[].class);
            // Gson returns null for an empty or "null" body, which makes Arrays.asList throw and
            // lands in the catch, also giving null.
            return new ArrayList<>(Arrays.asList(ecoparques));
        } catch (Exception e) {
            return null;
        }
    }

}
