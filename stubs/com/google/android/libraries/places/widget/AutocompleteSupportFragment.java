/*
 * Stand-in for Google Places' com.google.android.libraries.places.widget.AutocompleteSupportFragment
 * (Google Play services and the Places service are not available to this build): a search field
 * (layout places_autocomplete_fragment). When the search key or the search button is pressed, the
 * typed text is looked up with Google's Geocoding web service (through AppUrls.serviceUrl, so the
 * service stand-in answers where one is set), and the first match is reported as a Place with its
 * position; no match or a failed request reports an error Status.
 */
package com.google.android.libraries.places.widget;

import android.os.AsyncTask;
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
import com.lansara.hercmobileapp.common.AppUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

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
                // Any editor action, not only search, starts a lookup, while Google's field
                // instead opens its suggestion screen when tapped.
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
        final String text = input.getText().toString().trim();
        if (listener == null || text.isEmpty()) {
            return;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... none) {
                try {
                    return lookUp(text);
                } catch (IOException | JSONException e) {
                    return new com.google.android.gms.common.api.Status(7, e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(Object found) {
                if (found instanceof Place) {
                    listener.onPlaceSelected((Place) found);
                } else {
                    listener.onError((com.google.android.gms.common.api.Status) found);
                }
            }
        }.execute();
    }

    private static Object lookUp(String text) throws IOException, JSONException {
        URL url = new URL(AppUrls.serviceUrl("https://maps.googleapis.com/maps/api/geocode/json?address="
                + URLEncoder.encode(text, "UTF-8")));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        JSONObject reply = new JSONObject(body.toString("UTF-8"));
        if (reply.getJSONArray("results").length() == 0) {
            return new Status(13, "No place found for " + text);
        }
        JSONObject location = reply.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
        // The name is the text as typed, while a Place from Google's widget carries the name of
        // the place that was found.
        return Place.builder().setName(text).setLatLng(new LatLng(location.getDouble("lat"), location.getDouble("lng"))).build();
    }
}
