/*
 * Loads the list of ecoparques for an activo filter and a language without blocking the UI thread.
 * Each getEcoparques call builds a new EcoparquesInterceptor. Its doInBackground requests the
 * list, reads the body text, maps it into an ArrayList<Ecoparque> and stores it with the HTTP
 * status. onPostExecute then forwards the list and the code to the callback on the main thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.EcoparqueRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.EcoparqueServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class EcoparqueApi implements EcoparqueRepository
{
    @Override
    public void getEcoparques(String activo, String idioma, EcoparqueCallback callback)
    {
        // Argument order matters: index 0 is the activo filter and index 1 the language.
        new EcoparquesInterceptor(callback).execute(activo, idioma);
    }

    /**
     * Each task keeps its own callback and result, so overlapping calls each reach their own
     * caller.
     */
    public static class EcoparquesInterceptor extends AsyncTask<String, Void, ResultModel<ArrayList<Ecoparque>>>
    {
        private final EcoparqueCallback ecoparqueCallback;
        private final ResultModel<ArrayList<Ecoparque>> modelResponse = new ResultModel<>();
        private Response response;
        private ResponseBody responseBody;
        private String responseContent;
        ArrayList<Ecoparque> list;

        public EcoparquesInterceptor(EcoparqueCallback callback)
        {
            ecoparqueCallback = callback;
            // This empty list is only a starting value; doInBackground overwrites it with the
            // mapper's result, which may be null.
            list = new ArrayList<>();
        }

        @Override
        protected ResultModel<ArrayList<Ecoparque>> doInBackground(String... strings)
        {
            try
            {
                response = EcoparqueServices.getEcoparques(strings[0], strings[1]);
                responseBody = response.body();

                if (responseBody != null)
                    responseContent = responseBody.string();

                // If the reply had no body, responseContent is still null and that null goes
                // straight to the mapper.
                list = EcoparqueServices.mapResponseToModel(responseContent);

                if (list != null)
                {
                    modelResponse.setValue(list);
                    modelResponse.setResult(response.code());
                } else
                {
                    // A null mapping still carries the real status, so a 200 reply whose body maps
                    // to null reaches the callback as (null, 200), which is distinct from a
                    // connection failure.
                    modelResponse.setValue(null);
                    modelResponse.setResult(response.code());
                }
            } catch (SocketTimeoutException | UnknownHostException | ConnectException exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);
            } catch (Exception exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);
            }
            return modelResponse;
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<Ecoparque>> resultModel)
        {
            super.onPostExecute(resultModel);
            // Runs on the UI thread; the callback gets null rather than an empty list whenever
            // mapping failed or an exception was caught.
            if (resultModel.getValue() != null)
                ecoparqueCallback.onResponse(resultModel.getValue(), resultModel.getResult());
            else
                ecoparqueCallback.onResponse(null, resultModel.getResult());
        }
    }
}
