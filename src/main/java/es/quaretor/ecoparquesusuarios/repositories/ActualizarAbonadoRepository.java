package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.models.ActualizarAbonado;

public interface ActualizarAbonadoRepository {

    /**
     * The result is the HTTP status code, CONNECTION_ERROR for network failures, or UNKNOWN_ERROR for other errors.
     */
    interface ActualizarAbonadoCallback{
        void onResponse(int result);
    }

    void actualizarAbonado(Context context, ActualizarAbonado abonado, ActualizarAbonadoCallback actualizarAbonadoCallback);

}
