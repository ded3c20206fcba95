// Stand-in for ArcGIS Runtime: a Future whose done listeners are run when it completes.
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {

    /** Runs the listener on the main thread once the result is there (at once if it already is). */
    void addDoneListener(Runnable listener);
}
