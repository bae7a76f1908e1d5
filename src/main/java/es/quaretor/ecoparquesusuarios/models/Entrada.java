/*
 * Pairs one Entry with a list of ResiduoEntrada. Entry marks its own residuos transient, so Java
 * serialization of an Entry drops that list, while here the list sits in an ordinary field.
 */
package es.quaretor.ecoparquesusuarios.models;

import java.io.Serializable;
import java.util.List;

public class Entrada implements Serializable {

    private Entry entrada;
    private List<ResiduoEntrada> residuos;

    public Entrada(Entry entrada, List<ResiduoEntrada> residuos) {
        this.entrada = entrada;
        this.residuos = residuos;
    }

    public Entry getEntrada() {
        return entrada;
    }

    public void setEntrada(Entry entrada) {
        this.entrada = entrada;
    }

    public List<ResiduoEntrada> getResiduos() {
        return residuos;
    }

    public void setResiduos(List<ResiduoEntrada> residuos) {
        this.residuos = residuos;
    }
}
