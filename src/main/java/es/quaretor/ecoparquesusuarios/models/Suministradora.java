package es.quaretor.ecoparquesusuarios.models;

/**
 * A supplier company as companiassuministradoras lists it.
 */
public class Suministradora {
    /**
     * Filled only by Gson, so the field names must match the keys in the list's JSON.
     */
    private String id;
    private String codigo;
    private String nombre;
}
