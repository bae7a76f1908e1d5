package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.models.Residuo;

import java.util.ArrayList;

public interface ResiduosEntradaRepository {

    /**
     * Residues are looked up by entry id, in the given language, with an integer status code.
     */
    interface ResiduosEntradaCallback{

        void onResponse(ArrayList<Residuo> residuosEntrada, int result);

    }

    void getResiduosEntrada(Context context, String entradaId, String idioma, ResiduosEntradaCallback residuosEntradaCallback);

}
