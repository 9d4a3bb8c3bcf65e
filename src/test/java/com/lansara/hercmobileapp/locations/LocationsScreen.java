/*
 * Test helpers for the locations screen that reach into the running app through AppHost. deviceAt
 * sets up permissions and a network fix before the screen asks for a position. open and tapRow
 * move from screen to screen through host.follow. map, tab, card, rows and list read the view tree
 * of whatever activity they are given, finding views by depth-first walks in find and visible.
 * Each helper that triggers work calls AppHost.settle, so queued main-thread callbacks run before
 * the result is read. account returns the live JSON node from the service data, so later calls see
 * any edits made to it.
 */
package com.lansara.hercmobileapp.locations;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TabHost;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.util.ArrayList;
import java.util.List;


/** What the locations tests share: the device's position, the map, its markers and the branch lists. */
final class LocationsScreen {

    private LocationsScreen() {
    }

    /** The user allows the location permission and the network provider knows this fix. */
    static void deviceAt(double latitude, double longitude) {
        // Both location permissions are granted, so the app passes whichever one it checks.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and given this as its last known fix, so a lookup of
        // that provider's last known location returns these coordinates.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** The stand-in's account with this e-mail, as it stands now. */
    static ObjectNode account(AppHost host, String email) {
        // Linear scan of the "accounts" array in the service data: the first entry whose "Email"
        // text equals the address exactly, case included, wins.
        for (JsonNode account : host.service.data().withArray("accounts")) {
            if (account.path("Email").asText().equals(email)) {
                // The node itself is returned, so changes made through it show in the service
                // data.
                return (ObjectNode) account;
            }
        }
        // No account has this e-mail.
        return null;
    }

    /** From the welcome screen, the Locations tile: the home screen on its Locations tab. */
    static Activity open(AppHost host, Activity welcome) throws Exception {
        AppHost.tap(welcome, R.id.location_layout);
        // follow returns the activity the tap started.
        return host.follow();
    }

    /** The map shown on the screen (the MapView hands out its one map). */
    static GoogleMap map(Activity screen) {
        MapView view = find(screen.getWindow().getDecorView(), MapView.class);
        // A one-element array, because the anonymous callback can only write through an
        // effectively final variable.
        final GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync hands over the map through the callback, and settling lets that callback
        // run; without it map[0] would still be null here.
        AppHost.settle();
        return map[0];
    }

    /** The numbered branch markers, in the order drawn (the user's own marker has no title). */
    static List<Marker> branchMarkers(GoogleMap map) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // The user's own marker is skipped by its null title, so index 0 is the first branch
            // drawn.
            if (marker.getTitle() != null) {
                found.add(marker);
            }
        }
        return found;
    }

    /** Taps a tab of the list view: 0 Nearby, 1 By State, 2 Favorites. */
    static void tab(Activity screen, int index) {
        // The parent of realtabcontent's parent must be the TabHost; any other nesting makes this
        // cast fail.
        TabHost tabs = (TabHost) ((View) screen.findViewById(R.id.realtabcontent).getParent()).getParent();
        // The click goes through the tab's own view as a user's touch would, and settle lets the
        // tab switch finish.
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        AppHost.settle();
    }

    /** The branch card pinned on the map: the row whose city_name shows. */
    static View card(Activity screen) {
        View city = screen.findViewById(R.id.city_name);
        // Three levels up from the city_name text is the whole card; null when no card shows.
        return city == null ? null : (View) city.getParent().getParent().getParent();
    }

    /** The texts of each row of a list, as its adapter draws them. */
    static List<List<String>> rows(AbsListView list) {
        List<List<String>> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build every row afresh, so rows scrolled out of
            // sight are included; a list with no adapter gives an empty list.
            rows.add(AppHost.texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** Taps one row of a list and brings up what it starts. */
    static Activity tapRow(AppHost host, AbsListView list, int position) throws Exception {
        // The row view is built just for this click, and 0 is passed as its row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppHost.settle();
        return host.follow();
    }

    /** The visible list with this id on the screen. */
    static AbsListView list(Activity screen, int id) {
        return visible(screen.getWindow().getDecorView(), id);
    }

    /**
     * Depth-first, pre-order search. A view that isn't VISIBLE cuts off its whole subtree, so a
     * list with the same id inside a hidden tab is passed over and the shown one is returned.
     */
    private static AbsListView visible(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order search for the first view of the type, the root included; unlike
     * visible it ignores visibility, and it gives null when no view matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
