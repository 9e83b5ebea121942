package com.dradetro.socialista.connection;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.dradetro.socialista.constant_data.Utils;

/**
 * The device's current position. Creating one takes the best last known fix of the enabled GPS
 * and network providers and asks them for updates (on the calling thread's looper). Without
 * location permission or a fix, latitude and longitude are 0.0.
 */
public class GPSTracker extends Service implements LocationListener {

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_FOR_UPDATE = 10;
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 5;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
        this.locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        if (locationManager == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Utils.isLogRead("Permission Access", "Permission Access: No");
            return;
        }
        for (String provider : PROVIDERS) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getAccuracy() < location.getAccuracy())) {
                    location = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Utils.isLogRead("GPSTracker", provider + ": " + e.getMessage());
            }
        }
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
