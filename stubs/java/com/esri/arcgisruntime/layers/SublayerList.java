// Stand-in for ArcGIS Runtime: the sublayers of a map image layer.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.util.ListenableList;

public class SublayerList extends ListenableList<ArcGISSublayer> {
}
