/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Google Play services are not
 * available to this build): draws nothing, but keeps the markers and the camera it is given, and
 * the marker click listener, which clickMarker (not in Google's class) fires as a tap would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

    private OnMarkerClickListener onMarkerClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, while Google's map animates there over time and reaches the new camera
        // only when the animation ends.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    // The markers now on the map, in the order they were added (not in Google's class).
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    // Taps a marker: the listener gets it, as on a device (not in Google's class).
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
