/*
 * Supplies a single device location to callers that build it with a Context. getLocation first
 * requires the GPS provider to be enabled and at least one location permission, then briefly
 * registers itself as a listener. It then picks the most accurate last-known fix among all enabled
 * providers. The location field is shared by that scan and onLocationChanged, and it keeps its
 * value between calls.
 */
package com.dradetro.socialista.connection;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.dradetro.socialista.constant_data.Utils;

import java.util.List;

public class AppLocationService extends Service implements LocationListener {

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_FOR_UPDATE = 10;
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 5;
    /**
     * Only the GPS provider's enabled state gates getLocation and receives the update request, but
     * the last-known scan reads every enabled provider.
     */
    private static final String PROVIDER = LocationManager.GPS_PROVIDER;

    private Context mContext;
    private LocationManager locationManager;
    /**
     * Best fix so far, written both by onLocationChanged and by the scan in getLocation and never
     * reset, so a later call competes against earlier results.
     */
    private Location location;

    /**
     * Instances are created directly with a Context rather than started by the system, and that
     * Context supplies both the LocationManager and the permission checks.
     */
    public AppLocationService(Context context) {
        this.mContext = context;

        this.locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

    }

    public boolean isLocationServiceEnable(){
        return locationManager.isProviderEnabled(PROVIDER);
    }

    public Location getLocation() {

        if (this.locationManager.isProviderEnabled(PROVIDER)) {
            // Either fine or coarse permission is enough; only when both are denied does it log
            // and return null.
            if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utils.isLogRead("Permission Access","Permission Access: No");
                return null;
            }
            // While registered, this listener can write new fixes into location through
            // onLocationChanged, at most every 5000 ms and 10 m.
            this.locationManager.requestLocationUpdates(PROVIDER, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);

            if (this.locationManager != null) {
                List<String> providers = this.locationManager.getProviders(true);
                for (String provider : providers) {

                    Location l = this.locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    // getAccuracy is a radius in metres, so smaller wins: with a held 20 m fix,
                    // network at 50 m and GPS at 8 m, the loop keeps the GPS fix.
                    if (location == null
                            || l.getAccuracy() < location.getAccuracy()) {
                        location = l;
                    }
                }
                // Unregisters the listener requested above before returning the best fix.
                this.locationManager.removeUpdates(this);
                return location;
            }
        }
        // Reached when the GPS provider is disabled.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
