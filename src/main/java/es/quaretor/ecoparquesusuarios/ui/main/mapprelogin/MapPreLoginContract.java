/*
 * Pairs a pre-login map view, which shows a list of ecoparques or an error string resource, with
 * the action that fetches them.
 */
package es.quaretor.ecoparquesusuarios.ui.main.mapprelogin;

import es.quaretor.ecoparquesusuarios.models.Ecoparque;

import java.util.ArrayList;

public interface MapPreLoginContract {

    interface View{
        void fillEcoparqueList(ArrayList<Ecoparque> ecoparqueList);
        void showError(int errorMessage);
    }

    interface UserActionListener{
        void getEcoparques(String activo,String idioma);
    }
}
