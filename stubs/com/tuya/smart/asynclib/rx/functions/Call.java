// Stand-in for the vendor's async library (cannot be had): the work that Async runs.
package com.tuya.smart.asynclib.rx.functions;

public abstract class Call<T> {
    protected abstract T call();

    public final T apply() {
        return call();
    }
}
