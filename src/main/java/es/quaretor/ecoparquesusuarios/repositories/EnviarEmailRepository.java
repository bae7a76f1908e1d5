/*
 * Declares an enviarEmail call that takes a NotificacionQr and a Context and reports only an
 * integer result to its callback.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.models.NotificacionQr;

public interface EnviarEmailRepository {

    interface EnviarEmailCallBack{

        void onResponse(int  result);

    }

    void enviarEmail(Context context, NotificacionQr notificacionQr, EnviarEmailCallBack enviarEmailCallBack);

}
