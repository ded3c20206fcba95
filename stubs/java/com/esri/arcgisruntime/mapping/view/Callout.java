// Stand-in for ArcGIS Runtime: a framed popup view MapView shows above a map location.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.geometry.Point;

import org.xmlpull.v1.XmlPullParser;

public class Callout {

    /** How the callout is shown; recenterMap moves the map so the location is in the middle. */
    public static class ShowOptions {
        /**
         * The two animate flags are kept but never read, so showing and recentering happen at
         * once; ArcGIS Runtime animates them when these flags are set.
         */
        private final boolean animateCallout;
        private final boolean animateRecenter;
        private final boolean recenterMap;

        public ShowOptions(boolean animateCallout, boolean animateRecenter, boolean recenterMap) {
            this.animateCallout = animateCallout;
            this.animateRecenter = animateRecenter;
            this.recenterMap = recenterMap;
        }

        public boolean isRecenterMap() {
            return recenterMap;
        }
    }

    /**
     * Frame look. Read from an XML resource: any element's attributes backgroundColor,
     * borderColor (colours), borderWidth, cornerRadius, leaderLength (pixels), e.g.
     * {@code <calloutStyle backgroundColor="#FFFFFF" borderColor="#888888" borderWidth="2" cornerRadius="8" leaderLength="20"/>}.
     */
    public static class Style {
        int backgroundColor = Color.WHITE;
        int borderColor = Color.DKGRAY;
        int borderWidth = 2;
        int cornerRadius = 8;
        int leaderLength = 20;

        public Style(Context context) {
        }

        public Style(Context context, int xmlResId) {
            try (XmlResourceParser p = context.getResources().getXml(xmlResId)) {
                for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                    if (ev != XmlPullParser.START_TAG) {
                        continue;
                    }
                    for (int i = 0; i < p.getAttributeCount(); i++) {
                        apply(context, p, i);
                    }
                }
            } catch (Exception e) {
                android.util.Log.w("Callout", "callout style " + xmlResId + " not read: " + e);
            }
        }

        private void apply(Context context, XmlResourceParser p, int i) {
            String name = p.getAttributeName(i);
            if ("backgroundColor".equals(name)) {
                backgroundColor = color(context, p, i);
            } else if ("borderColor".equals(name)) {
                borderColor = color(context, p, i);
            } else if ("borderWidth".equals(name)) {
                borderWidth = (int) Float.parseFloat(p.getAttributeValue(i));
            } else if ("cornerRadius".equals(name)) {
                cornerRadius = (int) Float.parseFloat(p.getAttributeValue(i));
            } else if ("leaderLength".equals(name)) {
                leaderLength = (int) Float.parseFloat(p.getAttributeValue(i));
            }
        }

        private static int color(Context context, XmlResourceParser p, int i) {
            int res = p.getAttributeResourceValue(i, 0);
            return res != 0 ? context.getResources().getColor(res, null) : Color.parseColor(p.getAttributeValue(i));
        }
    }

    private final MapView mapView;
    private final FrameLayout frame;
    private View content;
    private Point location;
    private ShowOptions showOptions = new ShowOptions(false, false, false);
    private Style style;
    private boolean showing;

    Callout(MapView mapView) {
        this.mapView = mapView;
        this.frame = new FrameLayout(mapView.getContext());
        setStyle(new Style(mapView.getContext()));
    }

    public void setLocation(Point location) {
        this.location = location;
        if (showing) {
            mapView.requestLayout();
        }
    }

    public void setShowOptions(ShowOptions showOptions) {
        this.showOptions = showOptions;
    }

    public void setStyle(Style style) {
        this.style = style;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(style.backgroundColor);
        bg.setStroke(style.borderWidth, style.borderColor);
        bg.setCornerRadius(style.cornerRadius);
        frame.setBackground(bg);
        int pad = style.cornerRadius / 2 + style.borderWidth;
        frame.setPadding(pad, pad, pad, pad);
    }

    public void setContent(View content) {
        if (this.content == content) {
            return;
        }
        frame.removeAllViews();
        this.content = content;
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            frame.addView(content);
        }
    }

    public void show(View content, Point location) {
        setContent(content);
        this.location = location;
        show();
    }

    public void show() {
        if (content == null || location == null) {
            return;
        }
        if (showOptions.isRecenterMap()) {
            mapView.centerAt(location);
        }
        if (frame.getParent() == null) {
            mapView.addView(frame, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        showing = true;
        mapView.requestLayout();
    }

    public void dismiss() {
        showing = false;
        if (frame.getParent() != null) {
            mapView.removeView(frame);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** Places the frame so the middle of its bottom edge is leaderLength above the location. */
    void position() {
        if (!showing || location == null) {
            return;
        }
        android.graphics.Point s = mapView.locationToScreen(location);
        int w = frame.getMeasuredWidth();
        int h = frame.getMeasuredHeight();
        int left = s.x - w / 2;
        // No leader is drawn: the frame only sits leaderLength above the point, where ArcGIS
        // Runtime draws a leader from the frame down to the location.
        int top = s.y - style.leaderLength - h;
        frame.layout(left, top, left + w, top + h);
    }
}
