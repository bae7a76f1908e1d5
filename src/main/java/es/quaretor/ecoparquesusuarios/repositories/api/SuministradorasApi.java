/*
 * Loads the list of suministradoras off the main thread. getSuministradoras starts a new
 * SuministradoraInterceptor. Its doInBackground runs the blocking request from
 * SuministradorasServices, reads the body as text and maps it, and its onPostExecute hands the
 * list and a code to the callback. Each task holds its own callback and result, so calls share no
 * state. The code is the HTTP status when a response arrived, or a ResultCodes value when the
 * request threw.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.models.Suministradora;
import es.quaretor.ecoparquesusuarios.repositories.SuministradorasRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.SuministradorasServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class SuministradorasApi implements SuministradorasRepository {

    @Override
    public void getSuministradoras(SuministradorasCallback callback) {

        // Each task keeps its own callback and result, so overlapping calls stay apart.
        SuministradoraInterceptor suministradoraInterceptor = new SuministradoraInterceptor(callback);
        // No parameters are passed, since doInBackground reads none; an AsyncTask instance can be
        // executed only once, which is why each call makes a new task.
        suministradoraInterceptor.execute();
    }

    public static class SuministradoraInterceptor extends AsyncTask<String, Void, ResultModel<ArrayList<Suministradora>>> {

        private final SuministradorasCallback suministradorasCallback;
        private String responseContent;
        private final ResultModel<ArrayList<Suministradora>> modelResponse = new ResultModel<>();
        private Response response;
        private ResponseBody responseBody;
        private ArrayList<Suministradora> list;

        public SuministradoraInterceptor(SuministradorasCallback callback) {
            suministradorasCallback = callback;
        }

        @Override
        protected ResultModel<ArrayList<Suministradora>> doInBackground(String... params) {
            try {

                response = SuministradorasServices.getSuministradoras();
                // A missing body leaves responseContent null, and that null is what the mapper
                // receives.
                responseBody = response.body();
                if (responseBody != null) {
                    responseContent = responseBody.string();
                }

                list = SuministradorasServices.mapResponseToModel(responseContent);
                // Both branches record response.code(), so a non-2xx status or an unmappable body
                // still reaches the callback with the server's status rather than an error code;
                // only the value differs.
                if (list != null) {
                    modelResponse.setValue(list);
                    modelResponse.setResult(response.code());
                } else {
                    modelResponse.setValue(null);
                    modelResponse.setResult(response.code());
                }

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                modelResponse.setValue(null);
                // CONNECTION_ERROR signals a connectivity failure (timeout, DNS or connect); UNKNOWN_ERROR below
                // covers everything else.
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);
            } catch (Exception e) {
                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);
            }

            return modelResponse;

        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<Suministradora>> result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread; both branches pass the code, and the list
            // argument is null whenever doInBackground stored no value.
            if (result.getValue() != null) {
                suministradorasCallback.onResponse(result.getValue(), result.getResult());
            } else {
                suministradorasCallback.onResponse(null, result.getResult());
            }

        }
    }
}
