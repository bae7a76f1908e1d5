/*
 * Groups an errors text, a loginResult text and either one Abonado or a list of them, plus a
 * cookie that only setCookie fills.
 */
package es.quaretor.ecoparquesusuarios.models;

import java.util.List;

public class AbonadoPost {
    private String errors;
    private Abonado abonado;
    private String cookie;
    private String loginResult;
    private List<Abonado> abonados;

    /**
     * Passing a bare null as the second argument is ambiguous between the two constructors and
     * will not compile, so callers must cast it to Abonado or List<Abonado>.
     */
    public AbonadoPost(String errors, Abonado abonado, String loginResult) {
        this.errors = errors;
        this.abonado = abonado;
        this.loginResult = loginResult;
    }

    /**
     * Keeps the list reference as given, without copying, and abonado stays null. The list has a
     * getter but no setter.
     */
    public AbonadoPost(String errors, List<Abonado> abonados, String loginResult) {
        this.errors = errors;
        this.loginResult = loginResult;
        this.abonados = abonados;
    }

    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public Abonado getAbonado() {
        return abonado;
    }

    public void setAbonado(Abonado abonado) {
        this.abonado = abonado;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(String loginResult) {
        this.loginResult = loginResult;
    }

    public List<Abonado> getAbonados() {
        return abonados;
    }
}
