package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.ActualizarAbonado;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.ActualizarAbonadoRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.ActualizarAbonadoServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

public class ActualizarAbonadoApi implements ActualizarAbonadoRepository {

    /**
     * Static state is shared by every instance, so a second call started before the first finishes
     * overwrites the callback, context and result.
     */
    private static ResultModel modelResponse;

    private static ActualizarAbonadoCallback actualizarAbonadoCallback;

    private static Response response;

    private static Context context;

    @Override
    public void actualizarAbonado(Context context, ActualizarAbonado abonado, ActualizarAbonadoCallback actualizarAbonadoCallback) {

        ActualizarAbonadoApi.actualizarAbonadoCallback = actualizarAbonadoCallback;
        modelResponse = new ResultModel();
        ActualizarAbonadoApi.context = context;

        ActualizarAbonadoInterceptor actualizarAbonadoInterceptor = new ActualizarAbonadoInterceptor();
        actualizarAbonadoInterceptor.execute(abonado);

    }

    public static class ActualizarAbonadoInterceptor extends AsyncTask<ActualizarAbonado, Void, ResultModel> {

        @Override
        protected ResultModel doInBackground(ActualizarAbonado... abonados) {

            try {
                // The session cookie stored at login is sent with the update request.
                String cookie = (String) UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");

                response = ActualizarAbonadoServices.actualizarAbonado(abonados[0], cookie);

                // Any HTTP status, including error codes, is passed through as the result.
                modelResponse.setResult(response.code());

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {

                // -100000 marks timeouts, unknown hosts and refused connections, which callers can
                // tell apart from -1 for other errors.
                modelResponse.setResult(-100000);

            } catch (Exception e) {

                modelResponse.setResult(-1);

            }

            return modelResponse;

        }

        @Override
        protected void onPostExecute(ResultModel model) {
            super.onPostExecute(model);
            // This runs on the main thread, so the callback can update the UI.
            actualizarAbonadoCallback.onResponse(modelResponse.getResult());
        }

    }


}
