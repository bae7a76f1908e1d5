/*
 * Fetches a subscriber's delivery entries from EntradasAbonadoRepository. It turns the response
 * code and list into exactly one call on the view: show the list, show an error or go to login. It
 * holds the view it was built with and keeps no results.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.history;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;
import es.quaretor.ecoparquesusuarios.repositories.EntradasAbonadoRepository;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class DeliveryHistoryPresenter implements DeliveryHistoryContract.UserActionListener {
    private final EntradasAbonadoRepository entradasAbonadoRepository;
    private final DeliveryHistoryContract.View view;
    /**
     * Passed to the repository on each request.
     */
    private Context context;

    public DeliveryHistoryPresenter(EntradasAbonadoRepository entradasAbonadoRepository,
                                    DeliveryHistoryContract.View view, Context context) {
        this.entradasAbonadoRepository = entradasAbonadoRepository;
        this.view = view;
        this.context = context;
    }

    @Override
    public void getEntradasAbonados(String id) {
        entradasAbonadoRepository.getEntradasAbonado(context, id, new EntradasAbonadoRepository.EntradasAbonadoCallback() {
            @Override
            public void onResponse(ArrayList<AbonadoEntrada> list, int code) {
                // code is compared with HttpURLConnection constants.
                switch (code) {
                    case HttpURLConnection.HTTP_OK:
                        // A 200 with a null list is an unknown error but not a server one, so
                        // dismissing only closes the dialog. An empty list shows notEntry instead.
                        if (list != null) {
                            if (list.size() != 0) {
                                view.fillListEntrys(list);
                            } else {
                                view.showError(R.string.notEntry, false);
                            }
                        } else {
                            view.showError(R.string.httpUnknownError, false);
                        }
                        break;
                    // A 401 sends the user to login without a message.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        view.goLogin();
                        break;
                    default:
                        // Every other code is flagged as a server error, so dismissing the dialog
                        // hands over to CommonHelper.serverOffline.
                        view.showError(R.string.httpUnknownError, true);
                }
            }
        });
    }
}
