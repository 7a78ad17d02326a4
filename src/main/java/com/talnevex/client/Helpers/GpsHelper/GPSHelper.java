/*
 * Wraps Android's LocationManager: it registers this object for location updates and forwards each
 * usable fix to a single listener set by the caller. The start methods choose providers and
 * thresholds. stopListen unregisters and zeroes the static Lat/Lng, and changeGPSProvider
 * re-registers with one provider. The LocationManager reference is static, so all instances share
 * the one most recently fetched by a start method or by isGpsOpened.
 */
package com.talnevex.client.Helpers.GpsHelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class GPSHelper implements LocationListener {

    private static final String TAG = "GPSHelper";
    /**
     * Minimum time in milliseconds between updates, passed to requestLocationUpdates. Requests to
     * the network provider use it too.
     */
    private static final int GPS_LOCATION_INTERVAL = 250;
    /**
     * Minimum movement in metres, used by the two-argument startGpsListen and by the GPS branch of
     * changeGPSProvider. The other registrations pass 1 metre.
     */
    public static final float GPS_LOCATION_DISTANCE = 25;
    private static final float NETWORK_LOCATION_DISTANCE = 1;
    private static final int NETWORK_LOCATION_INTERVAL = 250;
    private static LocationManager mLocationManager = null;
    public Context context;
    public static double Lat = 0.0, Lng = 0.0;
    /**
     * Must be set before updates arrive, because onLocationChanged calls it without a null check.
     */
    private OnLocationChangedListner onLocationChanged;

    public interface OnLocationChangedListner {
        void OnLocationChanged(Location location);
    }

    public void setOnLocationChangedListener( OnLocationChangedListner OnlocationChangedListner) {
        onLocationChanged = OnlocationChangedListner;
    }

    public GPSHelper(Context _context) {
        this.context = _context;

    }

    public void startGpsListen() {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(context.LOCATION_SERVICE);
        // Below API 23, permissions are granted at install, so the runtime check is skipped.
        // Otherwise either fine or coarse permission is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            context.checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // register with every enabled provider
            try {
                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Both registrations use this same listener, so fixes from the GPS and network
                    // providers can arrive interleaved.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_LOCATION_INTERVAL, NETWORK_LOCATION_DISTANCE, this);
                }
                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, NETWORK_LOCATION_INTERVAL, NETWORK_LOCATION_DISTANCE, this);
                }
            } catch (Exception ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            }

        }
    }

    public boolean isGpsOpened() {
        boolean res = false;

        try {
            mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(context.LOCATION_SERVICE);
            // Either provider being enabled counts. Any exception, including a failure to get the
            // service, yields false.
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                res = true;
            }
        } catch (Exception ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        }
        return res;
    }

    public void stopListen() {
        // The coordinates are cleared even when the permission check below fails.
        Lat = 0;
        Lng = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            context.checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mLocationManager != null) {
                // Removes every registration of this listener across all providers, so it undoes
                // either start method.
                mLocationManager.removeUpdates(this);
                Log.v("stopGps", "success");
            }
        }

    }

    public void startGpsListen(Context _context, String GpsProvider) {

        this.context = _context;

        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(context.LOCATION_SERVICE);
        // Without fine or coarse permission on API 23+, nothing is registered and no error is
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            context.checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission granted, nothing to register
        } else
            try {
                // This checks whether GPS is enabled but registers the provider the caller named.
                // When GPS is off, the network provider is used whatever the argument was.
                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mLocationManager.requestLocationUpdates(GpsProvider, GPS_LOCATION_INTERVAL, GPS_LOCATION_DISTANCE, this);
                    Log.i(TAG, "GPS choosed");
                } else {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPS_LOCATION_INTERVAL, GPS_LOCATION_DISTANCE, this);
                    Log.i(TAG, "Network choosed");
                }
            } catch (Exception ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            }

    }

    public void changeGPSProvider() {
        // Stopping first keeps the earlier registrations from piling up with the new one. It also
        // zeroes Lat/Lng.
        stopListen();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            context.checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The network provider is preferred whenever it is enabled, and GPS is used only when
            // network is off. mLocationManager must already be set, and nothing here is caught, so
            // exceptions reach the caller.
            if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_LOCATION_INTERVAL, GPS_LOCATION_DISTANCE, this);
            } else {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPS_LOCATION_INTERVAL, NETWORK_LOCATION_DISTANCE, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e(TAG, "onLocationChanged: " + location);

        // A fix whose latitude or longitude is exactly 0.0 is dropped and never reaches the
        // listener.
        if (location.getLatitude() == 0 || location.getLongitude() == 0)
            return;
        onLocationChanged.OnLocationChanged(location);

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Provider and status changes are only logged; registrations stay as they were.
        Log.e(TAG, "onProviderDisabled: " + provider);

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e(TAG, "onProviderEnabled: " + provider);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e(TAG, "onStatusChanged: " + provider);

    }
}
