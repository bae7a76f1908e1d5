/*
 * Declares both sides of the splash screen: the view navigates to the map or the menu, shows
 * errors and checks permissions, and the listener validates the app version online or offline and
 * logs in.
 */
package es.quaretor.ecoparquesusuarios.ui.main.splash;

import android.content.Context;

public interface SplashContract {
    interface View{
        void navigateToMap();
        void navigateToMenu();
        /**
         * typeError selects what the dialog's accept button does: in SplashFragment, 0 closes the
         * activity and 1 closes it and opens the app's store listing.
         */
        void showError(int errorMessage, int typeError);
        void checkPermission();
    }
    interface UserActionListener{
        void validateAppVersion(String appName,String operativeSystem,String version);
        void userLogin(String contract, String dni, String idCompany);
        void validateAppVersionOffline(Context context, String appName, String operativeSystem, String version);
    }
}
