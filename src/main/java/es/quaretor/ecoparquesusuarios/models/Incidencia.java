/*
 * Holds one Incidencia record: codes, descriptions, estado, fecha and hora as text, ids of the
 * ecoparque, tipo and usuario, a hasImages flag, and the valores in two forms, a String and a list
 * of IncidenciaValores. The one constructor requires all fifteen values. Unlike Abonado and Entry,
 * this type is not Serializable. Getters and setters store and return values without checks or
 * copies.
 */
package es.quaretor.ecoparquesusuarios.models;

import java.util.List;

public class Incidencia {
    /**
     * codigoTipoIncidencia, idTipoIncidencia and descripcionTipoIncidencia are independent fields,
     * and nothing keeps them consistent when a setter changes one.
     */
    private String codigoTipoIncidencia;
    private String codigoUsuario;
    private String descripcion;
    private String descripcionTipoIncidencia;
    private String estado;
    private String fecha;
    /**
     * A primitive boolean, so it is never null.
     */
    private boolean hasImages;
    private String hora;
    private String id;
    private String idEcoparque;
    private String idTipoIncidencia;
    private String idUsuario;
    private String nombreEcoparque;
    /**
     * valores and valoresList are not derived from each other. Setting one leaves the other as it
     * was, so code reading both must not assume they match.
     */
    private String valores;
    private List<IncidenciaValores> valoresList;

    /**
     * Every field must be given at construction, and the list is kept by reference, so caller and
     * object share it. With many adjacent String parameters, a swapped argument compiles without
     * error.
     */
    public Incidencia(String codigoTipoIncidencia, String codigoUsuario, String descripcion, String descripcionTipoIncidencia, String estado, String fecha, boolean hasImages, String hora, String id, String idEcoparque, String idTipoIncidencia, String idUsuario, String nombreEcoparque, String valores, List<IncidenciaValores> valoresList) {
        this.codigoTipoIncidencia = codigoTipoIncidencia;
        this.codigoUsuario = codigoUsuario;
        this.descripcion = descripcion;
        this.descripcionTipoIncidencia = descripcionTipoIncidencia;
        this.estado = estado;
        this.fecha = fecha;
        this.hasImages = hasImages;
        this.hora = hora;
        this.id = id;
        this.idEcoparque = idEcoparque;
        this.idTipoIncidencia = idTipoIncidencia;
        this.idUsuario = idUsuario;
        this.nombreEcoparque = nombreEcoparque;
        this.valores = valores;
        this.valoresList = valoresList;
    }

    public String getCodigoTipoIncidencia() {
        return codigoTipoIncidencia;
    }

    public void setCodigoTipoIncidencia(String codigoTipoIncidencia) {
        this.codigoTipoIncidencia = codigoTipoIncidencia;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcionTipoIncidencia() {
        return descripcionTipoIncidencia;
    }

    public void setDescripcionTipoIncidencia(String descripcionTipoIncidencia) {
        this.descripcionTipoIncidencia = descripcionTipoIncidencia;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * The is-prefix follows the JavaBeans rule for boolean properties, so introspection sees this
     * getter as a property named hasImages.
     */
    public boolean isHasImages() {
        return hasImages;
    }

    public void setHasImages(boolean hasImages) {
        this.hasImages = hasImages;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdEcoparque() {
        return idEcoparque;
    }

    public void setIdEcoparque(String idEcoparque) {
        this.idEcoparque = idEcoparque;
    }

    public String getIdTipoIncidencia() {
        return idTipoIncidencia;
    }

    public void setIdTipoIncidencia(String idTipoIncidencia) {
        this.idTipoIncidencia = idTipoIncidencia;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getNombreEcoparque() {
        return nombreEcoparque;
    }

    public void setNombreEcoparque(String nombreEcoparque) {
        this.nombreEcoparque = nombreEcoparque;
    }

    public String getValores() {
        return valores;
    }

    public void setValores(String valores) {
        this.valores = valores;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this Incidencia.
     */
    public List<IncidenciaValores> getValoresList() {
        return valoresList;
    }

    public void setValoresList(List<IncidenciaValores> valoresList) {
        this.valoresList = valoresList;
    }
}
