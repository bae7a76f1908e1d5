package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.DeleteTokenRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.DeleteTokenServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

/**
 * Sends a delete request for the given id with the stored session cookie; the callback receives
 * only a result code, never a value.
 */
public class DeleteTokenApi implements DeleteTokenRepository
{
    @Override
    public void deleteToken(Context context,String id,DeleteTokenCallback callback)
    {
        new DeleteTokenInterceptor(context, callback).execute(id);
    }

    /**
     * Each task keeps its own callback, context and result, so a new call leaves a still-running
     * task's alone.
     */
    public static class DeleteTokenInterceptor extends AsyncTask<String, Void, ResultModel>
    {
        private final DeleteTokenCallback deleteTokenCallback;
        private final ResultModel modelResponse = new ResultModel();
        private Response response;
        private final Context context;

        public DeleteTokenInterceptor(Context context, DeleteTokenCallback callback)
        {
            this.context = context;
            deleteTokenCallback = callback;
        }

        @Override
        protected ResultModel doInBackground(String... strings)
        {
            try
            {
                // Reads the session id from stored cookies on the background thread; an error here
                // falls to the generic UNKNOWN_ERROR branch.
                String session = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                response = DeleteTokenServices.deleteToken(session,strings[0]);
                modelResponse.setValue(null);
                // Any HTTP status is reported as-is, including error statuses; only exceptions map
                // to CONNECTION_ERROR or UNKNOWN_ERROR.
                modelResponse.setResult(response.code());
                response.close();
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
        protected void onPostExecute(ResultModel resultModel)
        {
            super.onPostExecute(resultModel);
            deleteTokenCallback.onResponse(resultModel.getResult());
        }
    }

}
