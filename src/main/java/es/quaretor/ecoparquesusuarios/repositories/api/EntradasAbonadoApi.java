package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.EntradasAbonadoRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.EntradasAbonadoServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads the entries for one abonado id with the stored session cookie and returns the list and a
 * result code to the callback.
 */
public class EntradasAbonadoApi implements EntradasAbonadoRepository
{
    /**
     * Static fields are shared by every call; starting another request replaces the callback and
     * result object a running task writes to.
     */
    private static EntradasAbonadoCallback entradasAbonadoCallback;
    private static ResultModel<ArrayList<AbonadoEntrada>> modelResponse;
    private static Response response;
    private static ResponseBody responseBody;
    private static String responseContent;
    private static Context context;

    @Override
    public void getEntradasAbonado(Context context,String idAbonado,EntradasAbonadoCallback callback)
    {
        entradasAbonadoCallback = callback;
        modelResponse = new ResultModel<>();
        // Stored statically because the static nested task reads the context to get the session
        // cookie.
        this.context = context;
        new EntradasAbonadoInterceptor().execute(idAbonado);
    }

    public static class EntradasAbonadoInterceptor extends AsyncTask<String, Void, ResultModel<ArrayList<AbonadoEntrada>>>
    {
        ArrayList<AbonadoEntrada> list;

        public EntradasAbonadoInterceptor()
        {
            // Starts empty, but the mapping result replaces it, so a null mapping yields a null
            // value rather than an empty list.
            list = new ArrayList<>();
        }

        @Override
        protected ResultModel<ArrayList<AbonadoEntrada>> doInBackground(String... strings)
        {
            try
            {
                String session = (String) UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                response = EntradasAbonadoServices.getEntradasAbonado(session,strings[0]);
                responseBody = response.body();

                if (responseBody != null)
                    responseContent = responseBody.string();

                // A null list still carries the HTTP status, separating an unreadable reply from a
                // connection failure.
                list = EntradasAbonadoServices.mapResponseToModel(responseContent);

                if (list != null)
                {
                    modelResponse.setValue(list);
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
                modelResponse.setResult(-100000);
            }
            catch (Exception exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(-1);
            }
            return modelResponse;
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AbonadoEntrada>> arrayListResultModel)
        {
            super.onPostExecute(arrayListResultModel);
            if (arrayListResultModel.getValue() != null)
                entradasAbonadoCallback.onResponse(arrayListResultModel.getValue(), arrayListResultModel.getResult());
            else
                entradasAbonadoCallback.onResponse(null, arrayListResultModel.getResult());
        }
    }
}
