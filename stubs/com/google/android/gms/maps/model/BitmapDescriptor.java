/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Google Play services
 * are not available to this build): a marker image, either a drawable resource or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int resourceId;

    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
