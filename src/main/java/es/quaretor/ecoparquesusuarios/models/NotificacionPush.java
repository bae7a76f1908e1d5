/*
 * Holds dispositivo, idApp, idAbonado and an int tipo, all set by the single constructor and
 * replaceable through setters without checks.
 */
package es.quaretor.ecoparquesusuarios.models;

public class NotificacionPush {

    private String dispositivo;
    private String idApp;
    private String idAbonado;
    /**
     * A primitive int, so it is never null, and no range or set of allowed values is enforced
     * here.
     */
    private int tipo;

    public NotificacionPush(String dispositivo, String idApp, String idAbonado, int tipo) {
        this.dispositivo = dispositivo;
        this.idApp = idApp;
        this.idAbonado = idAbonado;
        this.tipo = tipo;
    }

    public String getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(String dispositivo) {
        this.dispositivo = dispositivo;
    }

    public String getIdApp() {
        return idApp;
    }

    public void setIdApp(String idApp) {
        this.idApp = idApp;
    }

    public String getIdAbonado() {
        return idAbonado;
    }

    public void setIdAbonado(String idAbonado) {
        this.idAbonado = idAbonado;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
