/*
 * Splits the map screen into a view that shows ecoparque lists, errors or login, and a listener
 * that loads lists online or offline.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.map;

import es.quaretor.ecoparquesusuarios.models.Ecoparque;

import java.util.ArrayList;

public interface MapContract {
    interface View{
        void goLogin();
        void fillEcoparqueList(ArrayList<Ecoparque> ecoparqueArrayList, boolean isOffline);
        void showError(int error);
    }
    interface UserActionListener{
        void getEcoparques(String activo, String idioma);
        void getEcoparquesOffline();
    }
}
