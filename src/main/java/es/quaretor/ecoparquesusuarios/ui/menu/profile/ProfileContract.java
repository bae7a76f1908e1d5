package es.quaretor.ecoparquesusuarios.ui.menu.profile;

import es.quaretor.ecoparquesusuarios.models.Abonado;

import java.util.List;

/**
 * Contract for the profile screen; its methods are implemented outside this view.
 */
public class ProfileContract {
    interface UserActionListener{
        void userLogin(String username, String password, String emei);
    }

    public interface View{
        /**
         * cerrarSesion tells the view whether the error should also end the session.
         */
        void showError(int error, boolean cerrarSesion);
        void showConfirm(int error);
        void createDialogNuevocontrato(List<Abonado> listabonados);
        void goLogin();
        void showConfirmCompany(List<Abonado> listabonados, int id, boolean showBar);
    }
}
