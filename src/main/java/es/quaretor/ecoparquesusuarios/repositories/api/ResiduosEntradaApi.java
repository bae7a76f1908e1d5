package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Residuo;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.ResiduosEntradaRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.ResiduosEntradaServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Repository that loads residuos for one entry on a background AsyncTask and reports the outcome to
 * a single callback.
 */
public class ResiduosEntradaApi implements ResiduosEntradaRepository {

    @Override
    public void getResiduosEntrada(Context context, String entradaId, String idioma, ResiduosEntradaCallback callback) {

        // Each task keeps its own callback, context and result model, so a second call before the
        // first finishes leaves the running task's alone.
        ResiduosEntradaInterceptor residuosEntradaInterceptor = new ResiduosEntradaInterceptor(context, callback);
        // Parameter order matters: doInBackground reads params[0] as the entry id and params[1] as the language.
        residuosEntradaInterceptor.execute(entradaId, idioma);
    }

    public static class ResiduosEntradaInterceptor extends AsyncTask<String, Void, ResultModel<ArrayList<Residuo>>> {

        private final Context context;
        private final ResiduosEntradaCallback residuosEntradaCallback;
        private String responseContent;
        private final ResultModel<ArrayList<Residuo>> modelResponse = new ResultModel<>();
        private Response response;
        private ResponseBody responseBody;
        private ArrayList<Residuo> list;

        public ResiduosEntradaInterceptor(Context context, ResiduosEntradaCallback callback) {
            this.context = context;
            residuosEntradaCallback = callback;
        }

        @Override
        protected ResultModel<ArrayList<Residuo>> doInBackground(String... params) {

            try {

                // The session cookie is read from stored user settings on the background thread;
                // if getCookie fails, the generic catch reports UNKNOWN_ERROR.
                String sessionCookie = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");

                response = ResiduosEntradaServices.getResiduosEntrada(sessionCookie, params[0], params[1]);
                responseBody = response.body();
                if (responseBody != null) {
                    responseContent = responseBody.string();
                }

                list = ResiduosEntradaServices.mapResponseToModel(responseContent);
                if (list != null) {
                    modelResponse.setValue(list);
                    // The HTTP code is stored even when mapping yields null, so the callback can
                    // tell a server error apart from a network failure.
                    modelResponse.setResult(response.code());
                } else {
                    modelResponse.setValue(null);
                    modelResponse.setResult(response.code());
                }

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
                modelResponse.setValue(null);
                // CONNECTION_ERROR marks a timeout, an unknown host or a refused connection, kept apart
                // from other failures.
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);
            } catch (Exception e) {
                modelResponse.setValue(null);
                // UNKNOWN_ERROR covers any other exception, including an IOException while reading the body
                // or a mapping failure.
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);
            }

            return modelResponse;
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<Residuo>> result) {
            super.onPostExecute(result);

            // Both branches pass the same value, since the else branch passes null only when the
            // value is already null.
            if (result.getValue() != null) {
                residuosEntradaCallback.onResponse(result.getValue(), result.getResult());
            } else {
                residuosEntradaCallback.onResponse(null, result.getResult());
            }

        }
    }
}
