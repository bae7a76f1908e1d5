package es.quaretor.ecoparquesusuarios.models;

/**
 * One key and value of an incidence, such as its direccion or coordenadas.
 */
public class IncidenciaValores {
    /**
     * Filled only by deserialization, with no setters. Either field is null when its key is
     * absent.
     */
    private String clave;
    private String valor;

    public String getClave() {
        return clave;
    }

    public String getValor() {
        return valor;
    }
}
