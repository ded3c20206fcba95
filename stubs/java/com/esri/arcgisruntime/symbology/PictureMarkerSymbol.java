// Stand-in for ArcGIS Runtime: a marker drawn as a picture centred on the point.
package com.esri.arcgisruntime.symbology;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class PictureMarkerSymbol extends Symbol {

    private final BitmapDrawable drawable;

    public PictureMarkerSymbol(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Rect bounds(int x, int y) {
        // The picture is drawn at the drawable's intrinsic pixel size; the real symbol also has
        // settable width, height and x/y offsets.
        int w = drawable == null ? 0 : Math.max(0, drawable.getIntrinsicWidth());
        int h = drawable == null ? 0 : Math.max(0, drawable.getIntrinsicHeight());
        return new Rect(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
    }

    @Override
    public void draw(Canvas canvas, int x, int y) {
        if (drawable != null) {
            drawable.setBounds(bounds(x, y));
            drawable.draw(canvas);
        }
    }
}
