// Stand-in for the vendor's async library (cannot be had): runs a Call on one executor and hands its result
// to a Finish on another.
package com.tuya.smart.asynclib;

import com.tuya.smart.asynclib.rx.functions.Call;
import com.tuya.smart.asynclib.rx.observers.Finish;
import com.tuya.smart.asynclib.schedulers.ThreadEnv;

import java.util.concurrent.Executor;

public class Async<T> {
    private final Call<T> call;
    private Executor actionOn = ThreadEnv.computation();
    private Executor nextOn = ThreadEnv.ui();

    private Async(Call<T> call) {
        this.call = call;
    }

    public static <T> Async<T> action(Call<T> call) {
        return new Async<>(call);
    }

    public Async<T> actionOn(Executor executor) {
        actionOn = executor;
        return this;
    }

    public Async<T> nextOn(Executor executor) {
        nextOn = executor;
        return this;
    }

    public void finish(Finish<T> finish) {
        actionOn.execute(() -> {
            T result = call.apply();
            nextOn.execute(() -> finish.finish(result));
        });
    }
}
