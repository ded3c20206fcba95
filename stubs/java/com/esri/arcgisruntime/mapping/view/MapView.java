// Stand-in for ArcGIS Runtime: a FrameLayout showing an ArcGISMap (Web Mercator, linear screen mapping), graphics, Callout, location; no tiles.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final double WORLD = 20037508.342789244; // half the Web Mercator world width, metres

    private ArcGISMap map;
    private final ListenableList<GraphicsOverlay> graphicsOverlays = new ListenableList<>();
    private Callout callout;
    private LocationDisplay locationDisplay;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // View state: map centre (Web Mercator metres) and metres per pixel. fitExtent is applied once
    // the view has a size.
    private double centerX;
    private double centerY;
    private double resolution = 2 * WORLD / 512;
    private Envelope fitExtent = new Envelope(-WORLD, -WORLD, WORLD, WORLD, SpatialReferences.getWebMercator());

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        graphicsOverlays.addListChangedListener(() -> {
            for (GraphicsOverlay o : graphicsOverlays) {
                watch(o);
            }
            invalidate();
        });
    }

    private final List<GraphicsOverlay> watched = new ArrayList<>();

    private void watch(GraphicsOverlay overlay) {
        if (!watched.contains(overlay)) {
            watched.add(overlay);
            overlay.getGraphics().addListChangedListener(this::invalidate);
        }
    }

    public void setMap(ArcGISMap map) {
        this.map = map;
        if (map == null) {
            invalidate();
            return;
        }
        // Only an Envelope initial viewpoint is applied; a centre-and-scale viewpoint is ignored
        // here, while the real MapView honours either kind.
        if (map.getInitialViewpoint() != null && map.getInitialViewpoint().getTargetGeometry() instanceof Envelope) {
            Envelope e = (Envelope) map.getInitialViewpoint().getTargetGeometry();
            fitExtent = (Envelope) toMap(e);
        }
        map.addChangeListener(this::invalidate);
        map.getOperationalLayers().addListChangedListener(this::loadLayers);
        loadLayers();
        invalidate();
        requestLayout();
    }

    private void loadLayers() {
        if (map != null) {
            for (Layer layer : map.getOperationalLayers()) {
                layer.loadAsync();
            }
        }
    }

    public ArcGISMap getMap() {
        return map;
    }

    public ListenableList<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    public Callout getCallout() {
        if (callout == null) {
            callout = new Callout(this);
        }
        return callout;
    }

    public LocationDisplay getLocationDisplay() {
        if (locationDisplay == null) {
            locationDisplay = new LocationDisplay(this);
        }
        return locationDisplay;
    }

    /**
     * Empty here; in the library, pause and resume stop and restart the view's rendering and are
     * meant to follow the activity lifecycle.
     */
    public void pause() {
    }

    public void resume() {
    }

    // ---- screen <-> map -------------------------------------------------------------------

    private SpatialReference mapSr() {
        return SpatialReferences.getWebMercator();
    }

    /** The geometry in the map's reference; one that cannot be projected is used as it is. */
    private Geometry toMap(Geometry g) {
        try {
            return GeometryEngine.project(g, mapSr());
        } catch (IllegalArgumentException e) {
            Log.w("MapView", "using unprojected geometry: " + e.getMessage());
            return g;
        }
    }

    private int w() {
        return Math.max(1, getWidth());
    }

    private int h() {
        return Math.max(1, getHeight());
    }

    private void applyFit() {
        if (fitExtent == null || getWidth() == 0 || getHeight() == 0) {
            if (fitExtent != null) { // not laid out yet: centre only
                centerX = (fitExtent.getXMin() + fitExtent.getXMax()) / 2;
                centerY = (fitExtent.getYMin() + fitExtent.getYMax()) / 2;
            }
            return;
        }
        centerX = (fitExtent.getXMin() + fitExtent.getXMax()) / 2;
        centerY = (fitExtent.getYMin() + fitExtent.getYMax()) / 2;
        double res = Math.max(fitExtent.getWidth() / w(), fitExtent.getHeight() / h());
        resolution = res > 0 ? res : 1;
        fitExtent = null;
    }

    public Point screenToLocation(android.graphics.Point screenPoint) {
        applyFit();
        double x = centerX + (screenPoint.x - w() / 2.0) * resolution;
        double y = centerY - (screenPoint.y - h() / 2.0) * resolution;
        return new Point(x, y, mapSr());
    }

    public android.graphics.Point locationToScreen(Point mapPoint) {
        applyFit();
        Point p = (Point) toMap(mapPoint);
        double sx = w() / 2.0 + (p.getX() - centerX) / resolution;
        double sy = h() / 2.0 - (p.getY() - centerY) / resolution;
        return new android.graphics.Point((int) Math.round(sx), (int) Math.round(sy));
    }

    void centerAt(Point point) {
        applyFit();
        Point p = (Point) toMap(point);
        centerX = p.getX();
        centerY = p.getY();
        changedView();
    }

    void panBy(double dxPixels, double dyPixels) {
        applyFit();
        centerX += dxPixels * resolution;
        centerY -= dyPixels * resolution;
        changedView();
    }

    void zoom(double factor, float focusX, float focusY) {
        if (factor <= 0) {
            return;
        }
        Point focus = screenToLocation(new android.graphics.Point((int) focusX, (int) focusY));
        resolution /= factor;
        centerX = focus.getX() - (focusX - w() / 2.0) * resolution;
        centerY = focus.getY() + (focusY - h() / 2.0) * resolution;
        changedView();
    }

    private void changedView() {
        invalidate();
        requestLayout(); // moves the callout
    }

    // ---- identify --------------------------------------------------------------------------

    /** Graphics of the overlay drawn within tolerance (dp) of the screen point, topmost first. */
    public ListenableFuture<IdentifyGraphicsOverlayResult> identifyGraphicsOverlayAsync(
            GraphicsOverlay graphicsOverlay, android.graphics.Point screenPoint, double tolerance, boolean returnPopupsOnly) {
        List<Graphic> hits = new ArrayList<>();
        if (graphicsOverlay != null && !returnPopupsOnly) {
            int tol = (int) Math.ceil(tolerance * getResources().getDisplayMetrics().density);
            List<Graphic> graphics = graphicsOverlay.getGraphics();
            for (int i = graphics.size() - 1; i >= 0; i--) {
                Rect r = screenBounds(graphics.get(i));
                if (r != null) {
                    r.inset(-tol, -tol);
                    if (r.contains(screenPoint.x, screenPoint.y)) {
                        hits.add(graphics.get(i));
                    }
                }
            }
        }
        return new CompletedFuture<>(new IdentifyGraphicsOverlayResult(graphicsOverlay, hits), null);
    }

    private Rect screenBounds(Graphic g) {
        Geometry geo = g.getGeometry();
        if (geo instanceof Point) {
            android.graphics.Point s = locationToScreen((Point) geo);
            return g.getSymbol() != null ? g.getSymbol().bounds(s.x, s.y) : new Rect(s.x, s.y, s.x, s.y);
        }
        if (geo instanceof Envelope) {
            Envelope e = (Envelope) geo;
            android.graphics.Point a = locationToScreen(new Point(e.getXMin(), e.getYMax(), e.getSpatialReference()));
            android.graphics.Point b = locationToScreen(new Point(e.getXMax(), e.getYMin(), e.getSpatialReference()));
            return new Rect(a.x, a.y, b.x, b.y);
        }
        return null;
    }

    // ---- drawing ---------------------------------------------------------------------------

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyFit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (callout != null) {
            callout.position();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        applyFit();
        // A flat background colour stands where the real MapView draws basemap tiles, and only
        // point graphics with a symbol are painted, so polylines, polygons and envelopes stay
        // invisible.
        canvas.drawColor(map != null && map.getBasemap() != null ? map.getBasemap().getBackgroundColor() : Color.LTGRAY);
        for (GraphicsOverlay overlay : graphicsOverlays) {
            for (Graphic g : overlay.getGraphics()) {
                if (g.getGeometry() instanceof Point && g.getSymbol() != null) {
                    android.graphics.Point s = locationToScreen((Point) g.getGeometry());
                    g.getSymbol().draw(canvas, s.x, s.y);
                }
            }
        }
        if (locationDisplay != null && locationDisplay.getLocation() != null) {
            android.graphics.Point s = locationToScreen(locationDisplay.getLocation());
            float d = getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(s.x, s.y, 9 * d, paint);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(s.x, s.y, 6 * d, paint);
        }
        if (map != null && map.getBasemap() != null) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
            canvas.drawText(map.getBasemap().getName() + " (stand-in map)", 8, getHeight() - 8, paint);
        }
    }
}
