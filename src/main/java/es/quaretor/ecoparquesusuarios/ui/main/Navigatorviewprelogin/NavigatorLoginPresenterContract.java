/*
 * Pairs the screen that loads a URL template or shows an error by string-resource id with the one
 * action that requests a named configuration.
 */
package es.quaretor.ecoparquesusuarios.ui.main.Navigatorviewprelogin;

public interface NavigatorLoginPresenterContract {

    interface View {
        void fillUrl(String urlAll);
        void showError(int error);
    }

    interface UseractionListener {
        void getConfiguracion(String nameConfiguracion);
    }
}
