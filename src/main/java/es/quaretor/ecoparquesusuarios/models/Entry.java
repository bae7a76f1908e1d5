/*
 * Holds one Entry record: fecha, hora, ids, observaciones, estadosEntrada and imei as text, the
 * Abonado it concerns, and a list of ResiduoEntrada. The single constructor takes all ten values,
 * so there is no empty form to fill through setters. Getters and setters store and return values
 * without checks or copies.
 */
package es.quaretor.ecoparquesusuarios.models;

import java.io.Serializable;
import java.util.List;

public class Entry implements Serializable {
    private String fecha;
    private String hora;
    private String id;
    private String idEcoparque;
    private String idOperario;
    private String observaciones;
    /**
     * Serialized along with the Entry, which works because Abonado implements Serializable.
     */
    private Abonado abonado;
    /**
     * transient makes Java serialization skip this list, so an Entry read back from a stream has
     * residuos null. Entrada keeps such a list in a non-transient field beside its Entry.
     */
    private transient List<ResiduoEntrada> residuos;
    private String estadosEntrada;
    private String imei;

    /**
     * Every argument is stored as passed, and the list is kept by reference, so later changes the
     * caller makes to it show through getResiduos.
     */
    public Entry(String fecha, String hora, String id, String idEcoparque, String idOperario, String observaciones, Abonado abonado, List<ResiduoEntrada> residuos, String estadosEntrada, String imei) {
        this.fecha = fecha;
        this.hora = hora;
        this.id = id;
        this.idEcoparque = idEcoparque;
        this.idOperario = idOperario;
        this.observaciones = observaciones;
        this.abonado = abonado;
        this.residuos = residuos;
        this.estadosEntrada = estadosEntrada;
        this.imei = imei;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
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

    public String getIdOperario() {
        return idOperario;
    }

    public void setIdOperario(String idOperario) {
        this.idOperario = idOperario;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Abonado getAbonado() {
        return abonado;
    }

    public void setAbonado(Abonado abonado) {
        this.abonado = abonado;
    }

    public List<ResiduoEntrada> getResiduos() {
        return residuos;
    }

    public void setResiduos(List<ResiduoEntrada> residuos) {
        this.residuos = residuos;
    }

    public String getEstadosEntrada() {
        return estadosEntrada;
    }

    public void setEstadosEntrada(String estadosEntrada) {
        this.estadosEntrada = estadosEntrada;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
