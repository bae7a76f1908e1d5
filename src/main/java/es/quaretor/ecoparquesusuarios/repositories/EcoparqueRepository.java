package es.quaretor.ecoparquesusuarios.repositories;

import es.quaretor.ecoparquesusuarios.models.Ecoparque;

import java.util.ArrayList;

public interface EcoparqueRepository {

    /**
     * activo and idioma are passed as strings; the list comes back with an integer status code.
     */
    interface EcoparqueCallback{

        void onResponse(ArrayList<Ecoparque> ecoparques, int result);

    }

    void getEcoparques(String activo, String idioma, EcoparqueCallback ecoparquesCallback);

}
