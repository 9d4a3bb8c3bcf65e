/*
 * Asks the platform location manager which of the GPS and network providers are on, registers this
 * object for updates from them and returns the latest fix the manager already has. The network
 * provider is tried first, and GPS only when that yields nothing. lastLocation is a field, so a
 * call can also return a fix left by an earlier call. Registered updates only log in
 * onLocationChanged and never change lastLocation, so callers must call a find method again to get
 * a newer fix. stopUpdates undoes the registrations.
 */
package com.lansara.hercmobileapp.locations.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.lansara.hercmobileapp.util.AppLogger;

/**
 * Looks up the device position from the network provider first, then GPS, and keeps listening for
 * updates until stopUpdates.
 */
public class LocationFinder implements LocationListener {

    /**
     * Used for the location service, the settings dialog and starting the settings screen, so it
     * must be an activity for the dialog to show.
     */
    private Context context;

    // Declaring a Location Manager
    private LocationManager locationManager;

    private Location lastLocation;
    /**
     * started turns true once a find call registers for updates, and nothing resets it, not even
     * stopUpdates.
     */
    private boolean gpsEnabled = false, networkEnabled = false, started = false;

    public LocationFinder(final Context context) {
        this.context = context;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Returns null when no fix is known. When both providers are off, it shows the settings dialog
     * and returns whatever an earlier call left in lastLocation. Any exception, such as the
     * security error raised without location permission, is caught and printed, and the current
     * lastLocation is returned.
     */
    @SuppressLint("MissingPermission")
    public Location findLocation() {
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // Getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) {
                showGpsDisabledDialog();
            } else {
                started = true;
                // Updates at most every 30 minutes or 100 metres
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1800000L,
                            100.0F,
                            this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {
                            double lat = lastLocation.getLatitude();
                            double lng = lastLocation.getLongitude();
                        }
                    }
                }

                // Fall back to GPS when no location is known yet
                if (gpsEnabled && lastLocation == null) {
                    // When the network provider is off, lastLocation may still hold a fix from an
                    // earlier call, and that skips this GPS branch.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1800000L,
                            100.0F,
                            this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (lastLocation != null) {
                            double lat = lastLocation.getLatitude();
                            double lng = lastLocation.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.debug("wow ", "coords "+ lastLocation);
        return lastLocation;
    }
    // Looks up the location only when both GPS and network providers are enabled,
    // without prompting the user otherwise
    @SuppressLint("MissingPermission")
    public Location findCachedLocation() {
        // Unlike findLocation, when either provider is off nothing is registered, and the fix from
        // an earlier call, or null, is returned.
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // Getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled && networkEnabled) {
                started = true;
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1800000L,
                            100.0F,
                            this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {
                            double lat = lastLocation.getLatitude();
                            double lng = lastLocation.getLongitude();
                        }
                    }
                }

                // Fall back to GPS when no location is known yet
                if (gpsEnabled && lastLocation == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1800000L,
                            100.0F,
                            this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (lastLocation != null) {
                            double lat = lastLocation.getLatitude();
                            double lng = lastLocation.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastLocation;
    }

    /**
     * Stops the updates that findLocation or findCachedLocation asked for; a screen calls it when it
     * goes.
     */
    public void stopUpdates() {
        // removeUpdates removes this listener from every provider it was registered with; the null
        // check covers a call made before any find method ran.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Function to show settings alert dialog
     * */
    public void showGpsDisabledDialog() {
        // Alert Dialog Builder Class
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("Alert");

        // Setting Dialog Message
        alertDialog
                .setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings screen; no result comes back, so a
                        // find method has to be called again after the user returns.
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only logs; the new fix is not stored.
        AppLogger.debug("wow ", "Location changed");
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
}
