/*
 * Declares a login that sends an Abonado and answers through a callback with an AbonadoPost and an
 * integer result.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoPost;

public interface AuthRepository {

    interface LoginCallback{
        void onResponse(AbonadoPost abonado, int result);
    }

    void login(Abonado abonado, LoginCallback authCallback);

}
