// Stand-in for ArcGIS Runtime: projection between WGS84 (4326) and spherical Web Mercator (3857/102100).
package com.esri.arcgisruntime.geometry;

public final class GeometryEngine {

    private static final double R = 6378137.0;
    private static final double MAX_LAT = 85.0511287798066;

    private GeometryEngine() {
    }

    /**
     * Projects a Point or Envelope. A geometry without a spatial reference is taken to be in the
     * target reference already. Other pairs than WGS84 / Web Mercator throw IllegalArgumentException.
     */
    public static Geometry project(Geometry geometry, SpatialReference to) {
        if (geometry == null || to == null) {
            throw new IllegalArgumentException("geometry and spatial reference are required");
        }
        SpatialReference from = geometry.getSpatialReference();
        if (from == null) {
            from = to;
        }
        if (geometry instanceof Point) {
            Point p = (Point) geometry;
            double[] xy = project(p.getX(), p.getY(), from, to);
            return new Point(xy[0], xy[1], to);
        }
        if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            double[] a = project(e.getXMin(), e.getYMin(), from, to);
            double[] b = project(e.getXMax(), e.getYMax(), from, to);
            return new Envelope(a[0], a[1], b[0], b[1], to);
        }
        // Only Point and Envelope are handled here; ArcGIS Runtime's project also takes polylines,
        // polygons and multipoints.
        throw new IllegalArgumentException("unsupported geometry " + geometry.getClass().getSimpleName());
    }

    private static double[] project(double x, double y, SpatialReference from, SpatialReference to) {
        if (from.sameAs(to)) {
            return new double[]{x, y};
        }
        if (from.isGeographic() && to.isWebMercator()) {
            double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, y));
            double mx = R * Math.toRadians(x);
            double my = R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
            return new double[]{mx, my};
        }
        if (from.isWebMercator() && to.isGeographic()) {
            double lon = Math.toDegrees(x / R);
            double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
            return new double[]{lon, lat};
        }
        // ArcGIS Runtime projects between any pair of supported spatial references, not only
        // between WGS84 and Web Mercator.
        throw new IllegalArgumentException("cannot project from " + from + " to " + to);
    }
}
