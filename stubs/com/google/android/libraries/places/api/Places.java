/*
 * Stand-in for Google Places' com.google.android.libraries.places.api.Places (Google Play services
 * and the Places service are not available to this build): remembers that it was initialized.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
