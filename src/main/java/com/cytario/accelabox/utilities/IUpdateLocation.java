/*
 * Callback that MyLocation invokes when a location is read, times out or cannot be taken.
 */
package com.cytario.accelabox.utilities;

public interface IUpdateLocation {
    void updateLatLng();
}
