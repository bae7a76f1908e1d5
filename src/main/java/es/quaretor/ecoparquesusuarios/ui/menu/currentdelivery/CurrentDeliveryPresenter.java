/*
 * Runs the three network lookups of the recent-delivery screen through their repositories and
 * turns each callback's response code and payload into a single view call. A 200 with data
 * forwards the data. A 200 with null data shows an error with the connection flag off. A non-200
 * code other than a handled 401 shows an error with the flag on, so the view also reports the
 * server as offline. The entry lookup keeps only entries dated today before handing them over.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.currentdelivery;

import android.annotation.SuppressLint;
import android.content.Context;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.Residuo;
import es.quaretor.ecoparquesusuarios.repositories.EcoparqueEntradaRepository;
import es.quaretor.ecoparquesusuarios.repositories.EntradasAbonadoRepository;
import es.quaretor.ecoparquesusuarios.repositories.ResiduosEntradaRepository;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * CurrentDeliveryPresenter
 *
 * Esta clase presenta la capa de negocio entre la vista y el repositorio del último depósito realizado
 */

public class CurrentDeliveryPresenter implements CurrentDeliveryContract.UserActionListener {

    private CurrentDeliveryContract.View view;
    private Context context;
    private ResiduosEntradaRepository residuosEntradaRepository;
    private EcoparqueEntradaRepository ecoparqueEntradaRepository;
    private EntradasAbonadoRepository entradasAbonadoRepository;

    public CurrentDeliveryPresenter(CurrentDeliveryContract.View view, Context context, ResiduosEntradaRepository residuosEntradaRepository, EcoparqueEntradaRepository ecoparqueEntradaRepository, EntradasAbonadoRepository entradasAbonadoRepository) {
        this.view = view;
        this.context = context;
        this.residuosEntradaRepository = residuosEntradaRepository;
        this.ecoparqueEntradaRepository = ecoparqueEntradaRepository;
        this.entradasAbonadoRepository = entradasAbonadoRepository;
    }

    /**
     * Este método se llama desde la vista y envía una llamada al api para obtener los residuos depositados.
     * La respuesta del api es un array de tipo Residuos. Si el array es distinto a null se envía el array a la vista
     * en caso contrario se envía un mensaje de error a la vista.
     *
     * @param idEntrada Identificador de la entrada.
     * @param language  Idioma del abonado.
     */
    @Override
    public void getResiduosEntrada(String idEntrada, String language) {
        residuosEntradaRepository.getResiduosEntrada(context, idEntrada, language, new ResiduosEntradaRepository.ResiduosEntradaCallback() {
            @Override
            public void onResponse(ArrayList<Residuo> listaResiduo, int responseCode) {
                // A 401 goes to login; every other non-200 code opens the error dialog with the
                // server-offline follow-up.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            view.goLogin();
                            break;
                        default:
                            view.showError(R.string.httpConnectionError, true);
                            break;
                    }
                } else {
                    if (listaResiduo != null) {
                        view.fillListResiduos(listaResiduo);
                    } else {
                        view.showError(R.string.httpConnectionError, false);
                    }
                }

            }
        });
    }

    @Override
    public void getEcoparque(String idEcoparque) {
        ecoparqueEntradaRepository.getEcoparque(context, idEcoparque, new EcoparqueEntradaRepository.EcoparqueEntradaCallback() {
            @Override
            public void onResponse(Ecoparque ecoparque, int responseCode) {
                // Unlike the other two lookups, a 401 here is not sent to login; like any non-200
                // code, it opens the connection-error dialog.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    view.showError(R.string.httpConnectionError, true);
                } else {
                    if (ecoparque != null) {
                        view.fillEcoparque(ecoparque);
                    } else {
                        view.showError(R.string.httpConnectionError, false);
                    }
                }
            }
        });
    }

    @Override
    public void getEntradasAbonado(String idAbonado) {
        // Holds today's entries; it is created on each call and filled inside the callback, which
        // is why it is final.
        final ArrayList<AbonadoEntrada> listEntradas = new ArrayList<>();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
        Date fechaActual = new Date();
        final String today = formatoFecha.format(fechaActual);
        entradasAbonadoRepository.getEntradasAbonado(context, idAbonado, new EntradasAbonadoRepository.EntradasAbonadoCallback() {
            @Override
            public void onResponse(ArrayList<AbonadoEntrada> listaEntradas, int responseCode) {
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            view.goLogin();
                            break;
                        default:
                            view.showError(R.string.httpUnknownError, true);
                            break;
                    }
                } else {
                    if (listaEntradas != null) {
                        // An empty response shows notEntry here. A non-empty one is filtered and
                        // passed on even if no entry is from today, and fillListEntrys then shows
                        // notEntry itself.
                        if (listaEntradas.size() != 0) {
                            for (AbonadoEntrada entradas : listaEntradas) {
                                if (entradas.getFecha().equals(today)) {
                                    listEntradas.add(entradas);
                                }
                            }
                            view.fillListEntrys(listEntradas);

                        } else {
                            view.showError(R.string.notEntry, false);
                        }
                    } else {
                        view.showError(R.string.httpUnknownError, false);
                    }
                }
            }
        });
    }
}
