/*
 * Opens the address screen the way a caller would, then checks that the screen holds its map
 * fragment and that Directions starts a Maps intent for the record's address.
 */
package com.cytario.accelabox.record;

import android.content.Intent;

import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityAddressLocation;
import com.cytario.accelabox.utilities.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class AddressLocationTest extends RecordTest {

    /** Started as its caller would (no caller in the app): the map fragment is asked for its map; Directions opens Maps. */
    @Test
    public void addressLocationAsksForItsMapAndOpensDirections() {
        openRecord("FIR24-00001");
        // The static address is set before the activity is built, so the screen created next can
        // read it.
        Common.passingAddress = record.getPrimaryAddress();
        ActivityAddressLocation location = Robolectric.buildActivity(ActivityAddressLocation.class).setup().get();
        assertNotNull(location.getSupportFragmentManager().findFragmentById(R.id.map));
        shadowOf(location).clickMenuItem(R.id.menuItemDirection);
        Intent maps = shadowOf(location).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        // The first 24 characters hold exactly the scheme, the coordinates and "?q=", so any query
        // text after them is left unchecked.
        assertEquals("geo:38.5797,-121.4925?q=", maps.getDataString().substring(0, 24));
    }
}
