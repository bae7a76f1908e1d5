/*
 * Declares the two sides of the menu screen: View callbacks that MenuActivity implements, and
 * UserActionListener actions for checking the connection and sending or deleting push tokens.
 */
package es.quaretor.ecoparquesusuarios.ui.menu;

import es.quaretor.ecoparquesusuarios.models.NotificacionPush;

public class MenuContract {

    public interface View {

        void showError(int id);
        void goLogin();
        void cerrarSesion();
        void desbloquearMenuLateral(boolean serverOff);

    }

    @SuppressWarnings("EmptyMethod")
    interface  UserActionListener {

        void validateConection();
        void deleteToken(String idAbonado);
        void sendToken(NotificacionPush notificacionPush);

    }
}
