/*
 * Turns side-menu actions into repository calls and maps each HTTP response code from the callback
 * onto a view action. Three flows share the same view and context: registering the push token,
 * deleting it on logout, and checking the connection before the menu is unlocked. A 401 sends the
 * user to login or, on logout, still closes the session. Codes a branch does not handle are
 * ignored with no view call.
 */
package es.quaretor.ecoparquesusuarios.ui.menu;

import android.content.Context;

import java.net.HttpURLConnection;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.models.NotificacionPush;
import es.quaretor.ecoparquesusuarios.repositories.ActuatorRepository;
import es.quaretor.ecoparquesusuarios.repositories.DeleteTokenRepository;
import es.quaretor.ecoparquesusuarios.repositories.NotificacionesPushRepository;

/**
 * MenuPresenter
 *
 * Clase presentadora de la vista Menú lateral
 */

public class MenuPresenter implements MenuContract.UserActionListener {

    private MenuContract.View view;
    private Context context;
    private DeleteTokenRepository deleteTokenRepository;
    private NotificacionesPushRepository notificacionesPushRepository;
    private ActuatorRepository actuatorRepository;

    public MenuPresenter(MenuContract.View view, Context context, DeleteTokenRepository deleteTokenRepository, NotificacionesPushRepository notificacionesPushRepository, ActuatorRepository actuatorRepository) {
        this.view = view;
        this.context = context;
        this.deleteTokenRepository = deleteTokenRepository;
        this.notificacionesPushRepository = notificacionesPushRepository;
        this.actuatorRepository = actuatorRepository;
    }

    @Override
    public void sendToken(NotificacionPush notificacionPush) {
        // Only a 401 gets a reaction; success and every other code leave the view unchanged.
        notificacionesPushRepository.sendToken(notificacionPush, context, new NotificacionesPushRepository.NotificacionesPushCallback() {
            @Override
            public void onResponse(int responseCode) {
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    view.goLogin();
                }
            }
        });
    }

    @Override
    public void deleteToken(String idAbonado) {
        deleteTokenRepository.deleteToken(context, idAbonado, new DeleteTokenRepository.DeleteTokenCallback() {
            @Override
            public void onResponse(int responseCode) {
                // A 401 is treated like success, so the session closes locally even when the
                // server already rejects the token. Any other code, for example 500, keeps the
                // session and shows the logout error.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    view.cerrarSesion();
                } else {
                    view.showError(R.string.errorCerrarSesion);
                }
            }
        });
    }

    @Override
    public void validateConection() {
        actuatorRepository.validateConection(context, new ActuatorRepository.ActuatorCallback() {
            @Override
            public void onResponse(int responseCode) {
                // Codes other than 200 and 401 fall through the switch with no view call, so the
                // menu stays as it was.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        view.desbloquearMenuLateral(false);
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        view.goLogin();
                        break;
                }
            }
        });
    }

}
