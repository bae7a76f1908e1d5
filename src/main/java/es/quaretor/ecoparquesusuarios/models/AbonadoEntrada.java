/*
 * Holds one AbonadoEntrada record as sixteen String fields and lets such records be ordered by
 * their fecha text. compareTo builds a dd/MM/yyyy formatter, parses both fecha values and compares
 * the resulting Date objects. As a result, Collections.sort on a list of these puts earlier days
 * first, and hora plays no part. Everything else is plain storage with no checks.
 */
package es.quaretor.ecoparquesusuarios.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class AbonadoEntrada implements Serializable,Comparable<AbonadoEntrada> {
    private String id;
    private String idUsuario;
    private String nombreUsuario;
    private String idEcoparque;
    private String nombreEcoparque;
    private String idAbonado;
    private String matricula;
    private String cp;
    /**
     * fecha is the only field compareTo reads, and it must be dd/MM/yyyy text for the ordering to
     * work. hora is kept separately and ignored when ordering.
     */
    private String fecha;
    private String hora;
    private String observaciones;
    private String contrato;
    private String dni;
    private String codigoCompaniaSuministradora;
    private String estado;
    private String tipoAutenticacion;

    public AbonadoEntrada() {
    }

    @Override
    public int compareTo(AbonadoEntrada abonadoEntrada) {
        // A new formatter per call means no SimpleDateFormat, whose parse keeps internal state, is
        // shared between callers. The default formatter is lenient, so an out-of-range day such as
        // 32 rolls into the next month instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        int compare = 0;
        try {
            // Dates are compared after parsing because dd/MM/yyyy text does not sort by time. Day
            // 3 of month 5 against day 15 of month 4 of the same year gives a positive result
            // here, though the raw string "03/..." would sort before "15/...". parse reads from
            // the start of the text, so anything after the year is ignored.
            compare = dateFormat.parse(fecha).compareTo(dateFormat.parse(abonadoEntrada.fecha));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Entries on the same day return 0 whatever their hora, so a stable sort such as
        // Collections.sort keeps their earlier relative order.
        return compare;
    }

    /**
     * Assigns all sixteen fields directly with no parsing, so a badly formed fecha only shows up
     * later, when compareTo runs.
     */
    public AbonadoEntrada(String id, String idUsuario, String nombreUsuario, String idEcoparque, String nombreEcoparque, String idAbonado, String matricula, String cp, String fecha, String hora, String observaciones, String contrato, String dni, String codigoCompaniaSuministradora, String estado, String tipoAutenticacion) {
        this.id = id;
        this.idUsuario = idUsuario;
        this.nombreUsuario = nombreUsuario;
        this.idEcoparque = idEcoparque;
        this.nombreEcoparque = nombreEcoparque;
        this.idAbonado = idAbonado;
        this.matricula = matricula;
        this.cp = cp;
        this.fecha = fecha;
        this.hora = hora;
        this.observaciones = observaciones;
        this.contrato = contrato;
        this.dni = dni;
        this.codigoCompaniaSuministradora = codigoCompaniaSuministradora;
        this.estado = estado;
        this.tipoAutenticacion = tipoAutenticacion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getIdEcoparque() {
        return idEcoparque;
    }

    public void setIdEcoparque(String idEcoparque) {
        this.idEcoparque = idEcoparque;
    }

    public String getNombreEcoparque() {
        return nombreEcoparque;
    }

    public void setNombreEcoparque(String nombreEcoparque) {
        this.nombreEcoparque = nombreEcoparque;
    }

    public String getIdAbonado() {
        return idAbonado;
    }

    public void setIdAbonado(String idAbonado) {
        this.idAbonado = idAbonado;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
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

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getContrato() {
        return contrato;
    }

    public void setContrato(String contrato) {
        this.contrato = contrato;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getCodigoCompaniaSuministradora() {
        return codigoCompaniaSuministradora;
    }

    public void setCodigoCompaniaSuministradora(String codigoCompaniaSuministradora) {
        this.codigoCompaniaSuministradora = codigoCompaniaSuministradora;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getTipoAutenticacion() {
        return tipoAutenticacion;
    }

    public void setTipoAutenticacion(String tipoAutenticacion) {
        this.tipoAutenticacion = tipoAutenticacion;
    }
}
