/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (Google Play services are not
 * available to this build): an immutable latitude/longitude pair in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;

    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; Google's clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
