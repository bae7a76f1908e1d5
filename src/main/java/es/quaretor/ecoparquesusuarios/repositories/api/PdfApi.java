/*
 * getPdf starts a new PdfInterceptor for each call. Its doInBackground reads the session id from
 * the cookie store, sends the entry id, language and session to the service, and reads the body as
 * text, keeping it with the HTTP status. onPostExecute forwards both to the callback on the UI
 * thread and absorbs any IOException the callback throws.
 */
package es.quaretor.ecoparquesusuarios.repositories.api;

import android.content.Context;
import android.os.AsyncTask;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.models.ResultModel;
import es.quaretor.ecoparquesusuarios.repositories.PdfRepository;
import es.quaretor.ecoparquesusuarios.repositories.service.PdfService;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests the PDF of an entry in the given language and passes the raw response text and a
 * result code to the callback.
 */
public class PdfApi implements PdfRepository
{
    @Override
    public void getPdf(Context context,String entradaId, String idioma,PdfCallback callback)
    {
        // Argument order matters: index 0 is the entry id and index 1 the language.
        new PdfInterceptor(context, callback).execute(entradaId,idioma);
    }

    /**
     * Each task keeps its own context, callback and result, so overlapping calls each report to
     * their own caller.
     */
    public static class PdfInterceptor extends AsyncTask<String, Void, ResultModel<String>>
    {
        private final PdfCallback pdfCallback;
        private final ResultModel<String> modelResponse = new ResultModel<>();
        private Response response;
        private ResponseBody responseBody;
        private String responseContent;
        /**
         * Used only to read the session cookie in the background.
         */
        private final Context context;

        public PdfInterceptor(Context context, PdfCallback callback)
        {
            this.context = context;
            pdfCallback = callback;
        }

        @Override
        protected ResultModel<String> doInBackground(String... strings)
        {
            try
            {
                // A failure while reading the stored cookies lands in the general catch as
                // UNKNOWN_ERROR.
                String session = UserSettingsHelper.getCookie(context).get("SESSION_ID_COOKIE");
                // The service takes its arguments in a different order from getPdf: entry id,
                // language, then session.
                response = PdfService.getPdf(strings[0], strings[1],session);
                responseBody = response.body();

                if (responseBody != null)
                    responseContent = responseBody.string();

                if(responseContent != null)
                    modelResponse.setValue(responseContent);
                else
                    modelResponse.setValue(null);


                // Set after the value on the success path, so a 404 with a body arrives as that
                // body text with code 404.
                modelResponse.setResult(response.code());
            }
            catch (SocketTimeoutException | UnknownHostException | ConnectException exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.CONNECTION_ERROR);
            }
            catch (Exception exception)
            {
                modelResponse.setValue(null);
                modelResponse.setResult(ResultCodes.UNKNOWN_ERROR);
            }
            return modelResponse;
        }

        @Override
        protected void onPostExecute(ResultModel<String> stringResultModel)
        {
            super.onPostExecute(stringResultModel);
            if (stringResultModel.getValue() != null)
            {
                try
                {
                    // The callback may throw IOException; it is printed and swallowed, so
                    // onPostExecute returns normally either way.
                    pdfCallback.onResponse(stringResultModel.getValue(), stringResultModel.getResult());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    // Same handling for the null case: connection errors, other exceptions and
                    // missing bodies all reach here with their code.
                    pdfCallback.onResponse(null, stringResultModel.getResult());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
