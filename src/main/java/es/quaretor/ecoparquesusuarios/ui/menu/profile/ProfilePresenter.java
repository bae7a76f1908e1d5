/*
 * Handles the profile screen's request to add a contract. It cleans the typed contract and DNI,
 * sends them through AuthRepository.login, and turns the asynchronous result into calls on
 * ProfileContract.View. The HTTP status is checked first. The server's login result code then
 * picks an error message, the company chooser, or a local save. A contract the server accepts is
 * stored through UserDao only when no matching row already exists, so the same contract cannot be
 * added twice on this device.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.profile;

import android.content.Context;

import java.net.HttpURLConnection;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoPost;
import es.quaretor.ecoparquesusuarios.repositories.AuthRepository;

public class ProfilePresenter implements ProfileContract.UserActionListener {

    private ProfileContract.View view;
    private Context context;
    private AuthRepository authRepository;
    private UserDao userDao;


    /**
     * The view, context and repository are kept as given, but the presenter builds its own UserDao
     * for the duplicate check and insert after a successful login.
     */
    public ProfilePresenter(ProfileContract.View view, Context context, AuthRepository authRepository) {

        this.view = view;
        this.context = context;
        this.authRepository = authRepository;
        userDao = new UserDao();

    }

    @Override
    public void userLogin(String contrato, String dni, String suministradora) {

        // Quitar caracteres inválidos al contrato
        String contratoCorreccion = contrato.replaceAll("[^\\dA-Za-z-]", "");

        //Quitar caracteres inválidos al dni
        //Si es persona física se quitan los dos primeros caracteres
        String dniCorreccion;
        // The DNI is first cleaned, so "12.345-678z" becomes "12345678Z". When validarDni reports
        // FISICA, the first two characters are then dropped, giving "345678Z". substring(2) needs
        // at least two characters left after cleaning, or it throws.
        if (CommonHelper.validarDni(dni).equals("FISICA")) {
            dniCorreccion =  dni.replaceAll("[^\\dA-Za-z]", "").toUpperCase().substring(2);
        }else{
            dniCorreccion =  dni.replaceAll("[^\\dA-Za-z]", "").toUpperCase();
        }

        // The contract keeps letters, digits and hyphens, so "AB-12 3" is sent as "AB-123". The
        // company id passes unchanged.
        Abonado abonado = new Abonado(contratoCorreccion, suministradora, dniCorreccion);


        authRepository.login(abonado, new AuthRepository.LoginCallback() {
            @Override
            public void onResponse(AbonadoPost response, int statusCode) {
                // Only 200 and 401 are handled specially. Any other code shows the unknown-error
                // message flagged as server offline, and a null body on 200 shows nothing.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:

                        //Primero validar contrato lo que devuelva
                        if (response != null) {
                            if (response.getLoginResult().equals("CONTRACT_NOT_FOUND")) {
                                view.showError(R.string.contractNotExist, false);
                            } else if (response.getLoginResult().equals("ABONADO_IN_DIFFERENT_COMPANIES")) {
                                view.showConfirmCompany(response.getAbonados(), R.string.abonadoInDifferentCompanies, false);
                            } else if (response.getLoginResult().equals("CONTRACT_DNI_MISMATCH")) {
                                view.showError(R.string.dniNotFound, false);
                            } else if (response.getLoginResult().equals("ABONADO_IS_EXPIRED")) {
                                view.showError(R.string.bajaContrato, false);
                            } else if (response.getLoginResult().equals("ABONADO_HAS_NOT_PAID")) {
                                view.showError(R.string.pagoTamer, false);
                            } else {
                                // Any result code besides the five checked above counts as
                                // success. The returned subscriber is looked up by contract, DNI
                                // and company and inserted only if absent; if one is already
                                // stored, the repeat message is shown.
                                if (!userDao.findAbonado(context, response.getAbonado().getContrato(), response.getAbonado().getDni(), response.getAbonado().getIdCompaniaSuministradora())) {
                                    userDao.insertar(context, response.getAbonado(), 0);
                                    view.showConfirm(R.string.contractOk2);
                                } else {
                                    view.showError(R.string.contractRepeat, false);
                                }

                            }
                        }

                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        view.goLogin();
                        break;
                    default:
                        view.showError(R.string.httpUnknownError, true);
                        break;
                }


            }

        });


    }
}
