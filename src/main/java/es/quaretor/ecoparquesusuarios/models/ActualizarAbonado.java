/*
 * Holds a subscriber id and its new alias. Both are set only by the constructor and are read
 * through the getters.
 */
package es.quaretor.ecoparquesusuarios.models;

/**
 * The alias change sent for a subscriber.
 */
public class ActualizarAbonado {
    private String id;
    private String alias;

    public ActualizarAbonado(String id, String alias) {
        this.id = id;
        this.alias = alias;
    }

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }
}
