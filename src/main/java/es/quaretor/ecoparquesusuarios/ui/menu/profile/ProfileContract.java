package es.quaretor.ecoparquesusuarios.ui.menu.profile;

import es.quaretor.ecoparquesusuarios.models.Abonado;

import java.util.List;

/**
 * Contract for the profile screen; its methods are implemented outside this view.
 */
public class ProfileContract {
    interface UserActionListener{
        void userLogin(String contrato, String dni, String suministradora);
    }

    public interface View{
        /**
         * offline tells the view whether closing the error leads on to the server offline screen.
         */
        void showError(int error, boolean offline);
        void showConfirm(int error);
        void createDialogNuevocontrato(List<Abonado> listabonados);
        void goLogin();
        void showConfirmCompany(List<Abonado> listabonados, int error, boolean offline);
    }
}
