/*
 * Turns the login form input into an Abonado, sends it through AuthRepository and maps the answer
 * to calls on the LoginContract.View. An HTTP 200 answer is sorted by its login result string.
 * Five known failure codes each map to a message or, when the abonado is in several companies, to
 * the company chooser. Any other result counts as success: it stores the session cookie, inserts
 * the abonado through UserDao and shows the terms dialog.
 */
package es.quaretor.ecoparquesusuarios.ui.main.login;

import android.content.Context;
import android.text.TextUtils;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoPost;
import es.quaretor.ecoparquesusuarios.repositories.AuthRepository;

import java.net.HttpURLConnection;

public class LoginPresenter implements LoginContract.UserActionListener {


    private final AuthRepository authRepository;
    private final LoginContract.View view;
    private UserDao userdao;
    private Context context;


    public LoginPresenter(AuthRepository authRepository, LoginContract.View view, Context context) {
        this.authRepository = authRepository;
        this.view = view;
        this.userdao = new UserDao();
        this.context = context;
    }

    @Override
    public void userLogin(String contract, String dni, String idEmpresa) {
        view.showProgress();
        // Keeps only letters, digits and hyphens, so "12345678/001" is sent as "12345678001".
        contract = contract.replaceAll("[^\\dA-Za-z-]", "");
        // The contract is tested for emptiness after cleaning, the DNI before it.
        if (!TextUtils.isEmpty(contract) && !TextUtils.isEmpty(dni)){
            // Both branches strip non-alphanumerics and uppercase, so "12.345.678-z" becomes
            // "12345678Z"; when validarDni returns "FISICA" the first two characters are also
            // dropped.
            if(!CommonHelper.validarDni(dni).equals("FISICA")){
                dni = dni.replaceAll("[^\\dA-Za-z]", "").toUpperCase();
            }else {
                dni = dni.replaceAll("[^\\dA-Za-z]", "").toUpperCase().substring(2);
            }
            // idEmpresa is empty unless the user picked a company from the fragment's spinner.
            Abonado abonado = new Abonado(contract, idEmpresa, dni);

            authRepository.login(abonado, new AuthRepository.LoginCallback() {

                @Override
                public void onResponse(AbonadoPost response, int responseCode) {

                    if(responseCode == HttpURLConnection.HTTP_OK){
                        if (response != null){
                            // A result matching none of the five codes below falls through to the
                            // success branch.
                            if (!response.getLoginResult().equals("CONTRACT_NOT_FOUND")) {

                                if (!response.getLoginResult().equals(("ABONADO_IN_DIFFERENT_COMPANIES"))) {

                                    if (!response.getLoginResult().equals("CONTRACT_DNI_MISMATCH")) {

                                        if (!response.getLoginResult().equals(("ABONADO_IS_EXPIRED"))) {

                                            if (!response.getLoginResult().equals("ABONADO_HAS_NOT_PAID")) {
                                                //ALL FINE and navigate to
                                                UserSettingsHelper.saveSessionIdCookie(context, response.getCookie());
                                                userdao.insertar(context, response.getAbonado(),1);
                                                view.dialogTerminos(response.getAbonado());

                                            }else{
                                                view.showError(R.string.pagoTamer);
                                            }

                                        } else {
                                            view.showError(R.string.bajaContrato);
                                        }

                                    } else {
                                        view.showError(R.string.dataOut);
                                    }

                                } else {
                                    //OPEN SEACH DIALOG FOR IDEMPRESA
                                    view.showConfirmCompany(response.getAbonados(), R.string.abonadoInDifferentCompanies);
                                }

                            } else {
                                view.showError(R.string.contractNotExist);
                            }
                        }
                    } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                        view.showError(R.string.dataOut);
                    }else{
                        view.showError(R.string.httpUnknownError);
                    }
                    // Runs after every branch of the response, including HTTP 200 with a null
                    // body.
                    view.hideProgress();
                }

            });
        }else{
            view.showError(R.string.dataOut);
            view.hideProgress();
        }
    }
}
