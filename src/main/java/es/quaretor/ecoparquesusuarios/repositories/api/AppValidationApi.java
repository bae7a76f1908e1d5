/*
 * Sends an AppValidationModel to the version-check service off the main thread and returns the
 * parsed answer with its status. validateAppVersion starts a new AppValidationInterceptor for each
 * call. doInBackground reads the whole body as text, maps it back to an AppValidationModel and
 * records the HTTP code, and onPostExecute delivers model and code to the callback on the main
 * thread. No cookie or Context is involved.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.models.AppValidationModel;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.AppValidationRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.AppValidationService;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppValidationApi implements AppValidationRepository {

    @Override
    public void validateAppVersion(AppValidationModel model, AppValidationCallback validationCallback) {

        AppValidationInterceptor appValidationInterceptor = new AppValidationInterceptor(validationCallback);
        appValidationInterceptor.execute(model);

    }

    /**
     * Each validation keeps its own state, so concurrent validations don't overwrite each other.
     */
    private static class AppValidationInterceptor extends AsyncTask<AppValidationModel, Void, ResultModel<AppValidationModel>>{

        /**
         * Returned from doInBackground and handed to onPostExecute; its value is set only when
         * mapping produces a model.
         */
        private final ResultModel<AppValidationModel> modelResponse = new ResultModel<>();

        private AppValidationModel modelRequest;

        private Response response;

        private ResponseBody responseBody;

        private String responseContent;

        private final AppValidationCallback validationCallback;

        private AppValidationModel model;

        AppValidationInterceptor(AppValidationCallback validationCallback) {
            this.validationCallback = validationCallback;
        }

        @Override
        protected ResultModel<AppValidationModel> doInBackground(AppValidationModel... models) {

            modelRequest = models[0];

            try {

                response = AppValidationService.validateAppVersion(modelRequest);
                responseBody = response.body();
                if(responseBody != null) {
                    // string() reads the entire body into memory and can be called only once per
                    // body.
                    responseContent = responseBody.string();
                }

                // With a null body, responseContent stays null and the mapping gives no model.
                model = AppValidationService.mapResponseToModel(responseContent);

                // The HTTP code is kept whether or not mapping produces a model, so a 200 whose
                // body maps to null reaches the callback as null and 200.
                if(model != null) {
                    modelResponse.setValue(model);
                    modelResponse.setResult(response.code());
                }else{
                    modelResponse.setValue(null);
                    modelResponse.setResult(response.code());
                }

            } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {

                // A SocketTimeoutException while reading the body is an IOException but is caught
                // here first, so it still reports CONNECTION_ERROR.
                modelResponse.setValue(null);
                // CONNECTION_ERROR marks network failures; UNKNOWN_ERROR marks parse or other errors.
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);

            } catch (Exception e) {

                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);

            }

            return modelResponse;

        }

        @Override
        protected void onPostExecute(ResultModel<AppValidationModel> model) {
            super.onPostExecute(model);

            // Both branches pass the same value, so the callback gets null exactly when no model
            // was mapped.
            if(model.getValue() != null){
                validationCallback.onResponse(model.getValue(), model.getResult());
            }else{
                validationCallback.onResponse(null, model.getResult());
            }

        }
    }

}
