package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.EcoparqueEntradaRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.EcoparqueEntradaServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads one ecoparque by id with the stored session cookie and passes the mapped model and a
 * result code to the callback.
 */
public class EcoparqueEntradaApi implements EcoparqueEntradaRepository
{
    /**
     * Static, so these are shared by all instances; a second call before the first ends redirects
     * both results to the newest callback.
     */
    private static EcoparqueEntradaCallback ecoparqueEntradaCallback;
    private static ResultModel<Ecoparque> modelResponse;
    private static Response response;
    private static ResponseBody responseBody;
    private static String responseContent;
    private static Context context;

    @Override
    public void getEcoparque(Context context,String idEcoparque,EcoparqueEntradaCallback callback)
    {
        ecoparqueEntradaCallback = callback;
        modelResponse = new ResultModel<>();
        // Kept statically because the nested task is static and has no other way to reach the
        // context for the cookie lookup.
        this.context = context;
        new EcoparqueEntradaInterceptor().execute(idEcoparque);
    }

    public static class EcoparqueEntradaInterceptor extends AsyncTask<String, Void, ResultModel<Ecoparque>>
    {
        private Ecoparque model;
        @Override
        protected ResultModel<Ecoparque> doInBackground(String... strings)
        {
            try
            {
                // A missing cookie store or session entry raises here and is reported as -1, not
                // as a network error.
                String session = (String) UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                response = EcoparqueEntradaServices.getEcoparque(session, strings[0]);
                responseBody = response.body();

                if(responseBody != null)
                    responseContent = responseBody.string();

                // Mapping may return null; the HTTP status is still passed on in that case.
                model = EcoparqueEntradaServices.mapResponseToModel(responseContent);

                if(model != null)
                {
                    modelResponse.setValue(model);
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
        protected void onPostExecute(ResultModel<Ecoparque> ecoparqueResultModel)
        {
            super.onPostExecute(ecoparqueResultModel);
            if(ecoparqueResultModel.getValue() != null)
                ecoparqueEntradaCallback.onResponse(ecoparqueResultModel.getValue(),ecoparqueResultModel.getResult());
            else
                ecoparqueEntradaCallback.onResponse(null,ecoparqueResultModel.getResult());
        }
    }

}
