/*
 * Shows branches on a Google map as numbered markers, with a card for the tapped branch that opens
 * its detail screen. When the map is ready, the fragment either draws a list already held in
 * LocationStore (when its arguments set STATE) or marks the device location and reverse-geocodes
 * it. The geocode callback pulls out a postal code and posts it to the nearby-branch service. The
 * branch callback then parses the branches, draws them and saves them back to LocationStore.
 * Picking a place in the autocomplete search starts the same geocode chain from that place's
 * coordinates. Each marker's title holds its index into displayedBranches, which links a marker
 * tap to the selected branch.
 */
package com.lansara.hercmobileapp.locations.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.locations.service.LocationFinder;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsMapFragment extends LocationBaseFragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, PlaceSelectionListener {
    /**
     * Found in the child fragment manager in onCreateView and removed again in onDestroyView;
     * showSearchBar reads its view, so it needs onCreateView to have run first.
     */
    AutocompleteSupportFragment placeAutocompleteFragment;
    private String tag = LocationsMapFragment.class.getSimpleName();
    private GoogleMap map = null;
    private Location currentLocation = null;
    private MapView mapView = null;
    private View rootView = null;
    /**
     * When false, onCreateView does not ask the MapView for its map, so onMapReady does not run
     * again. showBranchMarkers sets it false once markers are drawn.
     */
    private boolean shouldCenterMap = true;
    /**
     * Built in onCreate. geocodeCallback sends its result on to branchListCallback, which forms
     * one chain from coordinates to drawn markers.
     */
    private StringCallback geocodeCallback = null;
    private StringCallback branchListCallback = null;
    /**
     * Kept in the same order as displayedBranches, so a marker's index in this list matches the
     * number in its title.
     */
    private ArrayList<Marker> markers = null;
    /**
     * Holds the result of the latest parseBranchResponse call; that method replaces it with a new
     * list at the start of each call.
     */
    private ArrayList<BranchInfo> nearbyBranches = null;
    /**
     * The list the markers and the selected card index into. It may point at nearbyBranches or at
     * a list held by branchStore.
     */
    private ArrayList<BranchInfo> displayedBranches = null;
    /**
     * The card for the selected branch. Callers remove the old card from mapLayout before
     * showSelectedBranchCard adds a new one.
     */
    private LinearLayout branchItemView = null;
    private RelativeLayout mapLayout;
    private RelativeLayout searchMainLayout;
    private LocationFinder locationTracker = null;
    /**
     * Gates the device-location centering in centerOnCurrentLocation. A zero-result response or
     * drawn markers clear it.
     */
    private boolean shouldAutoLocate = true;
    private boolean searchVisible = false;
    /**
     * Zero-based position in displayedBranches; the number shown to the user is one higher.
     */
    private int selectedIndex;
    private BranchInfo selectedBranch = null;
    /**
     * Postal code of the selected branch, passed to the detail screen.
     */
    private String zipCode = null;
    private UserSession userSession = null;
    private LinearLayout searchContainer = null;
    private DialogHelper alertHelper = new DialogHelper();
    /**
     * Shared LocationStore instance that holds the user's coordinates and the branch lists between
     * screens.
     */
    private LocationStore branchStore = null;

    // Shows the branches of a chosen list when opened with "STATE", otherwise centers on the device location
    // and looks up the branches near it.
    private void centerOnCurrentLocation() {
        // Both missing arguments and a false STATE flag take the device-location path.
        if (getArguments() == null || !getArguments().getBoolean("STATE")) {
            // When permission is missing, the check requests it and returns false;
            // onRequestPermissionsResult calls this method again once the permission is granted.
            if (checkLocationPermission()) {
                this.currentLocation = this.locationTracker.findLocation();
                // All three must hold. If there is no fix, the tracker has not started, or
                // auto-locate was cleared, nothing is drawn and no lookup is made.
                if (this.currentLocation != null && this.locationTracker.isStarted() && this.shouldAutoLocate) {
                    LatLng userLocation = new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
                    // Stored so that distances, the my-location button and the detail intent can
                    // use the user's coordinates later.
                    this.branchStore.setLocation(userLocation);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(userLocation);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_curr_circle));
                    this.map.addMarker(markerOptions);
                    this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 10.0f));
                    // Starts the asynchronous chain that ends in branchListCallback drawing the
                    // nearby branches.
                    geocodeLocation(userLocation);
                }
            }
        } else {
            loadBranchesForState();
        }
    }

    /**
     * Builds a vertical column of zoom-in, zoom-out and my-location image buttons and pins it to
     * the top-left of mapLayout with 10-pixel margins.
     */
    private void setupMapButtons() {
        LinearLayout mapButtons = new LinearLayout(getActivity());
        mapButtons.setOrientation(LinearLayout.VERTICAL);
        ImageView zoomIn = new ImageView(getActivity());
        zoomIn.setImageResource(R.drawable.location_plus);
        ImageView zoomOut = new ImageView(getActivity());
        zoomOut.setImageResource(R.drawable.location_minus);
        ImageView myLocation = new ImageView(getActivity());
        myLocation.setImageResource(R.drawable.location_current);
        mapButtons.addView(zoomIn);
        mapButtons.addView(zoomOut);
        mapButtons.addView(myLocation);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnParams.setMargins(10, 10, 0, 0);
        mapButtons.setLayoutParams(btnParams);
        this.mapLayout.addView(mapButtons);
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is null until onMapReady runs, so a tap before then does nothing.
                if (LocationsMapFragment.this.map != null) {
                    LocationsMapFragment.this.map.animateCamera(CameraUpdateFactory.zoomIn());
                }
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LocationsMapFragment.this.map != null) {
                    LocationsMapFragment.this.map.animateCamera(CameraUpdateFactory.zoomOut());
                }
            }
        });
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the coordinates stored in branchStore, not a fresh fix; with none stored,
                // the tap does nothing.
                LatLng currentLocation = LocationsMapFragment.this.branchStore.getLocation();
                if (currentLocation != null) {
                    // The open-locations list is the one branchListCallback stores after a
                    // successful nearby search.
                    LocationsMapFragment.this.displayedBranches = LocationsMapFragment.this.branchStore.getOpenLocations();
                    // With no branches, this only marks the user and zooms to level 10, the same
                    // view as the first centering.
                    if (LocationsMapFragment.this.displayedBranches == null || LocationsMapFragment.this.displayedBranches.isEmpty()) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(currentLocation);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_curr_circle));
                        LocationsMapFragment.this.map.addMarker(markerOptions);
                        LocationsMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 10.0f));
                        return;
                    }
                    // Otherwise it redraws the numbered markers and fits the camera around them.
                    LocationsMapFragment.this.showBranchMarkers();
                }
            }
        });
    }

    private void geocodeLocation(LatLng location) {
        // Sends a reverse-geocode request for the coordinates to the Google Geocoding web service,
        // with the output of DialogHelper.decodeKey as the key parameter. The loader delivers the
        // response asynchronously to geocodeCallback.
        new HertzServiceLoader(null, "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.latitude + "," + location.longitude + "&key=" + DialogHelper.decodeKey("QUl6YVN5QmFFaDBGckVQcU5TaHFBVU5aaHlZLXJzMlJpSjhDblBr"), geocodeCallback, getActivity());
    }

    /**
     * Returns the long_name of the first address component whose first type is postal_code, or
     * null if none matches. For example, a component with types ["postal_code"] and long_name
     * "60601" gives "60601", while ["postal_code_suffix"] is skipped.
     */
    public String extractPostalCode(String geocode_response) {
        String postalCode = null;
        try {
            JSONArray geocodeResults = new JSONObject(geocode_response).getJSONArray("results");
            int i = 0;
            if (geocodeResults.length() > 0) {
                while (i < geocodeResults.length()) {
                    JSONArray addrComponents = geocodeResults.getJSONObject(i).getJSONArray("address_components");
                    int j = 0;
                    while (true) {
                        if (j < addrComponents.length()) {
                            JSONObject component = addrComponents.getJSONObject(j);
                            JSONArray types = component.getJSONArray("types");
                            // Once a code is found, each later component and each later result
                            // stops at once, so the first match in result order wins.
                            if (postalCode != null) {
                                break;
                            }
                            // Only the first entry of the types array is compared.
                            if (component.getJSONArray("types").get(0).equals("postal_code")) {
                                postalCode = component.getString("long_name");
                            }
                            j++;
                        } else {
                            break;
                        }
                    }
                    i++;
                }
            } else {
                JSONArray addrComponents = geocodeResults.getJSONObject(0).getJSONArray("address_components");
                for (int i2 = 0; i2 < addrComponents.length(); i2++) {
                    JSONObject component = addrComponents.getJSONObject(i2);
                    JSONArray types2 = component.getJSONArray("types");
                    if (component.getJSONArray("types").get(0).equals("postal_code")) {
                        postalCode = component.getString("long_name");
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error is only logged; the method still returns whatever code was found
            // before the error.
            e.printStackTrace();
        }
        return postalCode;
    }

    // "701" and "700" are the loader's server-down and connection-error results.
    public void parseBranchResponse(String branch_response) {
        // Replaced first, so after an error code or zero results the callback sees an empty list.
        // After a parse failure it sees only the records read before the failure.
        this.nearbyBranches = new ArrayList<>();
        try {
            if (branch_response == "701" || branch_response.equals("701")) {
                this.alertHelper.showErrorDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
            } else if (branch_response == "700" || branch_response.equals("700")) {
                this.alertHelper.showErrorDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
            } else {
                JSONObject json = new JSONObject(branch_response);
                // The count is compared as the string "0". The early return leaves nearbyBranches
                // empty and stops further auto-locating.
                if (json.getString("totalresults").equals("0")) {
                    Toast.makeText(getActivity(), "No Acme Locations Found", 0).show();
                    this.shouldAutoLocate = false;
                    return;
                }
                JSONArray recordsArr = json.getJSONArray("records");
                // getString throws when a key is missing, and that ends the loop for this and all
                // later records.
                for (int i = 0; i < recordsArr.length(); i++) {
                    BranchInfo branch = new BranchInfo();
                    JSONObject record = recordsArr.getJSONObject(i);
                    branch.setZipCode(record.getString("ZIP_CODE"));
                    branch.setBranchCode(record.getString("BRANCH_CODE"));
                    branch.setBranchName(record.getString("BRANCH_NAME"));
                    branch.setCity(record.getString("CITY"));
                    branch.setState(record.getString("STATE"));
                    branch.setAddress1(record.getString("ADRESS1"));
                    branch.setAddress2(record.getString("ADRESS2"));
                    branch.setState(record.getString("STATE"));
                    // The thumbnail is the only optional field; its path is appended to the branch
                    // service host.
                    if (record.has("BRANCH_IMG_URL_THUMBNAIL")) {
                        branch.setImageUrl("https://branch-service.example" + record.getString("BRANCH_IMG_URL_THUMBNAIL"));
                    }
                    branch.setDescription(record.getString("BRANCH_DESCRIPTION"));
                    // Coordinates arrive as strings. Double.valueOf throws NumberFormatException
                    // on a non-numeric value, which ends parsing the same way a JSONException does.
                    branch.setLatitude(Double.valueOf(record.getString("LATITUDE")));
                    branch.setLongitude(Double.valueOf(record.getString("LONGITUDE")));
                    // Appends to the list the branch already owns rather than replacing it.
                    parseCategories(record.getJSONArray("CATEGORIES"), branch.getCategories());
                    this.nearbyBranches.add(branch);
                }
            }
        } catch (JSONException se) {
            se.printStackTrace();
        } catch (NumberFormatException se) {
            se.printStackTrace();
        }
    }

    /**
     * Shows the search layouts and hides the autocomplete widget's own search button. It needs the
     * view built in onCreateView.
     */
    public void showSearchBar() {
        this.searchMainLayout.setVisibility(View.VISIBLE);
        this.searchContainer.setVisibility(View.VISIBLE);
        this.placeAutocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_button).setVisibility(View.GONE);
        this.searchVisible = true;
    }

    public void showSelectedBranchCard() {
        // A fresh card is inflated on each call; onMarkerClick removes the previous one before
        // calling.
        this.branchItemView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_location_list, null);
        HertzVitesseMediumTextView locationHeaderTxtView = (HertzVitesseMediumTextView) this.branchItemView.findViewById(R.id.city_name);
        HertzGothamNarrowBookTxtView distanceTxtView = (HertzGothamNarrowBookTxtView) this.branchItemView.findViewById(R.id.miles);
        HertzGothamNarrowBookTxtView addrTxtView = (HertzGothamNarrowBookTxtView) this.branchItemView.findViewById(R.id.address);
        HertzGothamNarrowBookTxtView splTxtView = (HertzGothamNarrowBookTxtView) this.branchItemView.findViewById(R.id.specialities);
        splTxtView.setTypeface(splTxtView.getTypeface(), Typeface.ITALIC);
        ImageView locationThumb = (ImageView) this.branchItemView.findViewById(R.id.store_image);
        ImageView orderMarker = (ImageView) this.branchItemView.findViewById(R.id.store_image_number);
        new PhotoImageLoader(this.photoBookHelper, this.listener, ((HercBaseActivity) getActivity()).thumbnailSize, ((HercBaseActivity) getActivity()).thumbnailSize);
        if (this.selectedBranch.getImageUrl() != null) {
            Picasso.with(getActivity()).setIndicatorsEnabled(false);
            RequestCreator rc = Picasso.with(getActivity()).load(this.selectedBranch.getImageUrl());
            rc.fit();
            rc.centerCrop();
            rc.placeholder(R.drawable.placeholder_thumb_image);
            rc.into(locationThumb);
        } else {
            locationThumb.setImageResource(R.drawable.placeholder_thumb_image);
        }
        // The badge uses selectedIndex + 1, so it shows the same number as the branch's marker.
        orderMarker.setImageBitmap(createMarkerBitmap(R.drawable.location_thumb_circle, String.valueOf(this.selectedIndex + 1), "BY_TWICE"));
        StringBuilder sb = new StringBuilder();
        sb.append(this.selectedBranch.getCity());
        sb.append(", ");
        sb.append(this.selectedBranch.getState());
        locationHeaderTxtView.setText(sb.toString());
        // Stays "NA" when no user location is stored; otherwise the text is the distanceInMiles
        // result plus " mi".
        String distance = "NA";
        if (this.branchStore.getLocation() != null) {
            LatLng userLocation = this.branchStore.getLocation();
            LatLng storeLocation = new LatLng(this.selectedBranch.getLatitude(), this.selectedBranch.getLongitude());
            AppLogger.debug("LogMine", String.valueOf(this.selectedBranch.getLatitude()));
            StringBuilder sb2 = new StringBuilder();
            sb2.append(distanceInMiles(userLocation, storeLocation));
            sb2.append(" mi");
            distance = sb2.toString();
        }
        distanceTxtView.setText(distance);
        addrTxtView.setText(this.selectedBranch.getAddress1());
        String cats = "";
        // Joins the categories with a trailing comma, for example ["Aerial", "Tools"] becomes
        // "Aerial,Tools,". An empty list leaves the text empty.
        Iterator<String> it = this.selectedBranch.getCategories().iterator();
        while (it.hasNext()) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(cats);
            sb3.append(it.next());
            sb3.append(",");
            cats = sb3.toString();
        }
        splTxtView.setText(cats);
        // Pins the card to the bottom of the map layout, across its full width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.branchItemView.setLayoutParams(params);
        this.mapLayout.addView(this.branchItemView);
        this.branchItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View branchV) {
                // Opens the detail screen with the branch code, postal code, list position and
                // branch coordinates, and with the user's coordinates only when they are stored.
                Intent branchIntent = new Intent(LocationsMapFragment.this.getActivity(), LocationDetailActivity.class);
                branchIntent.putExtra("BRANCH_CODE", LocationsMapFragment.this.selectedBranch.getBranchCode());
                branchIntent.putExtra("ZIP_CODE", LocationsMapFragment.this.zipCode);
                branchIntent.putExtra("POSITION", LocationsMapFragment.this.selectedIndex);
                branchIntent.putExtra("CURRENT_STATE", AppSession.getEmailAddress());
                branchIntent.putExtra("LAT", LocationsMapFragment.this.selectedBranch.getLatitude());
                branchIntent.putExtra("LNG", LocationsMapFragment.this.selectedBranch.getLongitude());
                if (LocationsMapFragment.this.branchStore.getLocation() != null) {
                    branchIntent.putExtra("LATITUDE", LocationsMapFragment.this.branchStore.getLocation().latitude);
                    branchIntent.putExtra("LONGITUDE", LocationsMapFragment.this.branchStore.getLocation().longitude);
                }
                LocationsMapFragment.this.startActivity(branchIntent);
            }
        });
    }

    // Replaces the map markers with numbered markers for the displayed branches and fits the camera to them.
    public void showBranchMarkers() {
        // clear removes every marker, the user-location dot included, so that dot is added again
        // after the branch markers.
        this.map.clear();
        this.map.setOnMarkerClickListener(this);
        this.markers = new ArrayList<>();
        // Expects displayedBranches to be set. Branch i shows the label i + 1; for example, the
        // third branch shows "3" and has the title "2".
        for (int i = 0; i < this.displayedBranches.size(); i++) {
            double branchLat = this.displayedBranches.get(i).getLatitude();
            double branchLong = this.displayedBranches.get(i).getLongitude();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(branchLat, branchLong));
            StringBuilder sb = new StringBuilder();
            sb.append(i + 1);
            sb.append("");
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(R.drawable.location_circle_gray, sb.toString(), "BY_TRICE")));
            // The title holds the zero-based index that onMarkerClick reads back; the
            // user-location marker gets no title.
            markerOptions.title(String.valueOf(i));
            this.markers.add(this.map.addMarker(markerOptions));
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Iterator<Marker> it = this.markers.iterator();
        while (it.hasNext()) {
            builder.include(it.next().getPosition());
        }
        // Fits the camera to the bounds of every branch marker with 150 pixels of padding. The
        // user dot is added after the move, so it does not affect the framing.
        this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
        if (this.branchStore.getLocation() != null) {
            LatLng userLoc = this.branchStore.getLocation();
            MarkerOptions markerOptions2 = new MarkerOptions();
            markerOptions2.position(userLoc);
            markerOptions2.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_curr_circle));
            this.map.addMarker(markerOptions2);
        }
        // Both flags are cleared once markers are on screen, so later view recreation and location
        // updates do not re-center the map.
        this.shouldCenterMap = false;
        this.shouldAutoLocate = false;
    }

    /**
     * Chooses which stored list to draw from the string returned by AppSession.getAuthToken(). The
     * three known values select the all-locations list, the search results, or the nearby
     * locations filtered by state.
     */
    public void loadBranchesForState() {
        // The previous selection card is removed whichever list is chosen.
        this.mapLayout.removeView(this.branchItemView);
        if (AppSession.getAuthToken() != null) {
            String authToken = AppSession.getAuthToken();
            int listType = -1;
            // Any other value leaves listType at -1, so nothing is drawn.
            switch (authToken) {
                case "locationnearbylist":
                    listType = 0;
                    break;
                case "locationfavouritelist":
                    listType = 1;
                    break;
                case "locationstatelist":
                    listType = 2;
                    break;
                default:
                    break;
            }
            if (listType == 0) {
                // An empty or missing list returns early and leaves the current markers as they
                // are.
                if (this.branchStore.getAllLocations() == null || this.branchStore.getAllLocations().isEmpty()) {
                    return;
                }
                this.displayedBranches = this.branchStore.getAllLocations();
                showBranchMarkers();
            } else if (listType == 1) {
                if (this.branchStore.getSearchResults() == null || this.branchStore.getSearchResults().isEmpty()) {
                    return;
                }
                this.displayedBranches = this.branchStore.getSearchResults();
                showBranchMarkers();
            } else if (listType == 2 && this.branchStore.getNearbyLocations() != null && !this.branchStore.getNearbyLocations().isEmpty()) {
                this.displayedBranches = new ArrayList<>();
                for (BranchInfo branch : this.branchStore.getNearbyLocations()) {
                    if (branch.getState().equals(this.branchStore.getQuery())) {
                        this.displayedBranches.add(branch);
                    }
                }
                showBranchMarkers();
            }
        }
    }

    /**
     * Highlights the tapped marker, records the selection and shows its card. Returning true in
     * every case stops the map's default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only the user-location dot has no title; it is consumed without selecting anything.
        if (marker.getTitle() == null) {
            return true;
        }
        // Every marker is first reset to gray, so only the tapped one ends up black.
        Iterator<Marker> it = this.markers.iterator();
        while (it.hasNext()) {
            Marker mark = it.next();
            mark.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(R.drawable.location_circle_gray, String.valueOf(Integer.valueOf(mark.getTitle()).intValue() + 1), "BY_TRICE")));
        }
        this.selectedIndex = Integer.valueOf(marker.getTitle()).intValue();
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(R.drawable.location_circle_black, String.valueOf(Integer.valueOf(marker.getTitle()).intValue() + 1), "BY_TRICE")));
        // The card is only rebuilt when a branch list is present to index into.
        if (this.displayedBranches != null && !this.displayedBranches.isEmpty()) {
            ArrayList<BranchInfo> arrayList = this.displayedBranches;
            this.selectedBranch = arrayList.get(Integer.parseInt(marker.getTitle()));
            this.zipCode = this.selectedBranch.getZipCode();
            this.mapLayout.removeView(this.branchItemView);
            showSelectedBranchCard();
        }
        return true;
    }

    /**
     * The map must be stored before centerOnCurrentLocation runs, because that method and the
     * buttons draw on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        setupMapButtons();
        centerOnCurrentLocation();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Prepares the shared state before any view exists: the session, the store, the location
     * tracker, a MapView that receives the lifecycle's onCreate, and the two chained callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userSession = UserSession.getInstance(getActivity());
        this.branchStore = LocationStore.getInstance(getActivity());
        this.locationTracker = new LocationFinder(getActivity());
        this.mapView = new MapView(getActivity());
        this.mapView.onCreate(savedInstanceState);
        // A Maps initialization failure is only logged, and setup goes on.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Turns the geocoded postal code into a nearby-branch request.
        this.geocodeCallback = new StringCallback() {
            @Override
            public void onResult(String geocode_response) {
                String zip;
                if (geocode_response != null && (zip = LocationsMapFragment.this.extractPostalCode(geocode_response)) != null) {
                    // Whitespace is stripped before formatting; for example, "K1A 0B1" becomes
                    // "K1A0B1" before alertHelper.formatZipCode runs.
                    String zipCode = zip.replaceAll("\\s+", "");
                    JSONObject getPostData = new JSONObject();
                    try {
                        getPostData.put("DeviceType", "android");
                        getPostData.put("Zipcode", LocationsMapFragment.this.alertHelper.formatZipCode(zipCode));
                        // The account field is sent only for a logged-in user for whom isEspUser
                        // is true.
                        if (LocationsMapFragment.this.userSession.isLoggedIn() && LocationsMapFragment.this.userSession.isEspUser()) {
                            getPostData.put("Account", LocationsMapFragment.this.userSession.getPickupLocation());
                        }
                    } catch (JSONException branch_e) {
                        branch_e.printStackTrace();
                    }
                    // Posts the body to the nearby-branch service; the response goes to
                    // branchListCallback.
                    new HertzServiceLoader(getPostData, "https://branch-service.example/c/aem/servlets/services/app.getNearByBranchNew.json?", LocationsMapFragment.this.branchListCallback, LocationsMapFragment.this.getActivity());
                }
            }
        };
        this.branchListCallback = new StringCallback() {
            @Override
            public void onResult(String branch_response) {
                // A null response skips parsing, so the check below uses whatever nearbyBranches
                // held from an earlier call.
                if (branch_response != null) {
                    LocationsMapFragment.this.parseBranchResponse(branch_response);
                }
                // On success, the list is drawn and saved as both the all and the open locations.
                // loadBranchesForState and the my-location button later read those lists.
                if (LocationsMapFragment.this.nearbyBranches != null && !LocationsMapFragment.this.nearbyBranches.isEmpty()) {
                    LocationsMapFragment.this.displayedBranches = LocationsMapFragment.this.nearbyBranches;
                    LocationsMapFragment.this.showBranchMarkers();
                    LocationsMapFragment.this.branchStore.setAllLocations(LocationsMapFragment.this.displayedBranches);
                    LocationsMapFragment.this.branchStore.setOpenLocations(LocationsMapFragment.this.nearbyBranches);
                }
            }
        };
        // Gives the Adobe Mobile SDK its context before the lifecycle calls in onResume and
        // onPause use it.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_locations_home, container, false);
        this.mapLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_map);
        // The MapView made in onCreate is placed into the map layout here and resumed at once.
        this.mapLayout.addView(this.mapView);
        this.searchMainLayout = (RelativeLayout) this.rootView.findViewById(R.id.location_searchmain);
        this.searchContainer = (LinearLayout) this.rootView.findViewById(R.id.search_view);
        this.mapView.onResume();
        // Asks for the map only while shouldCenterMap is set; the map then arrives in onMapReady.
        if (this.shouldCenterMap) {
            this.mapView.getMapAsync(this);
        }
        setupMapButtons();
        // Places is set up only once per process, with the same decoded value used for geocoding.
        if (!Places.isInitialized()) {
            Places.initialize(getActivity(), DialogHelper.decodeKey("QUl6YVN5QmFFaDBGckVQcU5TaHFBVU5aaHlZLXJzMlJpSjhDblBr"));
        }
        this.placeAutocompleteFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // Limits suggestions to the app's country and asks only for the name and coordinates,
        // which are the only fields onPlaceSelected reads.
        this.placeAutocompleteFragment.setCountry(AppUrls.COUNTRY_CODE);
        this.placeAutocompleteFragment.setPlaceFields(Arrays.asList(new Place.Field[]{Place.Field.NAME, Place.Field.LAT_LNG}));
        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            this.placeAutocompleteFragment.setHint(getResources().getString(R.string.location_autocomplete_hint_ca));
        } else {
            this.placeAutocompleteFragment.setHint(getResources().getString(R.string.location_autocomplete_hint));
        }
        EditText autocompleteET = (EditText) this.placeAutocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);
        autocompleteET.setTypeface(FontManager.getInstance(getActivity()).getLightTypeface(), Typeface.NORMAL);
        // Selections go to onPlaceSelected and failures go to onError.
        this.placeAutocompleteFragment.setOnPlaceSelectedListener(this);
        this.placeAutocompleteFragment.setUserVisibleHint(false);
        return this.rootView;
    }

    /**
     * Takes the map and the views added to mapLayout off screen and removes the autocomplete child
     * fragment. Any exception during that removal is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((FrameLayout) this.rootView.findViewById(R.id.map_container)).removeView(this.mapView);
        this.mapLayout.removeAllViews();
        try {
            if (getActivity() != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(this.placeAutocompleteFragment);
                transaction.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the location updates started by the tracker made in onCreate.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.locationTracker.stopUpdates();
    }

    /**
     * Autocomplete errors are only logged.
     */
    @Override
    public void onError(Status status) {
        AppLogger.debug(this.tag, status.toString());
    }

    /**
     * Paired with collectLifecycleData in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Runs the same geocode and nearby-branch chain as the device location. branchStore keeps the
     * device coordinates, so distances are still measured from the user.
     */
    @Override
    public void onPlaceSelected(Place place) {
        AppLogger.debug(this.tag, place.getName().toString());
        geocodeLocation(place.getLatLng());
    }

    /**
     * Request code 2 matches the code used in checkLocationPermission; other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            return;
        }
        // Only the first result is checked, which is the fine-location permission; a value of 0 is
        // PackageManager.PERMISSION_GRANTED.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            centerOnCurrentLocation();
        } else if (!shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
            DialogHelper.showAlert(getActivity(), getString(R.string.alert_permission_off_location));
        }
    }

    /**
     * Restarts Adobe lifecycle collection and records the page-state view each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData();
        Analytics.trackState("locations:mainpage", this.userSession.getPageStatusMap("locations:mainpage"));
    }

    /**
     * Hides both search layouts, hands a back action to the host activity and clears the flag that
     * isSearchVisible reports.
     */
    public void hideSearchBar() {
        this.searchMainLayout.setVisibility(View.GONE);
        this.searchContainer.setVisibility(View.GONE);
        ((HercBaseActivity) getActivity()).onBackRequested();
        this.searchVisible = false;
    }

    // Requests the location permissions (request code 2) when they are not granted yet.
    public boolean checkLocationPermission() {
        // Below API 23, permissions are granted at install time, so the method returns true at
        // once.
        if (Build.VERSION.SDK_INT >= 23) {
            // Both fine and coarse location must be granted; a value of 0 is
            // PackageManager.PERMISSION_GRANTED.
            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            }
            AppLogger.warn("TAG", "Permission is revoked");
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 2);
            return false;
        }
        AppLogger.warn("TAG", "Permission is granted");
        return true;
    }

    /**
     * Reports the flag set by showSearchBar and cleared by hideSearchBar.
     */
    public boolean isSearchVisible() {
        return this.searchVisible;
    }

    /**
     * Appends each category to cats with surrounding spaces trimmed; for example, " Tools "
     * becomes "Tools". On a JSON error the entries added so far stay in the list.
     */
    public void parseCategories(JSONArray categories, ArrayList<String> cats) {
        try {
            for (int i = 0; i < categories.length(); i++) {
                cats.add(categories.getString(i).trim());
            }
        } catch (JSONException catse) {
            catse.printStackTrace();
        }
    }
}
