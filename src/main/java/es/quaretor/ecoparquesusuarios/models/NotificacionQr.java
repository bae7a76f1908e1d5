/*
 * Pairs an email text with an idAbonado text. The single constructor sets both, and the setters
 * replace them with no format check.
 */
package es.quaretor.ecoparquesusuarios.models;

public class NotificacionQr {

    private String email;
    private String idAbonado;

    public NotificacionQr(String email, String idAbonado) {
        this.email = email;
        this.idAbonado = idAbonado;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdAbonado() {
        return idAbonado;
    }

    public void setIdAbonado(String idAbonado) {
        this.idAbonado = idAbonado;
    }

}
