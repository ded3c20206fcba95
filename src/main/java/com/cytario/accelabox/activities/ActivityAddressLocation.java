/*
 * Shows one address as a marker on an embedded map, and offers a menu action that passes the same
 * location to the external Google Maps app. The address comes from the static
 * Common.passingAddress, which onCreate reads. The map fragment's getMapAsync callback later calls
 * onMapReady, which stores the GoogleMap and runs displayData to place the marker and center the
 * camera. displayData therefore needs both address and mMap to be set before it runs.
 */
package com.cytario.accelabox.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.cytario.accela.datastructures.Address;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class ActivityAddressLocation extends MyAppCompatActivity implements OnMapReadyCallback, ActivityInterface {

    Address address;
    CustomFonts customFontsObject;
    SupportMapFragment mapFragment;
    private GoogleMap mMap;
    LatLngBounds.Builder builder = null;
    /**
     * Markers placed by the most recent displayData call. displayData replaces the list on each
     * call, so here it holds at most one marker.
     */
    private ArrayList<Marker> markerList = new ArrayList<Marker>();
    final CameraPosition[] mPreviousCameraPosition = {null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_location);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        initializeActivityReferences();
        address = Common.passingAddress;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_direction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home and the direction item are tested separately, and the method returns true for every
        // item, so no item falls through to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        // noinspection SimplifiableIfStatement
        if (id == R.id.menuItemDirection) {
            try {
                // Builds a URI of the form geo:lat,lng?q=<encoded address>. For example, 40.1,
                // -3.5 and "1 Main St" give geo:40.1,-3.5?q=1%20Main%20St. Because the class name
                // is fixed to the Maps activity, startActivity throws if that app is absent, and
                // the catch below absorbs the exception.
                Uri gmmIntentUri = Uri.parse("geo:" + address.getLatlng().latitude + "," + address.getLatlng().longitude + "?q=" + Uri.encode(address.getFormattedAddress()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(mapIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public void initializeActivityReferences() {
        // onMapReady comes later through the main looper, after onCreate has set the address.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void displayData() {

        try {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            markerList = new ArrayList<Marker>();
            LatLng latLng = address.getLatlng();
            String snippetValue = address.getFormattedAddress();
            // A marker is added unless both latitude and longitude equal -1.0; if either
            // coordinate differs, the point is shown.
            if (latLng.latitude != -1.0 || latLng.longitude != -1.0) {
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(snippetValue));
                marker.setTag(address);
                markerList.add(marker);
            }
        } catch (Exception e) {
        }

        builder = new LatLngBounds.Builder();
        for (Marker m : markerList) {
            builder.include(m.getPosition());
        }

        // The camera moves only when exactly one marker exists. With no marker (address skipped
        // above, or an exception in the try block) the map keeps its default view.
        if (markerList.size() == 1) {

            // Jumps straight to zoom 17 on the marker, then animates out to zoom 15 over 2000 ms.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerList.get(0).getPosition(), 17));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        // Back is routed to onBackPressed, and other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        displayData();
    }
}
