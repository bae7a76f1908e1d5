/*
 * Declares a lookup of a Configuracion by a tipo string, answered through a callback with the
 * configuration and an integer result.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import es.quaretor.ecoparquesusuarios.models.Configuracion;

public interface ConfiguracionRepository {

    interface ConfiguracionCallback{

        void onResponse(Configuracion configuracion, int result);

    }

    void getConfiguracion(String tipo, ConfiguracionCallback configuracionCallback);

}
