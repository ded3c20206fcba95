// Stand-in for ArcGIS Runtime: the load state of a loadable resource.
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    NOT_LOADED,
    LOADING,
    LOADED,
    FAILED_TO_LOAD
}
