/*
 * Mutable holder with no constructor arguments. Both fields start null, so a fresh wrapper carries
 * neither data nor error.
 */
package net.gartavex.objectmodel;

/**
 * One result posted through LiveData: either the data or the error that replaced it. Observers
 * test getData() first and fall back to getError().
 */
public class DataWrapper<T> {

    private T data;
    private Throwable error;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
