/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (Google Play services are
 * not available to this build).
 */
package com.google.android.gms.maps.model;

/**
 * Keeps only position, icon and title; the library's MarkerOptions also has snippet, anchor, alpha
 * and more.
 */
public final class MarkerOptions {

    private LatLng position;

    private BitmapDescriptor icon;

    private String title;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions title(String text) {
        title = text;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
