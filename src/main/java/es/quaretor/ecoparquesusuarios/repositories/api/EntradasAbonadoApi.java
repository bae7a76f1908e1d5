/*
 * Fetches the entries recorded for one subscriber id, authenticated by the session id held in the
 * stored cookies. getEntradasAbonado starts a new EntradasAbonadoInterceptor. Its doInBackground
 * reads the session, calls the service, maps the body text to an ArrayList<AbonadoEntrada> and
 * records the HTTP status. onPostExecute then delivers the list and the code to the callback on
 * the UI thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.EntradasAbonadoRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.EntradasAbonadoServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class EntradasAbonadoApi implements EntradasAbonadoRepository
{
    @Override
    public void getEntradasAbonado(Context context,String idAbonado,EntradasAbonadoCallback callback)
    {
        // Each request needs a new task because an AsyncTask can be executed only once; idAbonado
        // becomes strings[0].
        new EntradasAbonadoInterceptor(context, callback).execute(idAbonado);
    }

    /**
     * Each task keeps its own context, callback and result, so starting another request leaves a
     * running task's alone.
     */
    public static class EntradasAbonadoInterceptor extends AsyncTask<String, Void, ResultModel<ArrayList<AbonadoEntrada>>>
    {
        private final EntradasAbonadoCallback entradasAbonadoCallback;
        private final ResultModel<ArrayList<AbonadoEntrada>> modelResponse = new ResultModel<>();
        private Response response;
        private ResponseBody responseBody;
        private String responseContent;
        private final Context context;
        ArrayList<AbonadoEntrada> list;

        public EntradasAbonadoInterceptor(Context context, EntradasAbonadoCallback callback)
        {
            this.context = context;
            entradasAbonadoCallback = callback;
            // Only a placeholder; the mapper's result replaces it, so the callback can see null
            // rather than this empty list.
            list = new ArrayList<>();
        }

        @Override
        protected ResultModel<ArrayList<AbonadoEntrada>> doInBackground(String... strings)
        {
            try
            {
                // The cookie store is read here on the worker thread; if reading it throws, the
                // general catch reports UNKNOWN_ERROR.
                String session = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                response = EntradasAbonadoServices.getEntradasAbonado(session,strings[0]);
                responseBody = response.body();

                if (responseBody != null)
                    responseContent = responseBody.string();

                // If the reply had no body, responseContent is still null here and the mapper is
                // given null.
                list = EntradasAbonadoServices.mapResponseToModel(responseContent);

                if (list != null)
                {
                    modelResponse.setValue(list);
                    modelResponse.setResult(response.code());
                }
                else
                {
                    // The HTTP status is kept even without a list, so a 401 reply that maps to
                    // null reaches the callback as (null, 401).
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
        protected void onPostExecute(ResultModel<ArrayList<AbonadoEntrada>> arrayListResultModel)
        {
            super.onPostExecute(arrayListResultModel);
            // Called on the UI thread with null for any failure, together with the matching status
            // or error code.
            if (arrayListResultModel.getValue() != null)
                entradasAbonadoCallback.onResponse(arrayListResultModel.getValue(), arrayListResultModel.getResult());
            else
                entradasAbonadoCallback.onResponse(null, arrayListResultModel.getResult());
        }
    }
}
