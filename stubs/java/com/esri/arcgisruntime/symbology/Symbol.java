// Stand-in for ArcGIS Runtime: base of the symbols a graphic is drawn with.
package com.esri.arcgisruntime.symbology;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class Symbol {

    /** Stand-in helper: screen rectangle the symbol covers when drawn at (x, y). */
    public abstract Rect bounds(int x, int y);

    /** Stand-in helper: draws the symbol at (x, y). */
    public abstract void draw(Canvas canvas, int x, int y);
}
