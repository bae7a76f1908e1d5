/*
 * Asks the backend whether the app version is allowed. validateAppVersion POSTs the model as JSON
 * to api/versionesautorizadas without a cookie, and mapResponseToModel turns the reply body back
 * into the same model type. The caller reads the body between the two calls.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import com.google.gson.Gson;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;
import es.quaretor.ecoparquesusuarios.models.AppValidationModel;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppValidationService {

    private static final String VALIDATION_SERVICE = "versionesautorizadas";

    private static OkHttpClient client;

    public static Response validateAppVersion(AppValidationModel model) throws IOException {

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
                .addPathSegment(VALIDATION_SERVICE)
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .url(httpUrl)
                .post(body)
                .build();

        // Blocks until the reply arrives; 4xx and 5xx statuses do not throw.
        return client.newCall(request).execute();
    }

    /**
     * Returns Gson's JSON for the model, or null when the model is null or Gson throws; callers
     * get no exception from here.
     */
    private static String mapModelToJson(AppValidationModel model) {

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
     * Gson returns null for a null string, and any parse or type-mismatch exception is caught, so
     * null means either no body or a body that did not parse.
     */
    public static AppValidationModel mapResponseToModel(String response) {

        try {
            Gson gson = new Gson();
            return gson.fromJson(response, AppValidationModel.class);
        } catch (Exception e) {
            return null;
        }
    }
}
