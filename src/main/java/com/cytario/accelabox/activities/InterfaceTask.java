/*
 * Callback that receives a map coordinate together with its address text.
 */
package com.cytario.accelabox.activities;

import com.google.android.gms.maps.model.LatLng;

public interface InterfaceTask {
    void OnLatLngFound(LatLng object, String address);
}
