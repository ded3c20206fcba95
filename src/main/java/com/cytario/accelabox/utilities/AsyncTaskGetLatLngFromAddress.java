/*
 * Turns an address string into coordinates off the UI thread with the platform Geocoder. The
 * result goes back to an InterfaceTask together with an id the caller chose, so one listener can
 * match several concurrent lookups to their sources.
 */
package com.cytario.accelabox.utilities;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.cytario.accelabox.MyApplication;
import com.cytario.accelabox.activities.InterfaceTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Geocodes one address in the background. Run with execute(address, id); OnLatLngFound(latLng,
 * id) is called on the UI thread once for every run. A failed lookup gives (-1, -1), as
 * Address.getLocationFromAddress does.
 */
public class AsyncTaskGetLatLngFromAddress extends AsyncTask<String, Void, LatLng> {
    private InterfaceTask interfaceTask;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute; AsyncTask orders
     * the two calls.
     */
    private String id;

    public AsyncTaskGetLatLngFromAddress(InterfaceTask interfaceTask) {
        this.interfaceTask = interfaceTask;
    }

    @Override
    protected LatLng doInBackground(String... params) {
        // execute must get at least two strings: the address first and the id second.
        id = params[1];
        LatLng latLng = new LatLng(-1, -1);
        try {
            Geocoder coder = new Geocoder(MyApplication.getContext());
            // At most one match is asked for; a null or empty list keeps the (-1, -1) default.
            List<Address> addresses = coder.getFromLocationName(params[0], 1);
            if (addresses != null && addresses.size() > 0) {
                latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
            }
        } catch (Exception e) {
            // Any failure, such as a geocoder service that is not available, also ends in the
            // default.
            e.printStackTrace();
        }
        return latLng;
    }

    @Override
    protected void onPostExecute(LatLng latLng) {
        interfaceTask.OnLatLngFound(latLng, id);
    }
}
