// Stand-in for ArcGIS Runtime: a viewpoint given by the area to show.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;

public class Viewpoint {

    private final Envelope targetGeometry;

    public Viewpoint(Envelope targetExtent) {
        this.targetGeometry = targetExtent;
    }

    public Geometry getTargetGeometry() {
        return targetGeometry;
    }
}
