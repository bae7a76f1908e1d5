package es.quaretor.ecoparquesusuarios.repositories.api;

import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoPost;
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

    /**
     * Shared static state: a login started before the previous one finishes replaces its callback
     * and result holder.
     */
    private static ResultModel<AbonadoPost> modelResponse;

    private static Abonado modelRequest;

    private static Response response;

    private static ResponseBody responseBody;

    private static String responseContent;

    private static LoginCallback loginCallback;

    @Override
    public void login(Abonado abonado, LoginCallback loginCallback) {

        AuthApi.loginCallback = loginCallback;
        modelResponse = new ResultModel<>();

        LoginInterceptor loginInterceptor = new LoginInterceptor();
        loginInterceptor.execute(abonado);

    }

    private static class LoginInterceptor extends AsyncTask<Abonado, Void, ResultModel<AbonadoPost>>{

        private AbonadoPost abonadoModel;

        @Override
        protected ResultModel<AbonadoPost> doInBackground(Abonado... abonados) {

            modelRequest = abonados[0];

            try {

                response = AuthServices.login(modelRequest);
                responseBody = response.body();

                // The cookie stays empty when there is no body.
                String cookie = "";

                if(responseBody != null) {
                    responseContent = responseBody.string();

                    List<String> cookiesList = response.headers("Set-Cookie");

                    // Only the name=value part of the first Set-Cookie header is kept, for example
                    // "SID=abc; Path=/" becomes "SID=abc". With no such header, get(0) throws and
                    // the result is -1.
                    cookie = cookiesList.get(0).split(";")[0];
                }

                // responseContent is static and is not cleared, so a null body maps the text left
                // by a previous login.
                abonadoModel = AuthServices.mapResponseToModel(responseContent);

                if(abonadoModel != null) {
                    // The session cookie is kept on the returned model so later requests can send
                    // it.
                    abonadoModel.setCookie(cookie);
                    modelResponse.setValue(abonadoModel);
                    modelResponse.setResult(response.code());
                }else{
                    modelResponse.setValue(null);
                    modelResponse.setResult(response.code());
                }

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {

                modelResponse.setValue(null);
                // -100000 signals that the server can't be reached; any other failure gives -1.
                modelResponse.setResult(-100000);

            } catch (Exception e) {

                modelResponse.setValue(null);
                modelResponse.setResult(-1);

            }

            return modelResponse;

        }

        @Override
        protected void onPostExecute(ResultModel<AbonadoPost> model) {
            super.onPostExecute(model);
            // The callback is called on the main thread; a null value comes with the status code
            // that explains it.
            if(model.getValue() != null){
                loginCallback.onResponse(model.getValue(), model.getResult());
            }else{
                loginCallback.onResponse(null, model.getResult());
            }

        }
    }

}
