package es.quaretor.ecoparquesusuarios.ui.main.mapprelogin;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.EcoparquesDao;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.repositories.EcoparqueRepository;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MapPreLoginPresenter implements MapPreLoginContract.UserActionListener {

    private Context context;
    private MapPreLoginContract.View view;
    private EcoparqueRepository ecoparqueRepository;
    private EcoparquesDao ecoparquesDao;

    public MapPreLoginPresenter(Context context, MapPreLoginContract.View view, EcoparqueRepository ecoparqueRepository) {
        // Inicializa el presentador con la vista y el repositorio de ecoparques.
        this.context = context;
        this.view = view;
        this.ecoparqueRepository = ecoparqueRepository;
        ecoparquesDao = new EcoparquesDao();
    }

    @Override
    public void getEcoparques(String activo, String idioma) {
        // Obtiene la lista de ecoparques desde el repositorio.
        ecoparqueRepository.getEcoparques(activo,idioma, new EcoparqueRepository.EcoparqueCallback() {
            @Override
            public void onResponse(ArrayList<Ecoparque> ecoparqueList, int responseCode) {
                // CONNECTION_ERROR is the code the repository passes when there is no Internet connection;
                // it is checked before any HTTP status.
                if (responseCode == ResultCodes.CONNECTION_ERROR) { // No hay conexión a Internet.
                    view.showError(R.string.httpConnectionError);
                } else if(responseCode == HttpURLConnection.HTTP_OK){ // Respuesta exitosa del servidor.
                    // A 200 with a null list is treated as an error, so the stored table is never
                    // emptied without a replacement list.
                    if (ecoparqueList != null) {
                        // Se borran los ecoparquesa almacenados en la tabla.
                        ecoparquesDao.truncateTable(context);
                        // Se vuelven a añadir los nuevos ecoparques.
                        ecoparquesDao.insert(context, ecoparqueList);

                        // The view is filled only after the local table has been rewritten.
                        view.fillEcoparqueList(ecoparqueList);
                    } else {
                        view.showError(R.string.httpUnknownError);
                    }
                } else { // Error al recibir datos correctos del servidor.
                    view.showError(R.string.httpUnknownError);
                }

            }
        });
    }


}
