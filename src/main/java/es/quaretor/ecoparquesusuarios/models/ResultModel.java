/*
 * Pairs an int result code with a payload of type T; the no-argument constructor leaves the result
 * at 0, equal to ResultCodes.OK, and the value null.
 */
package es.quaretor.ecoparquesusuarios.models;

public class ResultModel <T> {
    public ResultModel() {
    }

    public ResultModel(int result, T value) {
        this.Result = result;
        this.Value = value;
    }

    private int Result;

    public int getResult() {
        return Result;
    }

    public void setResult(int value) {
        Result = value;
    }

    private T Value;

    public T getValue() {
        return Value;
    }

    public void setValue(T value) {
        Value = value;
    }
}
