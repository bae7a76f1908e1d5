/*
 * Drives the QR identifier screen: it sends the QR notification email, adds a contract by logging
 * in with cleaned credentials, and changes a subscriber's alias, each through its own repository.
 * Every action is asynchronous and reports back through a callback whose HTTP status chooses what
 * QrIdentifierContract.View shows, with 401 always sending the user to login. Successful logins
 * and alias changes are also written to the local database through a UserDao the presenter creates
 * itself, so the device copy follows what the server accepted.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.qridentifier;

import android.content.Context;

import java.net.HttpURLConnection;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoPost;
import es.quaretor.ecoparquesusuarios.models.ActualizarAbonado;
import es.quaretor.ecoparquesusuarios.models.NotificacionQr;
import es.quaretor.ecoparquesusuarios.repositories.ActualizarAbonadoRepository;
import es.quaretor.ecoparquesusuarios.repositories.AuthRepository;
import es.quaretor.ecoparquesusuarios.repositories.EnviarEmailRepository;

public class QrIdentifierPresenter implements QrIdentifierContract.UserActionListener {

    private QrIdentifierContract.View view;
    private Context context;
    private UserDao userDao;
    private EnviarEmailRepository enviarEmailRepository;
    private AuthRepository authRepository;
    private ActualizarAbonadoRepository actualizarAbonadoRepository;

    public QrIdentifierPresenter(QrIdentifierContract.View view, AuthRepository authRepository, Context context, EnviarEmailRepository enviarEmailRepository, ActualizarAbonadoRepository actualizarAbonadoRepository){

        this.view = view;
        this.context = context;
        userDao = new UserDao();
        this.enviarEmailRepository = enviarEmailRepository;
        this.authRepository = authRepository;
        this.actualizarAbonadoRepository = actualizarAbonadoRepository;

    }


    @Override
    public void enviarEmail(NotificacionQr notificacionQr) {

        // A 200 shows the email confirmation. Any status other than 200 or 401 shows the
        // connection error flagged as server offline.
        enviarEmailRepository.enviarEmail(context, notificacionQr, new EnviarEmailRepository.EnviarEmailCallBack() {
            @Override
            public void onResponse(int statusCode) {
                switch (statusCode){
                    case HttpURLConnection.HTTP_OK:

                        view.showConfirm(R.string.emailOk);
                        break;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        view.goLogin();
                        break;

                    default:
                        view.showError(R.string.httpConnectionError, true);
                        break;

                }

            }
        });

    }

    @Override
    public void userLogin(String contrato, String dni, String idCompaniaSuministradora) {

        //Quitar caracteres inválidos al dni
        //Si es persona física se quitan los dos primeros caracteres
        String dniCorreccion;

        // Unlike the profile screen, this also strips hyphens from the contract, so "AB-12 3"
        // becomes "AB123".
        String contratoCorreccion = contrato.replaceAll("[^\\dA-Za-z]", "");

        // For a DNI that validarDni reports as FISICA, "12.345-678z" is cleaned to "12345678Z" and
        // then cut to "345678Z". At least two characters must remain after cleaning for
        // substring(2).
        if(CommonHelper.validarDni(dni).equals("FISICA")){
            dniCorreccion = dni.replaceAll("[^\\dA-Za-z]", "").toUpperCase().substring(2);
        }else{
            dniCorreccion = dni.replaceAll("[^\\dA-Za-z]", "").toUpperCase();
        }


        Abonado abonado = new Abonado(contratoCorreccion,idCompaniaSuministradora,dniCorreccion);

        authRepository.login(abonado, new AuthRepository.LoginCallback() {
            @Override
            public void onResponse(AbonadoPost response, int statusCode) {
                // A 500 gets its own message here, not flagged as server offline, while other
                // unlisted codes show the unknown error. A null body on 200 shows nothing.
                switch (statusCode){
                    case HttpURLConnection.HTTP_OK:

                        if(response != null){
                            if (response.getLoginResult().equals("CONTRACT_NOT_FOUND")) {
                                view.showError(R.string.contractNotExist, false);
                            } else if (response.getLoginResult().equals("ABONADO_IN_DIFFERENT_COMPANIES")) {
                                // The view receives the subscribers returned for each company so
                                // the user can choose which one to add.
                                view.showConfirmSuministradora(response.getAbonados(), R.string.abonadoInDifferentCompanies, false);
                            } else if (response.getLoginResult().equals("CONTRACT_DNI_MISMATCH")) {
                                view.showError(R.string.dniNotFound, false);
                            } else if (response.getLoginResult().equals("ABONADO_IS_EXPIRED")) {
                                view.showError(R.string.bajaContrato, false);
                            } else if (response.getLoginResult().equals("ABONADO_HAS_NOT_PAID")) {
                                view.showError(R.string.pagoTamer, false);
                            } else {
                                // Any result code besides the five above is taken as success. The
                                // returned subscriber is saved only when no local row matches its
                                // contract, DNI and company; otherwise the repeat message is
                                // shown.
                                if (!userDao.findAbonado(context, response.getAbonado().getContrato(), response.getAbonado().getDni(), response.getAbonado().getIdCompaniaSuministradora())) {
                                    userDao.insertar(context, response.getAbonado(), 0);
                                    view.showConfirm(R.string.contractOk);
                                } else {
                                    view.showError(R.string.contractRepeat, false);
                                }

                            }
                        }

                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        view.goLogin();
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        view.showError(R.string.dataOut, false);
                        break;
                    default:
                        view.showError(R.string.httpUnknownError, true);
                        break;
                }

            }
        });


    }

    @Override
    public void actualizarAbonado(ActualizarAbonado actualizarAbonado) {
        actualizarAbonadoRepository.actualizarAbonado(context, actualizarAbonado, new ActualizarAbonadoRepository.ActualizarAbonadoCallback() {
            @Override
            public void onResponse(int statusCode) {

                switch (statusCode){


                    case HttpURLConnection.HTTP_OK:

                        // The alias shown and stored comes from the request object, not the
                        // response, and the view is updated before the local row. On any failure
                        // other than 401, neither changes.
                        view.fillAlias(actualizarAbonado.getAlias());

                        userDao.updateAlias(context,actualizarAbonado.getId(),actualizarAbonado.getAlias());

                        break;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        view.goLogin();
                        break;

                    default:
                        view.showError(R.string.aliasOut,true);
                        break;

                }


            }
        });
    }
}
