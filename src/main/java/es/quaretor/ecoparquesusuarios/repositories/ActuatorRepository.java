package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

public interface ActuatorRepository {

    /**
     * The result is the HTTP status code, -100000 if the server can't be reached, or -1 otherwise.
     */
    interface ActuatorCallback{
        void onResponse(int result);
    }

    void validateConection(Context context, ActuatorCallback actuatorCallback);

}
