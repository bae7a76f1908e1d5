/*
 * Pairs the request methods of the recent-delivery screen with the view callbacks that receive
 * their results. The presenter loads the ecoparque, the subscriber's entries and the residues of
 * one entry, and hands each result back to the view, or passes it an error or a 401.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.currentdelivery;

import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.Residuo;

import java.util.ArrayList;

/**
 * CurrentDeliveryContract
 *
 * Esta clase expone la interfaz entre el presentador y la vista del entrada reciente
 */

@SuppressWarnings("ALL")
public interface CurrentDeliveryContract {

    interface View {

        void showError(int error, boolean isHttpConnectionError);

        void goLogin();

        void fillEcoparque(Ecoparque e);

        void fillListResiduos(ArrayList<Residuo> list);

        void fillListEntrys(ArrayList<AbonadoEntrada> list);
    }

    interface UserActionListener {

        void getResiduosEntrada(String idEntrada, String idioma);

        void getEcoparque(String id);

        void getEntradasAbonado(String idAbonado);
    }
}
