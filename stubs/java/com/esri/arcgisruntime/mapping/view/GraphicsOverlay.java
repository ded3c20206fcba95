// Stand-in for ArcGIS Runtime: a layer of graphics drawn over the map.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.util.ListenableList;

/**
 * Only the graphics list is kept, with no renderer, opacity or visibility as in the real overlay.
 */
public class GraphicsOverlay {

    private final ListenableList<Graphic> graphics = new ListenableList<>();

    public GraphicsOverlay() {
    }

    public ListenableList<Graphic> getGraphics() {
        return graphics;
    }
}
