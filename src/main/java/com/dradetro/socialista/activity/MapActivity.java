/*
 * Opens a map for one point from the starting intent and marks it. onCreate reads the coordinates
 * and title into fields, then asks the layout's map fragment for its map. onMapReady, called later
 * with that map, places the marker and moves the camera there. Missing coordinates fall back to 0,
 * giving latitude 0, longitude 0.
 */
package com.dradetro.socialista.activity;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.R;

/**
 * Shows a location shared in the chat: a map centred on the "latitude" and "longitude" extras with
 * a marker there, titled with the optional "name" extra.
 */
public class MapActivity extends FabricActivity implements OnMapReadyCallback {
    /**
     * Set in onCreate before getMapAsync, so it is ready when onMapReady runs.
     */
    private LatLng location;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        location = new LatLng(getIntent().getDoubleExtra("latitude", 0),
                getIntent().getDoubleExtra("longitude", 0));
        // Optional; null when the extra is absent.
        name = getIntent().getStringExtra("name");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(location).title(name));
        // moveCamera jumps straight to the point with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }
}
