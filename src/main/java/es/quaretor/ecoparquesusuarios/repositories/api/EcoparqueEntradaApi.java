/*
 * Looks up a single ecoparque by id for the signed-in user, sending the stored session id with the
 * request. getEcoparque launches a new EcoparqueEntradaInterceptor. In the background it reads the
 * session from the cookie store, calls the service, maps the body text into an Ecoparque and
 * records the HTTP status. onPostExecute then gives the model or null, plus the code, to the
 * callback on the UI thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.EcoparqueEntradaRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.EcoparqueEntradaServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class EcoparqueEntradaApi implements EcoparqueEntradaRepository
{
    @Override
    public void getEcoparque(Context context,String idEcoparque,EcoparqueEntradaCallback callback)
    {
        // An AsyncTask runs only once, so each lookup needs a new task; idEcoparque arrives as
        // strings[0].
        new EcoparqueEntradaInterceptor(context, callback).execute(idEcoparque);
    }

    /**
     * Each task keeps its own context, callback and result, so a second call before the first ends
     * leaves the first lookup's result to its own caller.
     */
    public static class EcoparqueEntradaInterceptor extends AsyncTask<String, Void, ResultModel<Ecoparque>>
    {
        private final EcoparqueEntradaCallback ecoparqueEntradaCallback;
        private final ResultModel<Ecoparque> modelResponse = new ResultModel<>();
        private Response response;
        private ResponseBody responseBody;
        private String responseContent;
        /**
         * Kept only so the background thread can reach the cookie store.
         */
        private final Context context;
        private Ecoparque model;

        public EcoparqueEntradaInterceptor(Context context, EcoparqueEntradaCallback callback)
        {
            this.context = context;
            ecoparqueEntradaCallback = callback;
        }

        @Override
        protected ResultModel<Ecoparque> doInBackground(String... strings)
        {
            try
            {
                // A missing cookie store or session entry raises here and is reported as UNKNOWN_ERROR, not
                // as a network error.
                String session = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                response = EcoparqueEntradaServices.getEcoparque(session, strings[0]);
                responseBody = response.body();

                if(responseBody != null)
                    responseContent = responseBody.string();

                model = EcoparqueEntradaServices.mapResponseToModel(responseContent);

                if(model != null)
                {
                    modelResponse.setValue(model);
                    // Any status is recorded alongside the model, so an error reply that still
                    // maps to an Ecoparque arrives with a non-null value and that error code.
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
                // Timeouts, unknown hosts and refused connections are grouped as CONNECTION_ERROR;
                // this catch must come before the general Exception catch, which Java would
                // otherwise reject as unreachable.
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
        protected void onPostExecute(ResultModel<Ecoparque> ecoparqueResultModel)
        {
            super.onPostExecute(ecoparqueResultModel);
            // Runs on the UI thread; the callback always receives the stored result code, with a
            // null model on every failure path.
            if(ecoparqueResultModel.getValue() != null)
                ecoparqueEntradaCallback.onResponse(ecoparqueResultModel.getValue(),ecoparqueResultModel.getResult());
            else
                ecoparqueEntradaCallback.onResponse(null,ecoparqueResultModel.getResult());
        }
    }

}
