/*
 * Sends an abonado update off the main thread and reports only the HTTP status back.
 * actualizarAbonado starts a new ActualizarAbonadoInterceptor for each call. Its doInBackground
 * reads the stored session cookie, calls ActualizarAbonadoServices and keeps the status code, and
 * onPostExecute then hands that code to the callback on the main thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.ActualizarAbonado;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.ActualizarAbonadoRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.ActualizarAbonadoServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

public class ActualizarAbonadoApi implements ActualizarAbonadoRepository {

    @Override
    public void actualizarAbonado(Context context, ActualizarAbonado abonado, ActualizarAbonadoCallback actualizarAbonadoCallback) {

        // An AsyncTask instance can run only once, so every update needs a fresh task.
        ActualizarAbonadoInterceptor actualizarAbonadoInterceptor = new ActualizarAbonadoInterceptor(context, actualizarAbonadoCallback);
        actualizarAbonadoInterceptor.execute(abonado);

    }

    /**
     * Each update keeps its own callback, context and result, so two updates that overlap each
     * report their own status.
     */
    public static class ActualizarAbonadoInterceptor extends AsyncTask<ActualizarAbonado, Void, ResultModel> {

        private final ResultModel modelResponse = new ResultModel();

        private final ActualizarAbonadoCallback actualizarAbonadoCallback;

        private Response response;

        private final Context context;

        public ActualizarAbonadoInterceptor(Context context, ActualizarAbonadoCallback actualizarAbonadoCallback) {
            this.context = context;
            this.actualizarAbonadoCallback = actualizarAbonadoCallback;
        }

        @Override
        protected ResultModel doInBackground(ActualizarAbonado... abonados) {

            try {
                // The request carries the session cookie stored under "SESSION_ID_COOKIE"; if
                // reading it throws, the result is UNKNOWN_ERROR, as with other failures.
                String cookie = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");

                response = ActualizarAbonadoServices.actualizarAbonado(abonados[0], cookie);

                // Only the status code is kept and the body is never read; closing the response
                // frees its connection.
                modelResponse.setResult(response.code());
                response.close();

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {

                // CONNECTION_ERROR marks timeouts, unknown hosts and refused connections, which callers can
                // tell apart from UNKNOWN_ERROR for other errors.
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);

            } catch (Exception e) {

                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);

            }

            return modelResponse;

        }

        @Override
        protected void onPostExecute(ResultModel model) {
            super.onPostExecute(model);
            // Reads modelResponse, the same object doInBackground returned, so the model argument
            // and the field give the same code.
            actualizarAbonadoCallback.onResponse(modelResponse.getResult());
        }

    }


}
