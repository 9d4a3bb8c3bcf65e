/*
 * Stand-in for Google Places' com.google.android.libraries.places.widget.listener.PlaceSelectionListener
 * (Google Play services and the Places service are not available to this build).
 */
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
