/*
 * Decides where the app goes after the splash. validateAppVersion asks the server whether this
 * app, system and version are valid. If so, it stores the app id and version, records that triple
 * locally when it is absent, and then logs in the Abonado returned by
 * userdao.buscarAbonadoPorContratoPrincipal, or shows the map when there is none. Any non-OK
 * response falls back to validateAppVersionOffline, which lets the user into the menu only if the
 * triple is recorded locally and at least one user is stored. Every login outcome ends in
 * navigation to the menu or the map.
 */
package es.quaretor.ecoparquesusuarios.ui.main.splash;

import android.content.Context;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.AppControlDao;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoPost;
import es.quaretor.ecoparquesusuarios.models.AppValidationModel;
import es.quaretor.ecoparquesusuarios.models.ResultCodes;
import es.quaretor.ecoparquesusuarios.repositories.AppValidationRepository;
import es.quaretor.ecoparquesusuarios.repositories.AuthRepository;

import java.net.HttpURLConnection;

public class SplashPresenter implements SplashContract.UserActionListener {

    private final SplashContract.View view;
    private final AppValidationRepository validationRepository;
    private AppControlDao appControlDao;
    private AuthRepository authRepository;

    private UserDao userdao;

    /**
     * context is the one given at construction and is used inside the callbacks;
     * validateAppVersionOffline receives its own context parameter, which shadows this field.
     */
    private Context context;

    public SplashPresenter(AppValidationRepository validationRepository,
                           AuthRepository authRepository,
                           SplashContract.View view,
                           Context context) {
        this.validationRepository = validationRepository;
        this.authRepository = authRepository;
        this.view = view;
        appControlDao = new AppControlDao();
        userdao = new UserDao();
        this.context = context;
    }

    @Override
    public void validateAppVersion(String appName, String operativeSystem, String version) {
        AppValidationModel validationModel = new AppValidationModel(appName,operativeSystem,version);
        this.validationRepository.validateAppVersion(validationModel, new AppValidationRepository.AppValidationCallback() {
            @Override
            public void onResponse(AppValidationModel appValidationModel, int responseCode) {
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // The fallback passes fixed name and platform strings and reads the version
                    // again instead of using this method's arguments; the strings are the same
                    // ones SplashFragment sends.
                    validateAppVersionOffline(context,"SIRECO Usuarios", "ANDROID",CommonHelper.getAppVersion(context));
                }
                else if (appValidationModel != null){
                    // getValid is a string: Boolean.parseBoolean gives true only for "true" in any
                    // case, and false for anything else, including null.
                    boolean isValid = Boolean.parseBoolean(appValidationModel.getValid());

                    if (isValid){
                        UserSettingsHelper.saveIdApp(context,appValidationModel.getId());
                        UserSettingsHelper.saveVersionApp(context,appValidationModel.getVersion());
                        // Inserts only when consulta finds no matching stored row, so a row that
                        // is already present is not added again; this is the row
                        // validateAppVersionOffline checks later.
                        if(!appControlDao.consulta(context,appValidationModel.getApplication(),appValidationModel.getOperatingSystem(),appValidationModel.getVersion())){
                            appControlDao.insert(context, appValidationModel);
                        }

                        Abonado abonado = userdao.buscarAbonadoPorContratoPrincipal(context);
                        if(abonado!=null) {
                            userLogin(abonado.getContrato(),abonado.getDni(),abonado.getIdCompaniaSuministradora());
                        }else{
                            view.navigateToMap();
                        }
                    }
                    else {
                        // With typeError 1, the view closes the activity and opens the store
                        // listing.
                        view.showError(R.string.validation_message,1);
                    }
                }
            }
        });
    }

    @Override
    public void userLogin(String contract, String dni, String idCompany) {

        Abonado login = new Abonado(contract,idCompany,dni);
        this.authRepository.login(login, new AuthRepository.LoginCallback() {
            @Override
            public void onResponse(AbonadoPost loginV2Post, int responseCode) {
                // With no connection the menu still opens, but without a new session cookie; the
                // cookie is saved only on an OK response that has a body.
                if (responseCode == ResultCodes.CONNECTION_ERROR){
                   view.navigateToMenu();
                }else if(responseCode == HttpURLConnection.HTTP_OK && loginV2Post!=null){
                  UserSettingsHelper.saveSessionIdCookie(context,loginV2Post.getCookie());
                  view.navigateToMenu();
                }else{
                  // A refused or failed login leaves the user on the pre-login map to log in again.
                  view.navigateToMap();
                }

            }
        });
    }

    @Override
    public void validateAppVersionOffline(Context context, String appName, String operativeSystem, String version) {
        // Validación con los datos guardados localmente
        if (appControlDao.consulta(context, appName, operativeSystem, version)) {
            // findAllUsers returns a number that must be at least 1; with no stored user, or when
            // the version check fails below, the error with typeError 0 makes the view close the
            // activity.
            if(userdao.findAllUsers(context)>=1) {
                this.view.navigateToMenu();
            } else{
                this.view.showError(R.string.firstAccesDenied,0);
            }
        }
        else {
            this.view.showError(R.string.firstAccesDenied,0);
        }

    }
}
