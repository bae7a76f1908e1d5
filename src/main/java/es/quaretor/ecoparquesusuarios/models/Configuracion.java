package es.quaretor.ecoparquesusuarios.models;

/**
 * A configuration entry of webinfo/configuracion: its value is in result.valor.
 */
public class Configuracion {
    /**
     * Null when the entry has no result. Check it before reading valor.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String valor;

        public String getValor() {
            return valor;
        }
    }
}
