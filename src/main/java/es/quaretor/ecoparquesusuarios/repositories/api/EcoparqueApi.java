package es.quaretor.ecoparquesusuarios.repositories.api;

import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.EcoparqueRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.EcoparqueServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the ecoparque list on a background task and passes it to the callback with the HTTP
 * status, or a negative code on failure.
 */
public class EcoparqueApi implements EcoparqueRepository
{
    /**
     * Static and shared, so overlapping calls share one callback and one result object; the last
     * call's callback gets both results.
     */
    private static EcoparqueCallback ecoparqueCallback;
    private static ResultModel<ArrayList<Ecoparque>> modelResponse;
    private static Response response;
    private static ResponseBody responseBody;
    private static String responseContent;

    @Override
    public void getEcoparques(String sessionId, String timestamp, EcoparqueCallback callback)
    {
        ecoparqueCallback = callback;
        modelResponse = new ResultModel<>();
        // Argument order matters: index 0 is the session id and index 1 the timestamp.
        new EcoparquesInterceptor().execute(sessionId, timestamp);
    }

    public static class EcoparquesInterceptor extends AsyncTask<String, Void, ResultModel<ArrayList<Ecoparque>>>
    {
        ArrayList<Ecoparque> list;

        public EcoparquesInterceptor()
        {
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

                // A null list still reports the HTTP status, keeping an unmappable reply apart
                // from a connection failure.
                list = EcoparqueServices.mapResponseToModel(responseContent);

                if (list != null)
                {
                    modelResponse.setValue(list);
                    modelResponse.setResult(response.code());
                } else
                {
                    modelResponse.setValue(null);
                    modelResponse.setResult(response.code());
                }
            } catch (SocketTimeoutException | UnknownHostException | ConnectException exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(-100000);
            } catch (Exception exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(-1);
            }
            return modelResponse;
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<Ecoparque>> resultModel)
        {
            super.onPostExecute(resultModel);
            if (resultModel.getValue() != null)
                ecoparqueCallback.onResponse(resultModel.getValue(), resultModel.getResult());
            else
                ecoparqueCallback.onResponse(null, resultModel.getResult());
        }
    }
}
