// Stand-in for ArcGIS Runtime: one sublayer of a map image layer, as described by the MapServer.
package com.esri.arcgisruntime.layers;

public class ArcGISSublayer {

    private final long id;
    private final String name;
    private boolean visible;

    public ArcGISSublayer(long id, String name, boolean defaultVisibility) {
        this.id = id;
        this.name = name;
        this.visible = defaultVisibility;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only the flag changes here; in ArcGIS Runtime this also shows or hides the sublayer in the
     * drawn map image.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "ArcGISSublayer[" + id + ", " + name + ", visible=" + visible + "]";
    }
}
