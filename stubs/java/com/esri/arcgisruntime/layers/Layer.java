// Stand-in for ArcGIS Runtime: base of the map layers; loads on a background thread, reports on the main thread.
package com.esri.arcgisruntime.layers;

import android.os.Handler;
import android.os.Looper;

import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadStatusChangedEvent;
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Layer {

    private final List<LoadStatusChangedListener> loadStatusListeners = new CopyOnWriteArrayList<>();
    private volatile LoadStatus loadStatus = LoadStatus.NOT_LOADED;

    public void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        loadStatusListeners.add(listener);
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    /** Starts loading unless the layer is loading or loaded. */
    public void loadAsync() {
        if (loadStatus == LoadStatus.NOT_LOADED) {
            startLoad();
        }
    }

    /** Loads again after a failure (or starts the first load). */
    public void retryLoadAsync() {
        if (loadStatus == LoadStatus.NOT_LOADED || loadStatus == LoadStatus.FAILED_TO_LOAD) {
            startLoad();
        }
    }

    private void startLoad() {
        setStatus(LoadStatus.LOADING);
        new Thread(() -> {
            Throwable error = null;
            Runnable apply = null;
            try {
                apply = doLoad();
            } catch (Exception e) {
                error = e;
            }
            final Throwable failure = error;
            final Runnable onMain = apply;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure != null) {
                    // The load error is only logged, while ArcGIS Runtime keeps it for the layer's
                    // getLoadError, which this stub does not have.
                    android.util.Log.w("ArcGISLayer", "load failed", failure);
                }
                if (onMain != null) {
                    onMain.run();
                }
                setStatus(failure == null ? LoadStatus.LOADED : LoadStatus.FAILED_TO_LOAD);
            });
        }, "LayerLoad").start();
    }

    private void setStatus(LoadStatus status) {
        loadStatus = status;
        LoadStatusChangedEvent event = new LoadStatusChangedEvent(this, status);
        for (LoadStatusChangedListener l : loadStatusListeners) {
            l.loadStatusChanged(event);
        }
    }

    /**
     * Runs on a background thread; throws when the layer cannot be loaded. The returned runnable
     * (may be null) is run on the main thread just before the status becomes LOADED.
     */
    protected abstract Runnable doLoad() throws Exception;
}
