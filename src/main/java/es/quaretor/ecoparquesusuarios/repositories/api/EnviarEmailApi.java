/*
 * Sends a QR notification email request for the signed-in user and reports only the outcome code.
 * enviarEmail runs a new EnviarEmailInterceptor with the NotificacionQr. Its background step reads
 * the session id from the cookie store, sends the notification through the service and keeps the
 * HTTP status. onPostExecute hands that code to the callback on the UI thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.NotificacionQr;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.EnviarEmailRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.EnviarEmailServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

public class EnviarEmailApi implements EnviarEmailRepository
{
    @Override
    public void enviarEmail(Context context,NotificacionQr notificacionQr, EnviarEmailCallBack callBack)
    {
        // Each send needs its own task, since an AsyncTask instance can run only once; the
        // notification arrives as notificacionQrs[0].
        new EnviarEmailInterceptor(context, callBack).execute(notificacionQr);
    }

    /**
     * Each task keeps its own callback, context and result, so a new call leaves a running task's
     * alone.
     */
    public static class EnviarEmailInterceptor extends AsyncTask<NotificacionQr,Void, ResultModel>
    {
        private final EnviarEmailCallBack enviarEmailCallBack;
        private final ResultModel modelResponse = new ResultModel();
        private Response response;
        private final Context context;

        public EnviarEmailInterceptor(Context context, EnviarEmailCallBack callBack)
        {
            this.context = context;
            enviarEmailCallBack = callBack;
        }

        @Override
        protected ResultModel doInBackground(NotificacionQr... notificacionQrs)
        {
            try
            {
                String session = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                response = EnviarEmailServices.enviarEmail(notificacionQrs[0],session);
                modelResponse.setValue(null);
                // No body is read; the status alone is the result, so any HTTP code, including
                // error codes, reaches the callback unchanged.
                modelResponse.setResult(response.code());
                // Closing the response releases its connection once the code has been taken.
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
            // Runs on the UI thread and passes only the code; the null value set earlier is not
            // forwarded.
            enviarEmailCallBack.onResponse(resultModel.getResult());
        }
    }
}
