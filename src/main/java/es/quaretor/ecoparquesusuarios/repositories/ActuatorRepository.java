package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

public interface ActuatorRepository {

    /**
     * The result is the HTTP status code, CONNECTION_ERROR if the server can't be reached, or UNKNOWN_ERROR otherwise.
     */
    interface ActuatorCallback{
        void onResponse(int result);
    }

    void validateConection(Context context, ActuatorCallback actuatorCallback);

}
