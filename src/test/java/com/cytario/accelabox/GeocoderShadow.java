/*
 * Makes the geocoder answer at once with no match, so screens that look up addresses never wait on
 * it.
 */
package com.cytario.accelabox;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** A device with no geocoding backend: no match, at once (SDK 35 otherwise waits 15 s per Address built). */
@Implements(Geocoder.class)
public class GeocoderShadow {

    /**
     * Returns an empty list for any name and any maxResults.
     */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>();
    }
}
