package com.cytario.accelabox.record;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** A geocoder that finds no match at once (Robolectric's waits 15 s per address), so addresses keep their own coordinates. */
@Implements(Geocoder.class)
public class NoGeocoder {
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>();
    }
}
