/*
 * Logs an abonado in off the main thread and returns the server's AbonadoPost together with the
 * session cookie and status. login starts a new LoginInterceptor for each call. doInBackground
 * posts through AuthServices, reads the body, cuts the cookie out of the first Set-Cookie header
 * and stores it on the mapped model. onPostExecute then delivers model and status code to the
 * callback on the main thread.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoPost;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.AuthRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.AuthServices;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthApi implements AuthRepository {

    @Override
    public void login(Abonado abonado, LoginCallback loginCallback) {

        LoginInterceptor loginInterceptor = new LoginInterceptor(loginCallback);
        loginInterceptor.execute(abonado);

    }

    /**
     * Each login keeps its own callback and result holder, so one started before the previous one
     * finishes leaves the previous one's alone.
     */
    private static class LoginInterceptor extends AsyncTask<Abonado, Void, ResultModel<AbonadoPost>>{

        private final ResultModel<AbonadoPost> modelResponse = new ResultModel<>();

        private Abonado modelRequest;

        private Response response;

        private ResponseBody responseBody;

        private String responseContent;

        private final LoginCallback loginCallback;

        private AbonadoPost abonadoModel;

        LoginInterceptor(LoginCallback loginCallback) {
            this.loginCallback = loginCallback;
        }

        @Override
        protected ResultModel<AbonadoPost> doInBackground(Abonado... abonados) {

            modelRequest = abonados[0];

            try {

                response = AuthServices.login(modelRequest);
                responseBody = response.body();

                // Stays empty when the response has no body; in that case responseContent is also
                // null and the cookie header is never read.
                String cookie = "";

                if(responseBody != null) {
                    // The body is read before the headers, so a failure while reading it skips the
                    // cookie step and lands in one of the catches.
                    responseContent = responseBody.string();

                    // OkHttp returns every Set-Cookie value in order, or an empty list when there
                    // is none.
                    List<String> cookiesList = response.headers("Set-Cookie");

                    // Only the name=value part of the first Set-Cookie header is kept, for example
                    // "SID=abc; Path=/" becomes "SID=abc". With no such header, get(0) throws and
                    // the result is UNKNOWN_ERROR.
                    cookie = cookiesList.get(0).split(";")[0];
                }

                abonadoModel = AuthServices.mapResponseToModel(responseContent);

                if(abonadoModel != null) {
                    // The cookie travels on the returned model, the only way this class hands it
                    // to the caller.
                    abonadoModel.setCookie(cookie);
                    modelResponse.setValue(abonadoModel);
                    // Any status, including 401 or 500, is passed on, and a mapped model with an
                    // error code is still delivered.
                    modelResponse.setResult(response.code());
                }else{
                    modelResponse.setValue(null);
                    modelResponse.setResult(response.code());
                }

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {

                modelResponse.setValue(null);
                // CONNECTION_ERROR signals that the server can't be reached; any other failure gives UNKNOWN_ERROR.
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);

            } catch (Exception e) {

                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);

            }

            return modelResponse;

        }

        @Override
        protected void onPostExecute(ResultModel<AbonadoPost> model) {
            super.onPostExecute(model);
            // Both branches pass the same value, so callers receive null exactly when mapping
            // yielded nothing or an exception occurred.
            if(model.getValue() != null){
                loginCallback.onResponse(model.getValue(), model.getResult());
            }else{
                loginCallback.onResponse(null, model.getResult());
            }

        }
    }

}
