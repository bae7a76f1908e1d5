package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Residuo;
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
 * Repository that loads residuos for one dni on a background AsyncTask and reports the outcome to
 * a single callback.
 */
public class ResiduosEntradaApi implements ResiduosEntradaRepository {

    @Override
    public void getResiduosEntrada(Context c, String dni, String token, ResiduosEntradaCallback callback) {

        // Each task keeps its own callback, context and result model, so a second call before the
        // first finishes leaves the running task's alone.
        ResiduosEntradaInterceptor residuosEntradaInterceptor = new ResiduosEntradaInterceptor(c, callback);
        // Parameter order matters: doInBackground reads params[0] as dni and params[1] as token.
        residuosEntradaInterceptor.execute(dni, token);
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
                // if getCookie fails, the generic catch reports -1.
                String sessionCookie = (String) UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");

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
                // -100000 marks a timeout, an unknown host or a refused connection, kept apart
                // from other failures.
                modelResponse.setResult(-100000);
            } catch (Exception e) {
                modelResponse.setValue(null);
                // -1 covers any other exception, including an IOException while reading the body
                // or a mapping failure.
                modelResponse.setResult(-1);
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
