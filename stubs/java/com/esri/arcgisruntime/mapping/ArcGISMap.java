// Stand-in for ArcGIS Runtime: a map = basemap + operational layers + initial viewpoint (Web Mercator).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.ArrayList;
import java.util.List;

public class ArcGISMap {

    private Basemap basemap;
    private Viewpoint initialViewpoint;
    private final ListenableList<Layer> operationalLayers = new ListenableList<>();
    private final List<Runnable> changeListeners = new ArrayList<>();

    public ArcGISMap(Basemap basemap) {
        this.basemap = basemap;
    }

    public Basemap getBasemap() {
        return basemap;
    }

    public void setBasemap(Basemap basemap) {
        this.basemap = basemap;
        for (Runnable r : changeListeners) {
            r.run();
        }
    }

    public Viewpoint getInitialViewpoint() {
        return initialViewpoint;
    }

    public void setInitialViewpoint(Viewpoint viewpoint) {
        this.initialViewpoint = viewpoint;
    }

    public ListenableList<Layer> getOperationalLayers() {
        return operationalLayers;
    }

    /** All basemaps here are Web Mercator, so the map is too. */
    public SpatialReference getSpatialReference() {
        // A fixed value here; ArcGIS Runtime takes the map's spatial reference from its basemap
        // once the map has loaded, and gives null before that.
        return SpatialReferences.getWebMercator();
    }

    /** Stand-in helper: MapView redraws when the basemap changes. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }
}
