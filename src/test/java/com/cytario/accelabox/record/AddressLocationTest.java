/*
 * Starts ActivityAddressLocation with the primary address of an opened record placed in
 * Common.passingAddress. The first test checks that the map fragment exists and that the
 * Directions menu item starts Google Maps with a geo URI. The second test seeds a record whose
 * first address has no coordinates. It hands the activity a proxy-backed GoogleMap to count marker
 * calls.
 */
package com.cytario.accelabox.record;

import android.content.Intent;

import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityAddressLocation;
import com.cytario.accelabox.utilities.Common;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class AddressLocationTest extends RecordTest {

    /** Started as its caller would (no caller in the app): the map fragment is asked for its map; Directions opens Maps. */
    @Test
    public void addressLocationAsksForItsMapAndOpensDirections() {
        openRecord("FIR24-00001");
        Common.passingAddress = record.getPrimaryAddress();
        ActivityAddressLocation location = Robolectric.buildActivity(ActivityAddressLocation.class).setup().get();
        // The map fragment must be found by its layout id once setup has run.
        assertNotNull(location.getSupportFragmentManager().findFragmentById(R.id.map));
        shadowOf(location).clickMenuItem(R.id.menuItemDirection);
        Intent maps = shadowOf(location).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        // The first 24 characters are "geo:" plus "38.5797,-121.4925" plus "?q=". This checks the
        // coordinates and the start of the query, but not the query text.
        assertEquals("geo:38.5797,-121.4925?q=", maps.getDataString().substring(0, 24));
    }

    /** An address without coordinates gets no marker; the map (which needs Play services) records what it is asked to add. */
    @Test
    public void anAddressWithoutCoordinatesGetsNoMarker() {
        JsonObject seed = server.state().getAsJsonArray("records").get(2).getAsJsonObject();
        // The third seeded record is given a new id and customId so that it is added as a separate
        // record.
        seed.addProperty("id", "EXC-24TST-00000-00099");
        seed.addProperty("customId", "TST24-00099");
        // Both coordinates are removed from the first address, which is assumed to be the primary
        // one that openRecord exposes.
        seed.getAsJsonArray("addresses").get(0).getAsJsonObject().remove("xCoordinate");
        seed.getAsJsonArray("addresses").get(0).getAsJsonObject().remove("yCoordinate");
        server.add("records", seed);
        openRecord("TST24-00099");
        Common.passingAddress = record.getPrimaryAddress();
        ActivityAddressLocation location = Robolectric.buildActivity(ActivityAddressLocation.class).setup().get();
        List<Object> markers = new ArrayList<>();
        // The proxy implements IGoogleMapDelegate and returns null for every call. It records the
        // first argument of each addMarker call, and onMapReady is called directly with it.
        location.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (map, method, args) -> {
                    if (method.getName().equals("addMarker")) {
                        markers.add(args[0]);
                    }
                    return null;
                })));
        assertEquals(0, markers.size());
    }
}
