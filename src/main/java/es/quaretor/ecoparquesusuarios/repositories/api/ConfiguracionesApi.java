/*
 * Fetches one configuration record by id off the main thread and hands it to the caller's
 * callback. getConfiguracion starts a new ConfiguracionInterceptor for each call. Its
 * doInBackground calls the service, reads the body as text, maps it to a Configuracion and records
 * the HTTP status. onPostExecute then passes the model (or null) and the code to the callback on
 * the UI thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.models.Configuracion;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.ConfiguracionRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.ConfiguracionServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ConfiguracionesApi implements ConfiguracionRepository
{
    @Override
    public void getConfiguracion(String idConfig,ConfiguracionCallback callback)
    {
        // Each call needs a new task because an AsyncTask instance can be executed only once; the
        // id arrives in doInBackground as strings[0].
        new ConfiguracionInterceptor(callback).execute(idConfig);
    }

    /**
     * Result codes: the HTTP status on a reply, CONNECTION_ERROR when the host cannot be reached or the
     * request times out, and UNKNOWN_ERROR for any other exception. Each task keeps its own callback and
     * result, so overlapping calls each reach their own caller.
     */
    public static class ConfiguracionInterceptor extends AsyncTask<String, Void, ResultModel<Configuracion>>
    {
        private final ConfiguracionCallback configuracionCallback;
        private final ResultModel<Configuracion> modelResponse = new ResultModel<>();
        private Response response;
        private ResponseBody responseBody;
        private String responseContent;
        /**
         * Starts as an empty object, but the mapper's result replaces it before use, so it is null
         * whenever mapping yields null.
         */
        Configuracion model = new Configuracion();

        public ConfiguracionInterceptor(ConfiguracionCallback callback)
        {
            configuracionCallback = callback;
        }
        @Override
        protected ResultModel<Configuracion> doInBackground(String... strings)
        {
            try
            {
                response = ConfiguracionServices.configuracion(strings[0]);
                responseBody = response.body();

                if(responseBody != null)
                    responseContent = responseBody.string();

                model = ConfiguracionServices.mapResponseToModel(responseContent);

                if(model != null)
                {
                    modelResponse.setValue(model);
                    // The status is stored whatever it is, so a 500 reply whose body still maps to
                    // a model arrives with a non-null value and code 500; callers must check the
                    // code, not only the value.
                    modelResponse.setResult(response.code());
                }
                else
                {
                    modelResponse.setValue(null);
                    modelResponse.setResult(response.code());
                }

            }
            catch (SocketTimeoutException | UnknownHostException | ConnectException exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);
            }
            catch (Exception exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);
            }
            return modelResponse;
        }

        @Override
        protected void onPostExecute(ResultModel<Configuracion> configuracionResultModel)
        {
            super.onPostExecute(configuracionResultModel);
            if(configuracionResultModel.getValue() != null)
                configuracionCallback.onResponse(configuracionResultModel.getValue(),configuracionResultModel.getResult());
            else
                configuracionCallback.onResponse(null,configuracionResultModel.getResult());
        }
    }
}
