package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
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
    /**
     * Static, so a new call replaces the callback and context that a still-running task will use.
     */
    private static DeleteTokenCallback deleteTokenCallback;
    private static ResultModel modelResponse;
    private static Response response;
    private static Context context;

    @Override
    public void deleteToken(Context context,String id,DeleteTokenCallback callback)
    {
        deleteTokenCallback = callback;
        modelResponse = new ResultModel();
        this.context = context;
        new DeleteTokenInterceptor().execute(id);
    }

    public static class DeleteTokenInterceptor extends AsyncTask<String, Void, ResultModel>
    {
        @Override
        protected ResultModel doInBackground(String... strings)
        {
            try
            {
                // Reads the session id from stored cookies on the background thread; an error here
                // falls to the generic -1 branch.
                String session = (String) UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                response = DeleteTokenServices.deleteToken(session,strings[0]);
                modelResponse.setValue(null);
                // Any HTTP status is reported as-is, including error statuses; only exceptions map
                // to -100000 or -1.
                modelResponse.setResult(response.code());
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
        protected void onPostExecute(ResultModel resultModel)
        {
            super.onPostExecute(resultModel);
            deleteTokenCallback.onResponse(resultModel.getResult());
        }
    }

}
