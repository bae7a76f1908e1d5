/*
 * Declares an app-version check that takes an AppValidationModel and returns a model plus an
 * integer result through a callback.
 */
package es.quaretor.ecoparquesusuarios.repositories;

import es.quaretor.ecoparquesusuarios.models.AppValidationModel;

public interface AppValidationRepository {

    interface AppValidationCallback{
        void onResponse(AppValidationModel model, int result);
    }

    void validateAppVersion(AppValidationModel model, AppValidationCallback validationCallback);

}
