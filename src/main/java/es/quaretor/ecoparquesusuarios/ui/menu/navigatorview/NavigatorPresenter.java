/*
 * Fetches one configuration entry by key and turns the repository's asynchronous reply into a
 * single view call. On HTTP 200 the entry's value goes to fillUrl. A null value shows a
 * URL-unavailable message, while a null body shows the generic error. A connection failure has its
 * own message, and every other code, 401 included, shows the generic error. Unlike the map
 * presenter, there is no login redirect and no offline fallback.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.navigatorview;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.models.Configuracion;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.repositories.ConfiguracionRepository;

import java.net.HttpURLConnection;

public class NavigatorPresenter implements NavigatorContract.UseractionListener {
    private ConfiguracionRepository configuracionRepository;
    private final NavigatorContract.View view;


    public NavigatorPresenter(ConfiguracionRepository configuracionRepository, NavigatorContract.View view){
        this.configuracionRepository = configuracionRepository;
        this.view = view;
    }

    @Override
    public void getConfiguracion(String key) {
        // The key chooses which URL template comes back; the view fills it with language and
        // ecoparque fields.
        configuracionRepository.getConfiguracion(key, new ConfiguracionRepository.ConfiguracionCallback() {

            @Override
            public void onResponse(Configuracion result, int httpcode) {
                switch (httpcode){
                    case HttpURLConnection.HTTP_OK:
                        if(result != null){
                            // A body with a null value gets the specific URL-unavailable message
                            // rather than the generic error used for a missing body.
                            if(result.getResult().getValor() != null){
                                view.fillUrl(result.getResult().getValor());
                            }else{
                                view.showError(R.string.direccionUrlNoDisponible);
                            }

                        }else{
                            view.showError(R.string.httpUnknownError);
                        }
                        break;
                    // CONNECTION_ERROR marks a failed connection; unlike the map screen, there is no
                    // offline fallback here.
                    case ResultCodes.CONNECTION_ERROR:
                        view.showError(R.string.httpConnectionError);
                        break;
                    default:
                        view.showError(R.string.httpUnknownError);
                        break;
                }
            }
        });
    }
}
