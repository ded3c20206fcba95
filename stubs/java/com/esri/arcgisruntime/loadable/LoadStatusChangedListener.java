// Stand-in for ArcGIS Runtime: told of each load status change (on the main thread).
package com.esri.arcgisruntime.loadable;

public interface LoadStatusChangedListener {
    void loadStatusChanged(LoadStatusChangedEvent loadStatusChangedEvent);
}
