// Stand-in for ArcGIS Runtime: event passed to a LoadStatusChangedListener.
package com.esri.arcgisruntime.loadable;

public class LoadStatusChangedEvent {

    private final Object source;
    private final LoadStatus newLoadStatus;

    public LoadStatusChangedEvent(Object source, LoadStatus newLoadStatus) {
        this.source = source;
        this.newLoadStatus = newLoadStatus;
    }

    public Object getSource() {
        return source;
    }

    public LoadStatus getNewLoadStatus() {
        return newLoadStatus;
    }
}
