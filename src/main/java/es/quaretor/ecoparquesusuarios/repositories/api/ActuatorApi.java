/*
 * Checks whether the server answers, using the stored session cookie, and reports only the HTTP
 * status. validateConection runs a new ActuatorInterceptor for each call. doInBackground records
 * either the status or an error code, and onPostExecute passes it to the callback on the main
 * thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.ActuatorRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.ActuatorServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

public class ActuatorApi implements ActuatorRepository{

    @Override
    public void validateConection(Context context, ActuatorCallback actuatorCallback) {
        ActuatorInterceptor actuatorInterceptor = new ActuatorInterceptor(context, actuatorCallback);
        // execute takes no parameters; the context given to the constructor is all the task needs
        // to find the cookie.
        actuatorInterceptor.execute();
    }

    /**
     * Each check keeps its own result holder and callback, so overlapping checks each reach their
     * own caller.
     */
    public static class ActuatorInterceptor extends AsyncTask<Void, Void, ResultModel>{

        private final ResultModel modelResponse = new ResultModel();

        private Response response;

        private final ActuatorCallback actuatorCallback;

        private final Context context;

        public ActuatorInterceptor(Context context, ActuatorCallback actuatorCallback) {
            this.context = context;
            this.actuatorCallback = actuatorCallback;
        }

        @Override
        protected ResultModel doInBackground(Void... voids) {

            try {

                String cookie = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");

                response = ActuatorServices.validateConection(cookie);

                // The value is cleared on every path, so callers only ever get the integer result.
                modelResponse.setValue(null);
                modelResponse.setResult(response.code());
                // The body is not read; a response with any status, even 401 or 500, counts as
                // reached and its code is passed on.
                response.close();

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {

                modelResponse.setValue(null);
                // CONNECTION_ERROR marks a server that can't be reached; UNKNOWN_ERROR covers any other exception.
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);

            } catch (Exception e) {

                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);

            }

            return modelResponse;

        }

        @Override
        protected void onPostExecute(ResultModel model) {
            super.onPostExecute(model);

            // The callback runs on the main thread after doInBackground finishes, so the caller
            // may update the UI directly.
            actuatorCallback.onResponse(model.getResult());

        }
    }

}
