/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Google Play services are not
 * available to this build): a marker on the map, keeping the options it was added with.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setIcon(BitmapDescriptor icon) {
        // Alters the options passed to addMarker; Google's leaves those unchanged.
        options.icon(icon);
    }
}
