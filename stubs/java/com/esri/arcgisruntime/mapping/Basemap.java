// Stand-in for ArcGIS Runtime: a basemap, known by its style only (no tiles are fetched; MapView paints a plain backdrop).
package com.esri.arcgisruntime.mapping;

public class Basemap {

    private final String name;
    private final int backgroundColor;

    private Basemap(String name, int backgroundColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
    }

    public static Basemap createImagery() {
        return new Basemap("Imagery", 0xFF3B4A3A);
    }

    public static Basemap createStreetsVector() {
        return new Basemap("Streets", 0xFFF2EFE9);
    }

    public static Basemap createNationalGeographic() {
        return new Basemap("National Geographic", 0xFFE6DFC8);
    }

    public String getName() {
        return name;
    }

    /** Stand-in helper: the colour MapView paints for this basemap. */
    public int getBackgroundColor() {
        return backgroundColor;
    }
}
