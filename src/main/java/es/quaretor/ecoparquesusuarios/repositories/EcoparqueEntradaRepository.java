/*
 * Declares a fetch of one Ecoparque by id that needs a Context; its callback receives the
 * ecoparque and an integer result.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.models.Ecoparque;

public interface EcoparqueEntradaRepository {

    interface EcoparqueEntradaCallback{

        void onResponse(Ecoparque ecoparqueEntrada, int result);

    }

    void getEcoparque(Context context, String id, EcoparqueEntradaCallback ecoparqueEntradaCallback);

}
