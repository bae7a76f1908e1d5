/*
 * Turns repository callbacks into calls on the view for the delivery detail screen. getDetailEntry
 * loads the Residuo list of one entry, and getPDF loads that entry's PDF as a string. Each
 * callback checks the HTTP code and the payload, and then picks exactly one view method. The same
 * Context is handed to every repository call.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.history.deliverydetail;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.models.Residuo;
import es.quaretor.ecoparquesusuarios.repositories.PdfRepository;
import es.quaretor.ecoparquesusuarios.repositories.ResiduosEntradaRepository;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class DeliveryDetailPresenter implements DeliveryDetailContract.UserActionListener {

    private final ResiduosEntradaRepository residuosEntradaRepository;
    private final PdfRepository pdfRepository;
    private final DeliveryDetailContract.View view;
    /**
     * Passed unchanged to both repository calls.
     */
    private Context context;

    public DeliveryDetailPresenter(ResiduosEntradaRepository residuosEntradaRepository, PdfRepository pdfRepository, DeliveryDetailContract.View view, Context context) {
        this.residuosEntradaRepository = residuosEntradaRepository;
        this.pdfRepository = pdfRepository;
        this.view = view;
        this.context = context;
    }


    @Override
    public void getDetailEntry(String entryId, String userLanguage) {
        residuosEntradaRepository.getResiduosEntrada(context, entryId, userLanguage, new ResiduosEntradaRepository.ResiduosEntradaCallback() {
            @Override
            public void onResponse(ArrayList<Residuo> residuos, int httpCode) {
                // 200 with a non-empty list fills the list. 200 with a null or empty list shows
                // the unknown error without the server flag. 401 sends the user to login. Any
                // other code, for example 500, calls showError(httpUnknownError, true).
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    if (residuos != null) {
                        if (residuos.size() != 0) {
                            view.fillListDetailEntry(residuos);
                        } else {
                            view.showError(R.string.httpUnknownError, false);
                        }
                    } else {
                        view.showError(R.string.httpUnknownError, false);
                    }
                } else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    view.goLogin();
                } else {
                    view.showError(R.string.httpUnknownError, true);
                }
            }


        });
    }

    @Override
    public void getPDF(String entryId, String userLanguage) {
        pdfRepository.getPdf(context, entryId, userLanguage, new PdfRepository.PdfCallback() {
            @Override
            public void onResponse(String pdf, int httpCode) throws IOException {
                // Here 401 is not handled on its own and falls into the server-error branch. 200
                // with a null body shows the connection error without the server flag. An
                // IOException thrown by showPdf propagates out of onResponse to the repository.
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    if (pdf != null) {
                        view.showPdf(pdf);
                    } else {
                        view.showError(R.string.httpConnectionError, false);
                    }
                } else {
                    view.showError(R.string.httpConnectionError, true);
                }
            }
        });
    }




}
