/*
 * Declares a request to delete the token for an idAbonado, reporting only an integer result to its
 * callback.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

public interface DeleteTokenRepository {

    interface DeleteTokenCallback{

        void onResponse(int result);

    }

    void deleteToken(Context context, String idAbonado, DeleteTokenCallback deleteTokenCallback);

}
