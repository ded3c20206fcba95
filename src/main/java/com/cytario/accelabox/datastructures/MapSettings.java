/*
 * Holds one flag, layerOn, written through its setter; being Serializable lets the whole object
 * travel inside an Intent.
 */
package com.cytario.accelabox.datastructures;

import java.io.Serializable;

/**
 * Map options passed between ActivityHome and ActivityLayer as the "mapsettings" extra.
 */
public class MapSettings implements Serializable {
    private boolean layerOn;

    public void setLayerOn(boolean layerOn) {
        this.layerOn = layerOn;
    }
}
