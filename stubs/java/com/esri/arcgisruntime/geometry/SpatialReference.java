// Stand-in for ArcGIS Runtime: a spatial reference known by its WKID (4326 and Web Mercator are projected for real).
package com.esri.arcgisruntime.geometry;

public class SpatialReference {

    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public int getWkid() {
        return wkid;
    }

    /**
     * Only WKID 4326 counts as geographic here, whereas ArcGIS Runtime answers true for every
     * geographic coordinate system, such as 4269.
     */
    public boolean isGeographic() {
        return wkid == 4326;
    }

    boolean isWebMercator() {
        return wkid == 3857 || wkid == 102100 || wkid == 102113 || wkid == 900913;
    }

    /** Same coordinate system (the Web Mercator WKIDs count as one). */
    boolean sameAs(SpatialReference other) {
        return other != null && (wkid == other.wkid || (isWebMercator() && other.isWebMercator()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid;
    }

    @Override
    public int hashCode() {
        return wkid;
    }

    @Override
    public String toString() {
        return "SpatialReference(" + wkid + ")";
    }
}
