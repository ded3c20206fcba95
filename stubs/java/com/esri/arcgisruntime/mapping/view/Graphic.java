// Stand-in for ArcGIS Runtime: a geometry with attributes and a symbol, shown in a graphics overlay.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;

import java.util.HashMap;
import java.util.Map;

public class Graphic {

    private final Geometry geometry;
    private final Map<String, Object> attributes;
    private final Symbol symbol;
    /**
     * Nothing here sets zIndex, so getZIndex always returns 0, and geometry and symbol are fixed;
     * the real Graphic has setters for z-index, geometry, symbol and visibility.
     */
    private int zIndex;

    public Graphic(Geometry geometry, Map<String, Object> attributes, Symbol symbol) {
        this.geometry = geometry;
        this.attributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        this.symbol = symbol;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public int getZIndex() {
        return zIndex;
    }
}
