/*
 * Declares a sendToken call that takes a NotificacionPush and a Context; its callback receives
 * only an integer result and no data.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.models.NotificacionPush;

public interface NotificacionesPushRepository {

    interface NotificacionesPushCallback{

        void onResponse(int result);

    }

    void sendToken(NotificacionPush notificacionPush, Context context, NotificacionesPushCallback notificacionesPushCallback);

}
