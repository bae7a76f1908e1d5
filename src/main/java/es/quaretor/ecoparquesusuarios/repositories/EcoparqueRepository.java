package es.quaretor.ecoparquesusuarios.repositories;

import es.quaretor.ecoparquesusuarios.models.Ecoparque;

import java.util.ArrayList;

public interface EcoparqueRepository {

    /**
     * skip and stroke are passed as strings and returned with an integer status code.
     */
    interface EcoparqueCallback{

        void onResponse(ArrayList<Ecoparque> ecoparques, int result);

    }

    void getEcoparques(String skip, String stroke, EcoparqueCallback ecoparquesCallback);

}
