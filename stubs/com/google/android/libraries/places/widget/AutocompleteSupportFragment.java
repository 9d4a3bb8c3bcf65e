/*
 * Stand-in for Google Places' com.google.android.libraries.places.widget.AutocompleteSupportFragment
 * (Google Play services and the Places service are not available to this build): a search field
 * (layout places_autocomplete_fragment). The typed text is looked up with the platform Geocoder when
 * the search key or the search button is pressed, and the first match is reported as a Place with its
 * position; no match reports an error Status.
 */
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.lansara.hercmobileapp.R;

import java.io.IOException;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private EditText input;

    private CharSequence hint;

    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.places_autocomplete_fragment, container, false);
        input = (EditText) view.findViewById(R.id.places_autocomplete_search_input);
        input.setHint(hint);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                findPlace();
                return true;
            }
        });
        view.findViewById(R.id.places_autocomplete_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPlace();
            }
        });
        return view;
    }

    // Country and fields narrow Google's suggestions; the Geocoder takes neither.
    public AutocompleteSupportFragment setCountry(String country) {
        return this;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        return this;
    }

    public AutocompleteSupportFragment setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) {
            input.setHint(hint);
        }
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void findPlace() {
        String text = input.getText().toString().trim();
        if (listener == null || text.isEmpty()) {
            return;
        }
        List<Address> found = null;
        try {
            found = new Geocoder(requireContext()).getFromLocationName(text, 1);
        } catch (IOException e) {
            listener.onError(new Status(7, e.getMessage()));
            return;
        }
        if (found == null || found.isEmpty()) {
            listener.onError(new Status(13, "No place found for " + text));
            return;
        }
        Address address = found.get(0);
        listener.onPlaceSelected(Place.builder().setName(text).setLatLng(new LatLng(address.getLatitude(), address.getLongitude())).build());
    }
}
