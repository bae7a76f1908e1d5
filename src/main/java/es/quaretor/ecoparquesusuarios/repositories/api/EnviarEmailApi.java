package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.NotificacionQr;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.EnviarEmailRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.EnviarEmailServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

/**
 * Posts a QR notification email request with the stored session cookie; the callback receives only
 * a result code.
 */
public class EnviarEmailApi implements EnviarEmailRepository
{
    /**
     * Static, so a new call replaces the callback and context seen by any task still running.
     */
    private static EnviarEmailCallBack enviarEmailCallBack;
    private static ResultModel modelResponse;
    private static Response response;
    private static Context context;

    @Override
    public void enviarEmail(Context context,NotificacionQr notificacionQr, EnviarEmailCallBack callBack)
    {
        enviarEmailCallBack = callBack;
        modelResponse = new ResultModel();
        this.context = context;
        new EnviarEmailInterceptor().execute(notificacionQr);
    }

    public static class EnviarEmailInterceptor extends AsyncTask<NotificacionQr,Void, ResultModel>
    {
        @Override
        protected ResultModel doInBackground(NotificacionQr... notificacionQrs)
        {
            try
            {
                String session = (String) UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                // The session id is the second argument here, after the notification.
                response = EnviarEmailServices.enviarEmail(notificacionQrs[0],session);
                modelResponse.setValue(null);
                // The HTTP status is passed on unchanged, so error statuses reach the caller as
                // positive codes.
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
            enviarEmailCallBack.onResponse(resultModel.getResult());
        }
    }
}
