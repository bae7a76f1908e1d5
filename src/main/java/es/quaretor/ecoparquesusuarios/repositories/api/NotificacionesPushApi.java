/*
 * Registers a push notification token with the server for the signed-in user and reports the
 * outcome as a code. sendToken starts a new NotificacionesPushInterceptor. In the background it
 * reads the session id from the stored cookies, sends the NotificacionPush through the service and
 * records the HTTP status or an error code. onPostExecute then passes that code to the callback on
 * the UI thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.NotificacionPush;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.NotificacionesPushRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.NotificacionesPushServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

public class NotificacionesPushApi implements NotificacionesPushRepository
{
    @Override
    public void sendToken(NotificacionPush notificacionPush,Context context, NotificacionesPushCallback callback)
    {
        // A new task is needed each time because an AsyncTask executes only once; the parameters
        // here come in the order payload, context, callback.
        new NotificacionesPushInterceptor(context, callback).execute(notificacionPush);
    }

    /**
     * Each task keeps its own callback, context and result, so every call's callback receives its
     * own result.
     */
    public static class NotificacionesPushInterceptor extends AsyncTask<NotificacionPush, Void, ResultModel>
    {
        private final NotificacionesPushCallback notificacionesPushCallback;
        private Response response;
        private final ResultModel modelResponse = new ResultModel();
        private final Context context;

        public NotificacionesPushInterceptor(Context context, NotificacionesPushCallback callback)
        {
            this.context = context;
            notificacionesPushCallback = callback;
        }

        @Override
        protected ResultModel doInBackground(NotificacionPush... notificacionPushes)
        {
            try
            {
                String session = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                response = NotificacionesPushServices.sendToken(notificacionPushes[0],session);
                // Only the result code is set in this task; no value is written on any path, and
                // the body is never read.
                modelResponse.setResult(response.code());
                // Closing after taking the code releases the underlying connection.
                response.close();
            }
            catch (SocketTimeoutException | UnknownHostException | ConnectException exception)
            {
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);
            }
            catch (Exception exception)
            {
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);
            }
            return modelResponse;
        }

        @Override
        protected void onPostExecute(ResultModel resultModel)
        {
            super.onPostExecute(resultModel);
            // The callback receives just the code, on the UI thread.
            notificacionesPushCallback.onResponse(resultModel.getResult());
        }
    }
}
