/*
 * Defines the two sides of the QR identifier screen. One side lists the actions its presenter
 * carries out: adding a contract by login, sending a QR notification email and updating a
 * subscriber. The other lists the callbacks the presenter uses to show results, errors, the
 * company chooser or a refreshed alias, or to return to login.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.qridentifier;

import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.ActualizarAbonado;
import es.quaretor.ecoparquesusuarios.models.NotificacionQr;

import java.util.List;

public class QrIdentifierContract {

    interface UserActionListener{

        void userLogin(String contrato,String dni,String idCompaniaSuministradora);
        void enviarEmail(NotificacionQr notificacionQr);
        void actualizarAbonado(ActualizarAbonado actualizarAbonado);


    }

    public interface View{

        void showConfirm(int message);
        void showConfirmSuministradora(List<Abonado> abonados, int message, boolean isServerOffline);
        void showError(int message, boolean isServerOffline);
        void goLogin();
        void fillAlias(String alias);
        void createDialogNuevocontrato(List<Abonado> abonados);

    }
}
