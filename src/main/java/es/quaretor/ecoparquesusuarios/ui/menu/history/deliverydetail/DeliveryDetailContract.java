/*
 * Declares the two sides of the delivery detail screen: View is implemented by the fragment and
 * receives results, and UserActionListener is implemented by the presenter and receives requests
 * keyed by entry id and user language.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.history.deliverydetail;

import es.quaretor.ecoparquesusuarios.models.Residuo;

import java.io.IOException;
import java.util.ArrayList;

public interface DeliveryDetailContract {


    interface View {
        void fillListDetailEntry(ArrayList<Residuo> listDetailEntry);

        /**
         * resourceError is a string resource id; when isServerError is true, the fragment
         * dismisses the dialog and then runs its server-offline handling.
         */
        void showError(int resourceError, boolean isServerError);

        void goLogin();

        /**
         * The string passed in is the Base64-encoded PDF body returned by the presenter.
         */
        void showPdf(String pdf) throws IOException;
    }


    interface UserActionListener {
        void getDetailEntry(String entryId, String userLanguage);

        void getPDF(String entryId, String userLanguage);
    }


}
