/*
 * Loads the ecoparque list for the map screen and hands the outcome to the view. getEcoparques
 * asks the repository and sorts the asynchronous callback by result code. A non-null list on HTTP
 * 200 is shown as online, and 401 sends the user to login. A connection failure falls through to
 * getEcoparquesOffline, and any other code shows a generic error. getEcoparquesOffline reads the
 * list stored on the device and shows it flagged as offline, or an error when nothing is stored.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.map;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.EcoparquesDao;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.repositories.EcoparqueRepository;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MapPresenter implements MapContract.UserActionListener {
    private final MapContract.View view;
    private EcoparqueRepository ecoparqueRepository;
    private Context context;
    private EcoparquesDao ecoparquesDao;


    public MapPresenter(Context context, MapContract.View view, EcoparqueRepository repository){
        this.context = context;
        this.view = view;
        this.ecoparqueRepository = repository;
        // The DAO is built here rather than passed in. getEcoparquesOffline gives it the context
        // kept from the constructor.
        ecoparquesDao = new EcoparquesDao();


    }

    @Override
    public void getEcoparques(String activo, String idioma) {
        ecoparqueRepository.getEcoparques(activo, idioma, new EcoparqueRepository.EcoparqueCallback() {
            @Override
            public void onResponse(ArrayList<Ecoparque> result, int httpCode) {
                switch (httpCode){
                    case HttpURLConnection.HTTP_OK:
                        // A 200 reply with no list is handled like an unknown failure, not as an
                        // empty map.
                        if(result != null){
                            view.fillEcoparqueList(result, false);
                        }else{
                            view.showError(R.string.httpUnknownError);
                        }
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        view.goLogin();
                        break;
                    // CONNECTION_ERROR is the code the repository callback reports for a failed connection,
                    // not a real HTTP status.
                    case ResultCodes.CONNECTION_ERROR:
                        // No connection: fall back to the locally stored list
                        getEcoparquesOffline();
                        break;
                    default:
                        view.showError(R.string.httpUnknownError);
                        break;
                }
            }
        });

    }

    @Override
    public void getEcoparquesOffline() {
        ArrayList<Ecoparque> ecoparqueArrayList = ecoparquesDao.getEcoparques(context);
        // A null result and an empty list both count as nothing stored, so the view gets the
        // notLoaddingEcos error instead of an empty offline list.
        if(ecoparqueArrayList != null && ecoparqueArrayList.size() > 0){
            view.fillEcoparqueList(ecoparqueArrayList, true);
        }else{
            view.showError(R.string.notLoaddingEcos);
        }

    }
}
