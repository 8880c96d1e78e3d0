// Stand-in for the vendor's async library (cannot be had): receives the result of Async's work.
package com.tuya.smart.asynclib.rx.observers;

public interface Finish<T> {
    void finish(T result);
}
