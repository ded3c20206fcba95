// Stand-in for ArcGIS Runtime (helper, no library counterpart): a ListenableFuture that already holds its result.
package com.esri.arcgisruntime.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class CompletedFuture<V> implements ListenableFuture<V> {

    private final V value;
    private final Throwable error;

    public CompletedFuture(V value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    @Override
    public void addDoneListener(Runnable listener) {
        // Posted, so a listener added right after the call still runs after the caller returns.
        new Handler(Looper.getMainLooper()).post(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
        return get();
    }
}
