/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (Google Play services are not
 * available to this build): a camera move, made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;

    private final LatLngBounds bounds;

    private final float zoom;

    private final float zoomBy;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom, float zoomBy) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    // The camera after this update, from the camera before it. Fitting bounds centres on them and
    // keeps the zoom, as there is no map view to measure.
    CameraPosition applyTo(CameraPosition from) {
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), from.zoom, 0, 0);
        }
        if (target != null) {
            return new CameraPosition(target, zoom, 0, 0);
        }
        // The zoom is not clamped here, so repeated zoomOut can go below the zoom level where
        // Google's map would stop.
        return new CameraPosition(from.target, from.zoom + zoomBy, 0, 0);
    }
}
