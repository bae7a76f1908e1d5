/*
 * Defines the two sides of the delivery history screen: the presenter fetches entries by id, and
 * the view shows them, an error or the login screen.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.history;

import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;

import java.util.ArrayList;

public interface DeliveryHistoryContract {

    interface View {
        void showError(int error, boolean isServerError);
        void fillListEntrys(ArrayList<AbonadoEntrada> list);
        void goLogin();
    }

    interface UserActionListener {
        void getEntradasAbonados(String id);
    }
}
