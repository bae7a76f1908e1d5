/*
 * Holds one Abonado record as eighteen String fields with plain getters and setters, so every
 * value, the fecha fields included, is kept as text and is never parsed or checked here. Four
 * constructors fill different subsets. The no-argument one leaves every field null so it can be
 * filled through setters. Two short ones set only contrato and dni, plus idCompaniaSuministradora
 * in the three-argument form. The full one assigns all fields in declaration order. Being
 * Serializable matters to Entry, which keeps an Abonado in a non-transient field.
 */
package es.quaretor.ecoparquesusuarios.models;

import java.io.Serializable;

public class Abonado implements Serializable {
    /**
     * id stays null after the three short constructors until setId is called, so code reading it
     * must allow for a record that has none yet.
     */
    private String id;
    private String contrato;
    private String corrientePago;
    /**
     * idCompaniaSuministradora and codigoCompaniaSuministradora are separate fields with no link
     * kept between them, so setting one leaves the other unchanged.
     */
    private String idCompaniaSuministradora;
    private String dni;
    private String cp;
    private String direccionSuministro;
    private String localidadSuministro;
    /**
     * fechaAlta, fechaBaja and fechaComunicacion are plain text with no format imposed, unlike
     * AbonadoEntrada, whose compareTo expects its fecha as dd/MM/yyyy.
     */
    private String fechaAlta;
    private String fechaBaja;
    private String fechaComunicacion;
    private String tipoAbonado;
    private String alias;
    private String ibeacon;
    private String qr;
    private String codigoCompaniaSuministradora;
    private String nombreCompaniaSuministradora;
    /**
     * Stored and returned as one String; no splitting into separate values is done here.
     */
    private String tiposComunicacion;

    /**
     * Every field starts null, to be filled one by one through the setters.
     */
    public Abonado() {
    }

    /**
     * Sets only contrato, idCompaniaSuministradora and dni, and the other fifteen fields stay
     * null. All three parameters are Strings, so the compiler cannot catch a swap and callers must
     * keep this argument order.
     */
    public Abonado(String contrato, String idCompaniaSuministradora, String dni) {
        this.contrato = contrato;
        this.idCompaniaSuministradora = idCompaniaSuministradora;
        this.dni = dni;
    }

    /**
     * Sets only contrato and dni, so the remaining sixteen fields, idCompaniaSuministradora
     * included, stay null.
     */
    public Abonado(String contrato, String dni) {
        this.contrato = contrato;
        this.dni = dni;
    }

    /**
     * Assigns all eighteen fields straight from the arguments with no checks, so nulls and empty
     * strings pass through unchanged. Because every parameter is a String, position alone decides
     * the target field: swapping fechaAlta and fechaBaja compiles without error.
     */
    public Abonado(String id, String contrato, String corrientePago, String idCompaniaSuministradora, String dni, String cp, String direccionSuministro, String localidadSuministro, String fechaAlta, String fechaBaja, String fechaComunicacion, String tipoAbonado, String alias, String ibeacon, String qr, String codigoCompaniaSuministradora, String nombreCompaniaSuministradora, String tiposComunicacion) {
        this.id = id;
        this.contrato = contrato;
        this.corrientePago = corrientePago;
        this.idCompaniaSuministradora = idCompaniaSuministradora;
        this.dni = dni;
        this.cp = cp;
        this.direccionSuministro = direccionSuministro;
        this.localidadSuministro = localidadSuministro;
        this.fechaAlta = fechaAlta;
        this.fechaBaja = fechaBaja;
        this.fechaComunicacion = fechaComunicacion;
        this.tipoAbonado = tipoAbonado;
        this.alias = alias;
        this.ibeacon = ibeacon;
        this.qr = qr;
        this.codigoCompaniaSuministradora = codigoCompaniaSuministradora;
        this.nombreCompaniaSuministradora = nombreCompaniaSuministradora;
        this.tiposComunicacion = tiposComunicacion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContrato() {
        return contrato;
    }

    public void setContrato(String contrato) {
        this.contrato = contrato;
    }

    public String getCorrientePago() {
        return corrientePago;
    }

    public void setCorrientePago(String corrientePago) {
        this.corrientePago = corrientePago;
    }

    public String getIdCompaniaSuministradora() {
        return idCompaniaSuministradora;
    }

    public void setIdCompaniaSuministradora(String idCompaniaSuministradora) {
        this.idCompaniaSuministradora = idCompaniaSuministradora;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getDireccionSuministro() {
        return direccionSuministro;
    }

    public void setDireccionSuministro(String direccionSuministro) {
        this.direccionSuministro = direccionSuministro;
    }

    public String getLocalidadSuministro() {
        return localidadSuministro;
    }

    public void setLocalidadSuministro(String localidadSuministro) {
        this.localidadSuministro = localidadSuministro;
    }

    public String getFechaAlta() {
        return fechaAlta;
    }

    public void setFechaAlta(String fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public String getFechaBaja() {
        return fechaBaja;
    }

    public void setFechaBaja(String fechaBaja) {
        this.fechaBaja = fechaBaja;
    }

    public String getFechaComunicacion() {
        return fechaComunicacion;
    }

    public void setFechaComunicacion(String fechaComunicacion) {
        this.fechaComunicacion = fechaComunicacion;
    }

    public String getTipoAbonado() {
        return tipoAbonado;
    }

    public void setTipoAbonado(String tipoAbonado) {
        this.tipoAbonado = tipoAbonado;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIbeacon() {
        return ibeacon;
    }

    public void setIbeacon(String ibeacon) {
        this.ibeacon = ibeacon;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getCodigoCompaniaSuministradora() {
        return codigoCompaniaSuministradora;
    }

    public void setCodigoCompaniaSuministradora(String codigoCompaniaSuministradora) {
        this.codigoCompaniaSuministradora = codigoCompaniaSuministradora;
    }

    public String getNombreCompaniaSuministradora() {
        return nombreCompaniaSuministradora;
    }

    public void setNombreCompaniaSuministradora(String nombreCompaniaSuministradora) {
        this.nombreCompaniaSuministradora = nombreCompaniaSuministradora;
    }

    public String getTiposComunicacion() {
        return tiposComunicacion;
    }

    public void setTiposComunicacion(String tiposComunicacion) {
        this.tiposComunicacion = tiposComunicacion;
    }
}
