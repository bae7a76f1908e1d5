/*
 * Declares the login screen's callbacks for progress, company confirmation over several
 * subscribers, the terms dialog and errors, plus one action that logs in with contract, DNI and
 * company id.
 */
package es.quaretor.ecoparquesusuarios.ui.main.login;

import es.quaretor.ecoparquesusuarios.models.Abonado;

import java.util.List;

public interface LoginContract {
    interface View {
        void showProgress();

        void hideProgress();

        void showConfirmCompany(List<Abonado> abonados, int error);

        void dialogTerminos(Abonado abonado);

        void showError(int error);
    }

    interface UserActionListener {
        void userLogin(String contract, String dni, String idEmpresa);
    }

}
