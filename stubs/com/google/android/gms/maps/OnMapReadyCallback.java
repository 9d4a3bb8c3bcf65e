/*
 * Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (Google Play services are
 * not available to this build).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
