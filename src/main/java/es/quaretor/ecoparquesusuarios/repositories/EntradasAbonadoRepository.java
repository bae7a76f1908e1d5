/*
 * Declares a fetch of the AbonadoEntrada list for a given id that needs a Context; its callback
 * receives that list together with an integer result.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;

import java.util.ArrayList;

public interface EntradasAbonadoRepository {

    interface EntradasAbonadoCallback{

        void onResponse(ArrayList<AbonadoEntrada> entradas, int result);

    }

    void getEntradasAbonado(Context context, String id, EntradasAbonadoCallback entradasAbonadoCallback);

}
