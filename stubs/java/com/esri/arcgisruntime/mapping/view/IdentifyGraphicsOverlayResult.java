// Stand-in for ArcGIS Runtime: the graphics of one overlay found at a screen point.
package com.esri.arcgisruntime.mapping.view;

import java.util.Collections;
import java.util.List;

/**
 * Carries no popups and no error, unlike the real result, which also offers getPopups and
 * getError.
 */
public class IdentifyGraphicsOverlayResult {

    private final GraphicsOverlay graphicsOverlay;
    private final List<Graphic> graphics;

    IdentifyGraphicsOverlayResult(GraphicsOverlay graphicsOverlay, List<Graphic> graphics) {
        this.graphicsOverlay = graphicsOverlay;
        this.graphics = Collections.unmodifiableList(graphics);
    }

    public GraphicsOverlay getGraphicsOverlay() {
        return graphicsOverlay;
    }

    /** Hits, topmost first. */
    public List<Graphic> getGraphics() {
        return graphics;
    }
}
