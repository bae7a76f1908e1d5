/*
 * Mutable record for one waste entry that keeps quantities and weights as doubles, flags as
 * booleans and identifiers, dates, unit and logo as plain strings. A single constructor takes all
 * twenty values and there is no no-argument constructor, so every instance is built fully
 * populated. Each field then has a getter and setter that store or return it unchanged, with no
 * validation, conversion or cross-field updates.
 */
package es.quaretor.ecoparquesusuarios.models;

public class Residuo {

    /**
     * Parameters are alphabetical up to tara, with logoResiduo and reutilizable added at the end.
     * Many neighbouring parameters share a type, such as the three superaMaximo booleans and the
     * run of String ids, so swapped arguments still compile and land in the wrong field.
     */
    public Residuo(double cantidad, boolean falloDatos, String fechaApertura, String fechaCierre, String id,
                   String idCargaContenedor, String idContenedor, String idEntrada,
                   String idTipoResiduoPersonalizado, String matriculaContenedor, String medida,
                   String nombreResiduo, double pesada, double peso, boolean superaMaximoDia,
                   boolean superaMaximoEntrada, boolean superaMaximoMes, double tara,
                   String logoResiduo, boolean reutilizable) {
        this.cantidad = cantidad;
        this.falloDatos = falloDatos;
        this.fechaApertura = fechaApertura;
        this.fechaCierre = fechaCierre;
        this.id = id;
        this.idCargaContenedor = idCargaContenedor;
        this.idContenedor = idContenedor;
        this.idEntrada = idEntrada;
        this.idTipoResiduoPersonalizado = idTipoResiduoPersonalizado;
        this.matriculaContenedor = matriculaContenedor;
        this.medida = medida;
        this.nombreResiduo = nombreResiduo;
        this.pesada = pesada;
        this.peso = peso;
        this.superaMaximoDia = superaMaximoDia;
        this.superaMaximoEntrada = superaMaximoEntrada;
        this.superaMaximoMes = superaMaximoMes;
        this.tara = tara;
        this.logoResiduo = logoResiduo;
        this.reutilizable = reutilizable;
    }

    /**
     * Held as a double rather than text, so any parsing from a textual source has to happen before
     * construction or in setCantidad.
     */
    private double cantidad;

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * Stored as given, and nothing in this class sets it from the other fields.
     */
    private boolean falloDatos;

    public boolean isFalloDatos() {
        return falloDatos;
    }

    public void setFalloDatos(boolean falloDatos) {
        this.falloDatos = falloDatos;
    }

    /**
     * Kept as an unparsed String; the class never checks its format or compares it with
     * fechaCierre, so a closing date earlier than the opening one is accepted.
     */
    private String fechaApertura;

    public String getFechaApertura() {
        return fechaApertura;
    }

    public void setFechaApertura(String fechaApertura) {
        this.fechaApertura = fechaApertura;
    }

    private String fechaCierre;

    public String getFechaCierre() {
        return fechaCierre;
    }

    public void setFechaCierre(String fechaCierre) {
        this.fechaCierre = fechaCierre;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String idCargaContenedor;

    public String getIdCargaContenedor() {
        return idCargaContenedor;
    }

    public void setIdCargaContenedor(String idCargaContenedor) {
        this.idCargaContenedor = idCargaContenedor;
    }

    private String idContenedor;

    public String getIdContenedor() {
        return idContenedor;
    }

    public void setIdContenedor(String idContenedor) {
        this.idContenedor = idContenedor;
    }

    private String idEntrada;

    public String getIdEntrada() {
        return idEntrada;
    }

    public void setIdEntrada(String idEntrada) {
        this.idEntrada = idEntrada;
    }

    private String idTipoResiduoPersonalizado;

    public String getIdTipoResiduoPersonalizado() {
        return idTipoResiduoPersonalizado;
    }

    public void setIdTipoResiduoPersonalizado(String idTipoResiduoPersonalizado) {
        this.idTipoResiduoPersonalizado = idTipoResiduoPersonalizado;
    }

    private String matriculaContenedor;

    public String getMatriculaContenedor() {
        return matriculaContenedor;
    }

    public void setMatriculaContenedor(String matriculaContenedor) {
        this.matriculaContenedor = matriculaContenedor;
    }

    /**
     * Free text stored alongside the numeric values; nothing here links it to cantidad or peso or
     * converts between units.
     */
    private String medida;

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    private String nombreResiduo;

    public String getNombreResiduo() {
        return nombreResiduo;
    }

    public void setNombreResiduo(String nombreResiduo) {
        this.nombreResiduo = nombreResiduo;
    }

    /**
     * pesada, peso and tara are independent fields: changing one through its setter never
     * recomputes the others, so a caller that keeps them consistent must set each one.
     */
    private double pesada;

    public double getPesada() {
        return pesada;
    }

    public void setPesada(double pesada) {
        this.pesada = pesada;
    }

    private double peso;

    public double getPeso() {
        return peso;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    /**
     * The three superaMaximo flags are stored values, not computed here from the weights or
     * quantities, so they stay as set even if peso or cantidad later change.
     */
    private boolean superaMaximoDia;

    public boolean isSuperaMaximoDia() {
        return superaMaximoDia;
    }

    public void setSuperaMaximoDia(boolean superaMaximoDia) {
        this.superaMaximoDia = superaMaximoDia;
    }

    private boolean superaMaximoEntrada;

    public boolean isSuperaMaximoEntrada() {
        return superaMaximoEntrada;
    }

    public void setSuperaMaximoEntrada(boolean superaMaximoEntrada) {
        this.superaMaximoEntrada = superaMaximoEntrada;
    }

    private boolean superaMaximoMes;

    public boolean isSuperaMaximoMes() {
        return superaMaximoMes;
    }

    public void setSuperaMaximoMes(boolean superaMaximoMes) {
        this.superaMaximoMes = superaMaximoMes;
    }

    private double tara;

    public double getTara() {
        return tara;
    }

    public void setTara(double tara) {
        this.tara = tara;
    }

    /**
     * Any String is accepted, including null, and nothing in the class reads it.
     */
    private String logoResiduo;

    public String getLogoResiduo() {
        return logoResiduo;
    }

    public void setLogoResiduo(String logoResiduo) {
        this.logoResiduo = logoResiduo;
    }

    private boolean reutilizable;

    public boolean isReutilizable() {
        return reutilizable;
    }

    public void setReutilizable(boolean reutilizable) {
        this.reutilizable = reutilizable;
    }
}
