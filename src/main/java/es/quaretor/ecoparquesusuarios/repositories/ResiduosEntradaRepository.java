package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.models.Residuo;

import java.util.ArrayList;

public interface ResiduosEntradaRepository {

    /**
     * Residues are looked up by both entry id and ecoparque id, with an integer status code.
     */
    interface ResiduosEntradaCallback{

        void onResponse(ArrayList<Residuo> residuosEntrada, int result);

    }

    void getResiduosEntrada(Context context, String entradaId, String ecoparqueId, ResiduosEntradaCallback residuosEntradaCallback);

}
