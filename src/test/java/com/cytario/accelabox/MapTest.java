/*
 * Tests of Home's map view. A fresh search followed by the toggle button shows the map, whose
 * first graphics overlay holds one pin per record, each with customid, name and address
 * attributes. A pin tap is sent as real touch events at the pin's screen point, and the looper is
 * then advanced so the callout can appear. Other tests cover the basemap buttons, locating through
 * a permission request and a simulated GPS location, and the layers screen, whose result is handed
 * back to Home by hand to check sublayer visibility.
 */
package com.cytario.accelabox;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivityLayer;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISSublayer;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {

    /** Signs in and shows the map, with pins from a fresh search. */
    private static ActivityHome openMap() {
        ActivityHome home = signIn();
        click(home, R.id.buttonRefresh);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(home, R.id.buttonToggleView);
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeLayoutMap).getVisibility());
        return home;
    }

    /**
     * Pins live in the map's first graphics overlay; get(0) throws if the map has no overlays.
     */
    private static List<Graphic> pins(ActivityHome home) {
        return home.mMapView.getGraphicsOverlays().get(0).getGraphics();
    }

    /**
     * Sends DOWN and then UP 50 ms later at the same point, and then advances the main looper by
     * one second so the tap handling and the callout display can run.
     */
    private static void tap(MapView view, android.graphics.Point at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void mapShowsAPinPerScheduledInspectionAndItsCallout() {
        ActivityHome home = openMap();
        // Pins are added after the search returns, so the test waits until at least three exist.
        waitFor(() -> pins(home).size() >= 3);
        HashSet<Object> ids = new HashSet<>();
        for (Graphic pin : pins(home)) {
            ids.add(pin.getAttributes().get("customid"));
        }
        // Compared as a set, because the order of the pins is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("FIR24-00001", "FIR24-00002", "FIR24-00003")), ids);

        Graphic pin = pins(home).get(0);
        // Turns the pin's map point into screen pixels so the tap lands on it.
        tap(home.mMapView, home.mMapView.locationToScreen((Point) pin.getGeometry()));
        assertTrue(home.mMapView.getCallout().isShowing());
        // The callout's views are found through the map view and must show the tapped pin's
        // attributes.
        assertEquals(pin.getAttributes().get("customid"), ((TextView) home.mMapView.findViewById(R.id.custom_id)).getText().toString());
        assertEquals(pin.getAttributes().get("name"), ((TextView) home.mMapView.findViewById(R.id.name)).getText().toString());
        assertEquals(pin.getAttributes().get("address"), ((TextView) home.mMapView.findViewById(R.id.address)).getText().toString());
    }

    /** Refreshing again while the last search's pins are still to be drawn shows the new search's pins. */
    @Test
    public void refreshBeforeThePinsAreDrawnShowsTheNewSearchsPins() throws Exception {
        ActivityHome home = signIn();
        click(home, R.id.buttonRefresh);
        waitFor(() -> AppData.getData().arrayListSearchedRecords != null && AppData.getData().arrayListSearchedRecords.size() == 3);
        // Sleeps in 10 ms steps until server.quietFor() is above 300, and only then starts the
        // second refresh.
        while (server.quietFor() <= 300) {
            Thread.sleep(10);
        }
        click(home, R.id.buttonRefresh);
        // Once the second search's dialog closes, the map must hold exactly that search's three
        // pins.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && pins(home).size() == 3);
    }

    @Test
    public void basemapButtonsSwitchTheBasemap() {
        ActivityHome home = openMap();
        click(home, R.id.toggleButtonStandard);
        // Each toggle button is checked by reading the basemap's name back from the map.
        assertEquals("Streets", home.mMapView.getMap().getBasemap().getName());
        click(home, R.id.toggleButtonHybrid);
        assertEquals("National Geographic", home.mMapView.getMap().getBasemap().getName());
        click(home, R.id.toggleButtonSatellite);
        assertEquals("Imagery", home.mMapView.getMap().getBasemap().getName());
    }

    @Test
    public void locateAsksForThePermissionThenFollowsTheLocation() {
        ActivityHome home = openMap();
        click(home, R.id.imageButtonLocate);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The request code is checked as a literal; the same value is passed back in the callback
        // below.
        assertEquals(203, request.requestCode);

        // Permission is granted and GPS is enabled before the result is delivered, so Home can
        // start following the location.
        shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Calls the result callback directly with two results of 0 (PERMISSION_GRANTED), one for
        // each of the two requested permissions.
        home.onRequestPermissionsResult(203, request.requestedPermissions, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.5816);
        here.setLongitude(-121.4944);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        Point location = home.mMapView.getLocationDisplay().getLocation();
        assertNotNull(location);
        android.graphics.Point onScreen = home.mMapView.locationToScreen(location);
        // Following the location centres the map on it; the delta of 1 pixel allows for rounding
        // width/2 and height/2.
        assertEquals(home.mMapView.getWidth() / 2, onScreen.x, 1);
        assertEquals(home.mMapView.getHeight() / 2, onScreen.y, 1);
    }

    @Test
    public void layersScreenTogglesComeBackAsSublayerVisibility() {
        ActivityHome home = openMap();
        // Assumes the map's first operational layer is the map image layer.
        ArcGISMapImageLayer layer = (ArcGISMapImageLayer) home.mMapView.getMap().getOperationalLayers().get(0);
        // The sublayers load after the map appears, and the layers screen can list them only once
        // they have loaded.
        waitFor(() -> layer.getSublayers().size() == 3);
        click(home, R.id.imageButtonMapLayers);
        ActivityLayer layers = next(home, ActivityLayer.class);
        ListView list = layers.findViewById(R.id.listViewLayers);
        assertEquals(3, list.getAdapter().getCount());

        // Select None followed by Select All turns every layer on, and the click on row 1 then
        // turns the second one off, which gives true, false, true.
        click(layers, R.id.radioButtonSelectNoneLayer);
        click(layers, R.id.radioButtonSelectAllLayers);
        list.performItemClick(null, 1, 1);
        // Refreshing on the layers screen must leave no dialog showing.
        shadowOf(layers).clickMenuItem(R.id.action_refresh);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(layers).clickMenuItem(R.id.action_done);
        assertTrue(layers.isFinishing());

        // Hands the layers screen's result to Home by hand, together with the intent that started
        // that screen.
        shadowOf(home).receiveResult(layers.getIntent(), Activity.RESULT_OK, shadowOf(layers).getResultIntent());
        List<Boolean> visible = new ArrayList<>();
        for (ArcGISSublayer sublayer : layer.getSublayers()) {
            visible.add(sublayer.isVisible());
        }
        assertEquals(Arrays.asList(true, false, true), visible);
    }
}
