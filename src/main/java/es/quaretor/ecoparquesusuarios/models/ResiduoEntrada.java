/*
 * Serializable transfer record for one waste line of an entry, in which every field is a String,
 * including quantities, weights, flags and dates. Because String is serializable, the whole object
 * can pass through Java serialization as is. The class does no parsing, so code that turns these
 * values into numbers, booleans or dates must cope with null, empty or malformed text itself.
 */
package es.quaretor.ecoparquesusuarios.models;

import java.io.Serializable;

/**
 * Field set differs from Residuo: it has pesoBruto but no pesada, matriculaContenedor, logoResiduo
 * or reutilizable.
 */
public class ResiduoEntrada implements Serializable {
    private String id;
    private String idEntrada;
    /**
     * cantidad, pesoBruto, tara and peso are numeric in meaning but stored as text exactly as
     * received, with no format check.
     */
    private String cantidad;
    private String pesoBruto;
    private String tara;
    private String peso;
    private String idTipoResiduoPersonalizado;
    private String nombreResiduo;
    private String idCargaContenedor;
    private String idContenedor;
    /**
     * The failure and limit flags are Strings rather than booleans, so any truth test must compare
     * the text explicitly.
     */
    private String falloDatos;
    private String superaMaximoEntrada;
    private String superaMaximoDia;
    private String superaMaximoMes;
    /**
     * Both dates stay unparsed Strings, and their order is never checked.
     */
    private String fechaApertura;
    private String fechaCierre;
    private String medida;

    /**
     * All seventeen parameters are Strings, so the compiler cannot catch arguments passed in the
     * wrong order. The order also differs from the Residuo constructor, starting with id and
     * idEntrada rather than cantidad.
     */
    public ResiduoEntrada(String id, String idEntrada, String cantidad, String pesoBruto, String tara, String peso,
                          String idTipoResiduoPersonalizado, String nombreResiduo, String idCargaContenedor,
                          String idContenedor, String falloDatos, String superaMaximoEntrada, String superaMaximoDia,
                          String superaMaximoMes, String fechaApertura, String fechaCierre, String medida) {
        this.id = id;
        this.idEntrada = idEntrada;
        this.cantidad = cantidad;
        this.pesoBruto = pesoBruto;
        this.tara = tara;
        this.peso = peso;
        this.idTipoResiduoPersonalizado = idTipoResiduoPersonalizado;
        this.nombreResiduo = nombreResiduo;
        this.idCargaContenedor = idCargaContenedor;
        this.idContenedor = idContenedor;
        this.falloDatos = falloDatos;
        this.superaMaximoEntrada = superaMaximoEntrada;
        this.superaMaximoDia = superaMaximoDia;
        this.superaMaximoMes = superaMaximoMes;
        this.fechaApertura = fechaApertura;
        this.fechaCierre = fechaCierre;
        this.medida = medida;
    }

    /**
     * Accessors return and replace the stored references directly, without trimming or conversion.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdEntrada() {
        return idEntrada;
    }

    public void setIdEntrada(String idEntrada) {
        this.idEntrada = idEntrada;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getPesoBruto() {
        return pesoBruto;
    }

    public void setPesoBruto(String pesoBruto) {
        this.pesoBruto = pesoBruto;
    }

    public String getTara() {
        return tara;
    }

    public void setTara(String tara) {
        this.tara = tara;
    }

    public String getPeso() {
        return peso;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public String getIdTipoResiduoPersonalizado() {
        return idTipoResiduoPersonalizado;
    }

    public void setIdTipoResiduoPersonalizado(String idTipoResiduoPersonalizado) {
        this.idTipoResiduoPersonalizado = idTipoResiduoPersonalizado;
    }

    public String getNombreResiduo() {
        return nombreResiduo;
    }

    public void setNombreResiduo(String nombreResiduo) {
        this.nombreResiduo = nombreResiduo;
    }

    public String getIdCargaContenedor() {
        return idCargaContenedor;
    }

    public void setIdCargaContenedor(String idCargaContenedor) {
        this.idCargaContenedor = idCargaContenedor;
    }

    public String getIdContenedor() {
        return idContenedor;
    }

    public void setIdContenedor(String idContenedor) {
        this.idContenedor = idContenedor;
    }

    public String getFalloDatos() {
        return falloDatos;
    }

    public void setFalloDatos(String falloDatos) {
        this.falloDatos = falloDatos;
    }

    public String getSuperaMaximoEntrada() {
        return superaMaximoEntrada;
    }

    public void setSuperaMaximoEntrada(String superaMaximoEntrada) {
        this.superaMaximoEntrada = superaMaximoEntrada;
    }

    public String getSuperaMaximoDia() {
        return superaMaximoDia;
    }

    public void setSuperaMaximoDia(String superaMaximoDia) {
        this.superaMaximoDia = superaMaximoDia;
    }

    public String getSuperaMaximoMes() {
        return superaMaximoMes;
    }

    public void setSuperaMaximoMes(String superaMaximoMes) {
        this.superaMaximoMes = superaMaximoMes;
    }

    public String getFechaApertura() {
        return fechaApertura;
    }

    public void setFechaApertura(String fechaApertura) {
        this.fechaApertura = fechaApertura;
    }

    public String getFechaCierre() {
        return fechaCierre;
    }

    public void setFechaCierre(String fechaCierre) {
        this.fechaCierre = fechaCierre;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }
}
