// Stand-in for ArcGIS Runtime: the device location source behind a LocationDisplay.
package com.esri.arcgisruntime.location;

public class LocationDataSource {

    private Throwable error;

    /** Why the source could not start, or null. */
    public Throwable getError() {
        return error;
    }

    /** Stand-in helper: set by LocationDisplay when starting fails. */
    public void setError(Throwable error) {
        this.error = error;
    }
}
