package es.quaretor.ecoparquesusuarios.models;

/**
 * The subscriber data written as JSON into the identity QR.
 */
public class AbonadoQr {
    /**
     * There are no getters. The field names become the JSON keys, so renaming one changes what the
     * QR carries.
     */
    private String id;
    private String dni;
    private String contrato;
    private String idCompaniaSuministradora;

    public AbonadoQr(String id, String dni, String contrato, String idCompaniaSuministradora) {
        this.id = id;
        this.dni = dni;
        this.contrato = contrato;
        this.idCompaniaSuministradora = idCompaniaSuministradora;
    }
}
