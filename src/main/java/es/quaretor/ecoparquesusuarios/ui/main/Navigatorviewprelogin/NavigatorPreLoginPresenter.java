/*
 * Turns a configuration lookup by name into calls on the view. The request goes to the repository,
 * and its callback maps the status code to one of three outcomes. A connection failure and any
 * code other than HTTP 200 produce showError with a string resource. HTTP 200 produces fillUrl
 * with the configuration's value, or an error if the body or the value is null.
 */
package es.quaretor.ecoparquesusuarios.ui.main.Navigatorviewprelogin;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.models.Configuracion;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.repositories.ConfiguracionRepository;

import java.net.HttpURLConnection;

public class NavigatorPreLoginPresenter implements NavigatorLoginPresenterContract.UseractionListener {

    /**
     * Supplied by the constructor; the fragment passes a ConfiguracionesApi.
     */
    private ConfiguracionRepository configuracionRepository;
    private final NavigatorLoginPresenterContract.View view;

    public NavigatorPreLoginPresenter(ConfiguracionRepository configuracionRepository,
                               NavigatorLoginPresenterContract.View view) {
        this.configuracionRepository = configuracionRepository;
        this.view = view;
    }

    /**
     * Returns as soon as the request is handed to the repository; the view is updated only inside
     * the callback.
     */
    @Override
    public void getConfiguracion(String nameConfiguracion) {
        // Obtener la configuración
        configuracionRepository.getConfiguracion(nameConfiguracion, new ConfiguracionRepository.ConfiguracionCallback() {
            @Override
            public void onResponse(Configuracion configuracion, int statusCode) {
                switch (statusCode) {
                    // CONNECTION_ERROR is the status used for a missing connection, kept apart from real
                    // HTTP codes.
                    case ResultCodes.CONNECTION_ERROR: // sin conexión
                        view.showError(R.string.httpConnectionError);
                        break;
                    case HttpURLConnection.HTTP_OK:
                        // A 200 with no body is treated the same as an unknown HTTP status.
                        if (configuracion != null) {

                            if(configuracion.getResult().getValor() != null){
                                view.fillUrl(configuracion.getResult().getValor());
                            }
                            else{
                                // A configuration that exists but has no value is reported as an
                                // unavailable URL, not as a generic error.
                                view.showError(R.string.direccionUrlNoDisponible);
                            }
                        } else {
                            view.showError(R.string.httpUnknownError);
                        }
                        break;
                    default:
                        view.showError(R.string.httpUnknownError);
                        break;

                }
            }
        });
    }
}
