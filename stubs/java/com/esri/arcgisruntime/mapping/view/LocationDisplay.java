// Stand-in for ArcGIS Runtime: shows the device location (Android LocationManager) on a MapView and pans to it.
package com.esri.arcgisruntime.mapping.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.location.LocationDataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationDisplay {

    public enum AutoPanMode {
        OFF,
        RECENTER,
        NAVIGATION,
        COMPASS_NAVIGATION
    }

    public interface DataSourceStatusChangedListener {
        void onStatusChanged(DataSourceStatusChangedEvent event);
    }

    public static class DataSourceStatusChangedEvent {
        private final LocationDisplay source;
        private final boolean started;
        private final Throwable error;

        DataSourceStatusChangedEvent(LocationDisplay source, boolean started, Throwable error) {
            this.source = source;
            this.started = started;
            this.error = error;
        }

        public LocationDisplay getSource() {
            return source;
        }

        public boolean isStarted() {
            return started;
        }

        public Throwable getError() {
            return error;
        }
    }

    private final MapView mapView;
    private final LocationDataSource dataSource = new LocationDataSource();
    private final List<DataSourceStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
    private AutoPanMode autoPanMode = AutoPanMode.OFF;
    private boolean started;
    private Point location; // WGS84

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            onLocation(l);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    LocationDisplay(MapView mapView) {
        this.mapView = mapView;
    }

    public void addDataSourceStatusChangedListener(DataSourceStatusChangedListener listener) {
        listeners.add(listener);
    }

    public void setAutoPanMode(AutoPanMode mode) {
        this.autoPanMode = mode == null ? AutoPanMode.OFF : mode;
        if (autoPanMode != AutoPanMode.OFF && location != null) {
            mapView.centerAt(location);
        }
    }

    public LocationDataSource getLocationDataSource() {
        return dataSource;
    }

    /** Device location in WGS84, or null before the first fix. */
    public Point getLocation() {
        return location;
    }

    /** Starts location updates; the outcome reaches the listeners on the main thread. */
    public void startAsync() {
        new Handler(Looper.getMainLooper()).post(this::start);
    }

    public void stop() {
        if (!started) {
            return;
        }
        LocationManager lm = locationManager();
        if (lm != null) {
            lm.removeUpdates(locationListener);
        }
        started = false;
        mapView.invalidate();
        fire(null);
    }

    private LocationManager locationManager() {
        return (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void start() {
        if (started) {
            fire(null);
            return;
        }
        Context context = mapView.getContext();
        boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager lm = locationManager();
        Throwable error = null;
        if (!fine && !coarse) {
            error = new SecurityException("Location permission not granted");
        } else if (lm == null) {
            error = new IllegalStateException("No location service");
        } else {
            try {
                boolean any = false;
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if ((fine || !LocationManager.GPS_PROVIDER.equals(provider)) && lm.isProviderEnabled(provider)) {
                        lm.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
                        Location last = lm.getLastKnownLocation(provider);
                        if (last != null && location == null) {
                            onLocation(last);
                        }
                        any = true;
                    }
                }
                if (!any) {
                    error = new IllegalStateException("Location services are disabled");
                }
            } catch (RuntimeException e) {
                error = e;
            }
        }
        dataSource.setError(error);
        started = error == null;
        fire(error);
    }

    private void fire(Throwable error) {
        DataSourceStatusChangedEvent event = new DataSourceStatusChangedEvent(this, started, error);
        for (DataSourceStatusChangedListener l : listeners) {
            l.onStatusChanged(event);
        }
    }

    private void onLocation(Location l) {
        location = new Point(l.getLongitude(), l.getLatitude(), SpatialReferences.getWgs84());
        // Every mode but OFF recentres on each fix here; in the real LocationDisplay, RECENTER
        // moves the map only when the location leaves the wander extent, and NAVIGATION and
        // COMPASS_NAVIGATION also rotate the map by course or compass heading.
        if (autoPanMode != AutoPanMode.OFF) {
            mapView.centerAt(location);
        }
        mapView.invalidate();
    }
}
