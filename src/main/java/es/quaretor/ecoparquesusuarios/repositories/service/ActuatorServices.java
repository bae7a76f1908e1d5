/*
 * Checks that the backend answers by sending a GET with the session cookie to actuator/health and
 * returning the Response unread. Unlike the api services, this path has no api segment.
 */
package es.quaretor.ecoparquesusuarios.repositories.service;

import es.quaretor.ecoparquesusuarios.configuration.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActuatorServices {

    private static final String VALIDATION_CONECTION = "actuator";
    private static final String HEALTH = "health";

    private static OkHttpClient client;

    public static Response validateConection(String cookie) throws IOException {

        // A new client with 15-second connect and 10-minute read timeouts replaces the static one
        // on each call.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)
                .build();


        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .port(AppConfig.PORT)
                .addPathSegment(VALIDATION_CONECTION)
                .addPathSegment(HEALTH)
                .build();

        Request request = new Request.Builder()
                .addHeader("accept", "application/json")
                .addHeader("Cookie", cookie)
                .url(httpUrl)
                .get()
                .build();

        // A non-2xx status comes back as a normal Response; only network failures throw
        // IOException.
        return client.newCall(request).execute();
    }
}
