/*
 * Declares a parameterless fetch of the Suministradora list, answered through a callback with that
 * list and an integer result code.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import es.quaretor.ecoparquesusuarios.models.Suministradora;

import java.util.ArrayList;

public interface SuministradorasRepository {

    interface SuministradorasCallback{

        void onResponse(ArrayList<Suministradora> suministradoras, int result);

    }

    void getSuministradoras(SuministradorasCallback suministradorasCallback);

}
