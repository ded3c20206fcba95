/*
 * Requests location updates from each enabled provider and hands the result back through
 * IUpdateLocation. getCurrentLocation registers this listener and starts a one-minute timer.
 * Whichever comes first, the second fix or the timer, stops the updates and posts a runnable that
 * calls updateLatLng. Latitude and longitude are stored as strings and stay "-1" if no fix
 * arrives. calculateDistance is a separate static great-circle helper.
 */
package com.cytario.accelabox.utilities;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocation implements LocationListener {
    private LocationManager locationManager;

    private Activity activity;
    private Handler handlerLocation = new Handler();
    private Runnable runnableLocation;
    private IUpdateLocation updateUI;
    private Timer timer = null;
    /**
     * Counts fixes since the last request. The value 5 marks a request as finished or abandoned,
     * because onLocationChanged acts only when the count reaches exactly 2.
     */
    private int counterLocationUpdated = 0;
    private String longitude = "-1";
    private String latitude = "-1";
    private String formatAddress;
    public MyLocation(Activity activity, IUpdateLocation updateUI) {
        this.activity = activity;
        this.updateUI = updateUI;
        setLocationRunnables();
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setFormatAddress(String formatAddress){
        this.formatAddress = formatAddress;
    }
    public String getFormatAddress(){
        return formatAddress;
    }
    @Override
    public void onLocationChanged(Location location) {

        counterLocationUpdated++;
        // Uses the second fix, not the first. The count keeps rising past 2, so any fix that
        // arrives before removal takes effect does nothing.
        if (counterLocationUpdated == 2) {
            if (timer != null) {
                timer.cancel();
            }
            locationManager.removeUpdates(this);
            setLatitude(location.getLatitude() + "");
            setLongitude(location.getLongitude() + "");
            // Posted through the handler, so updateLatLng runs on the thread that constructed this
            // object.
            handlerLocation.post(runnableLocation);

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public void getCurrentLocation() {
        // With GPS off, it shows an alert, calls back at once with the coordinates already stored,
        // and stops any earlier listening.
        if (!UsefulMethods.isGPSEnabled(activity)) {
            UsefulMethods.displayAlert("", "Location services are off. Please enable location services.", "OK", activity);
            updateUI.updateLatLng();
            counterLocationUpdated = 5;
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            return;
        }
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        counterLocationUpdated = 5;
        if (locationManager != null) {
            counterLocationUpdated = 0;
            startTimer();
            Criteria criteria = new Criteria();
            List<String> list = locationManager.getProviders(true);
            // Registers with every enabled provider for updates at least 400 ms and 1 metre apart.
            // All providers share this listener, so fixes from any of them count toward the same
            // second fix.
            for (int i = list.size() - 1; i >= 0; i--) {
                locationManager.requestLocationUpdates(list.get(i), 400, 1.0f, (LocationListener) this);
            }
        }
    }

    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // On timeout, it stops updates, marks the request finished and reports whatever
                // coordinates are stored.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (locationManager != null) {
                            locationManager.removeUpdates(MyLocation.this);
                        }
                        timer.cancel();
                        counterLocationUpdated = 5;
                        handlerLocation.post(runnableLocation);
                    }
                });
            }
        };
        // First fires after 60 seconds; the task cancels the timer on that run, so the repeat
        // never occurs.
        timer.schedule(timerTask, 60000, 60000);
    }

    public void setLocationRunnables() {
        runnableLocation = new Runnable() {
           @Override
            public void run() {
                if (MyLocation.this == null) {
                    Toast.makeText(activity, "Current location not found.", Toast.LENGTH_LONG).show();
                }
                updateUI.updateLatLng();
            }
        };
    }

    /**
     * Spherical law of cosines. The central angle in degrees times 60 gives nautical miles, and
     * 1.1515 converts that to statute miles. "K" converts to kilometres, "N" to nautical miles,
     * and any other unit stays in miles. The result is formatted to two decimals, e.g. "12.35".
     */
    public static String calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Clamped to [-1, 1] because rounding can push the cosine just past 1 for identical
        // points, where acos would return NaN.
        dist = rad2deg(Math.acos(Math.min(1.0, Math.max(-1.0, dist))));
        dist = dist * 60 * 1.1515;
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("N")) {
            dist = dist * 0.8684;
        }
        NumberFormat formatter = new DecimalFormat("0.00");
        return formatter.format(dist);
    }

    //    This function converts decimal degrees to radians
    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    //    This function converts radians to decimal degrees
    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

}
