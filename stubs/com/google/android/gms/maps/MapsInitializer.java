/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (Google Play services are not
 * available to this build): there is nothing to load, so it always reports success (0).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
