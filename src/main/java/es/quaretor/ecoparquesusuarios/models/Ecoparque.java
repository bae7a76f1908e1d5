/*
 * Data holder for one ecoparque. The constructor sets every field once, and the getters only read
 * them back, with no checks or conversion. Most values stay as text, including flag-like ones, so
 * whoever reads them decides what they mean. The incidencias list is kept by reference and handed
 * back as it was given.
 */
package es.quaretor.ecoparquesusuarios.models;

import java.util.List;

/**
 * An ecoparque as the server sends it and the ecoparques table stores it.
 */
public class Ecoparque {
    private String id;
    private String nombre;
    private String direccion;
    private String cp;
    private String poblacion;
    private String telefono;
    private String provincia;
    private String fax;
    private String email;
    private String plano;
    /**
     * Kept as a single string. Nothing here splits it into latitude and longitude.
     */
    private String coordenadas;
    private String ecoparqueMovil;
    /**
     * ecoparqueMovil, bascula and activo are strings, not booleans, so they are compared as text
     * wherever they are used.
     */
    private String bascula;
    private String activo;
    private String idZona;
    private String horario;
    private String nombreZona;
    private String urlPlanificacion;
    /**
     * The only numeric field.
     */
    private int tipo;
    private List<Incidencia> incidencias;

    /**
     * Nineteen of the twenty parameters are adjacent Strings in field order, so swapped arguments
     * still compile. Keep every call site in this exact order.
     */
    public Ecoparque(String id, String nombre, String direccion, String cp, String poblacion, String telefono, String provincia, String fax, String email, String plano, String coordenadas, String ecoparqueMovil, String bascula, String activo, String idZona, String horario, String nombreZona, String urlPlanificacion, int tipo, List<Incidencia> incidencias) {
        this.id = id;
        this.nombre = nombre;
        this.direccion = direccion;
        this.cp = cp;
        this.poblacion = poblacion;
        this.telefono = telefono;
        this.provincia = provincia;
        this.fax = fax;
        this.email = email;
        this.plano = plano;
        this.coordenadas = coordenadas;
        this.ecoparqueMovil = ecoparqueMovil;
        this.bascula = bascula;
        this.activo = activo;
        this.idZona = idZona;
        this.horario = horario;
        this.nombreZona = nombreZona;
        this.urlPlanificacion = urlPlanificacion;
        this.tipo = tipo;
        // The caller's list is stored, not copied, so later changes the caller makes to it show up
        // through getIncidencias.
        this.incidencias = incidencias;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getCp() {
        return cp;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getPlano() {
        return plano;
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    public String getEcoparqueMovil() {
        return ecoparqueMovil;
    }

    public String getBascula() {
        return bascula;
    }

    public String getActivo() {
        return activo;
    }

    public String getIdZona() {
        return idZona;
    }

    public String getHorario() {
        return horario;
    }

    public String getNombreZona() {
        return nombreZona;
    }

    public String getUrlPlanificacion() {
        return urlPlanificacion;
    }

    public int getTipo() {
        return tipo;
    }

    /**
     * The same list object passed to the constructor, null if null was passed.
     */
    public List<Incidencia> getIncidencias() {
        return incidencias;
    }
}
