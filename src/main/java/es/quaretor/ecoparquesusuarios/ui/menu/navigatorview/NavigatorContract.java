/*
 * The presenter fetches a configuration URL by key, and the view then loads it or shows an error.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.navigatorview;

public interface NavigatorContract {
    interface View{
        void showError(int error);
        void fillUrl(String url);
    }
    interface UseractionListener{
        void getConfiguracion(String key);
    }
}
