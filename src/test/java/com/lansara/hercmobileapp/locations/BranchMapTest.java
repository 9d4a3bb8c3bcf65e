/*
 * Robolectric tests for the Locations tab's map. LocationsScreen places the device at fixed
 * coordinates and opens the tab. The app then geocodes the position to a postal code, sends it to
 * getNearByBranchNew, and draws one marker per branch besides the device's own. Tests cover the
 * marker order and titles, the card a marker fills and the branch screen it opens, and a place
 * searched by name. They also cover the location permission request with refusal and grant, the
 * prompt when location providers are off, and a position with no branches near it. A new host with
 * country US is made before each test and stopped after it.
 */
package com.lansara.hercmobileapp.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.locations.ui.LocationDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Locations tab's map: the device's position, its postal code, the nearby branches as numbered markers. */
@RunWith(RobolectricTestRunner.class)
public class BranchMapTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        AppHost.chosenCountry("US");
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Collects each marker's latitude in list order, so a whole marker order can be checked with
     * one Arrays.equals call; an empty list gives an empty array.
     */
    private static double[] latitudes(List<Marker> markers) {
        double[] found = new double[markers.size()];
        for (int i = 0; i < found.length; i++) {
            found[i] = markers.get(i).getPosition().latitude;
        }
        return found;
    }

    @Test
    public void theMapNumbersTheBranchesNearTheDeviceAndAMarkersCardOpensTheBranch() throws Exception {
        LocationsScreen.deviceAt(26.33, -81.80);
        Activity home = LocationsScreen.open(host, host.launch());
        // The device position goes to geocode as a latlng string, in which -81.80 prints as -81.8.
        // The postal code that comes back becomes the Zipcode of the first branch request.
        assertEquals("26.33,-81.8", host.service.calls("geocode").get(0).param("latlng"));
        assertEquals("34134", host.service.calls("getNearByBranchNew").get(0).param("Zipcode"));

        GoogleMap map = LocationsScreen.map(home);
        List<Marker> markers = LocationsScreen.branchMarkers(map);
        // nearest first: Bonita Springs, Naples, Fort Myers, Tampa; the user's own marker besides
        assertTrue(Arrays.equals(new double[]{26.3521, 26.1615, 26.647, 27.9963}, latitudes(markers)));
        // Marker titles are the zero-based positions in the nearest-first order, 0 to 3.
        assertEquals(Arrays.asList("0", "1", "2", "3"), Arrays.asList(markers.get(0).getTitle(), markers.get(1).getTitle(),
                markers.get(2).getTitle(), markers.get(3).getTitle()));
        // The map holds five markers: the four branches plus the device's own.
        assertEquals(5, map.getMarkers().size());

        // Clicking a marker and settling fills the card with four texts: the branch's city, its
        // distance, its street, and its categories joined with a trailing comma.
        map.clickMarker(markers.get(1));
        AppHost.settle();
        View card = LocationsScreen.card(home);
        assertEquals(Arrays.asList("Naples, FL", "12.0 mi", "3850 Enterprise Ave", "Aerial,Compaction,Power Generation,"),
                AppHost.texts(card));
        // Fort Myers has no thumbnail: its card shows the placeholder
        map.clickMarker(markers.get(2));
        AppHost.settle();
        assertEquals("Fort Myers, FL", AppHost.texts(LocationsScreen.card(home)).get(0));
        // getCreatedFromResId reports which drawable resource the card's image was built from.
        assertEquals(R.drawable.placeholder_thumb_image, shadowOf(((ImageView) LocationsScreen.card(home).findViewById(R.id.store_image))
                .getDrawable()).getCreatedFromResId());

        // The card now shows Fort Myers. Tapping it starts LocationDetailActivity, which asks
        // getBranchDetails for branch H103 and shows that number.
        LocationsScreen.card(home).performClick();
        Activity detail = host.follow();
        assertTrue(detail instanceof LocationDetailActivity);
        assertEquals("H103", host.service.calls("getBranchDetails").get(0).param("BranchNumber"));
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("Branch H103"));

        // the location updates the map asked for stop when its screen goes
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // One location listener is registered while the map is up, and restarting the host must
        // leave none.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        host.restart();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aPlaceSearchedInTheSearchBoxMovesTheSearchThere() throws Exception {
        LocationsScreen.deviceAt(26.33, -81.80);
        Activity home = LocationsScreen.open(host, host.launch());
        // The left header button reveals the search view. IME_ACTION_SEARCH on the places input
        // then submits the typed place.
        AppHost.tap(home, R.id.homeheader_leftlayout);
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_view).getVisibility());
        EditText search = home.findViewById(R.id.places_autocomplete_search_input);
        AppHost.type(home, R.id.places_autocomplete_search_input, "Tampa");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();

        // The geocode calls now run in this order. Index 0 is the device's own lookup, index 1
        // turns the address Tampa into coordinates, and index 2 turns those coordinates into the
        // postal code that feeds the second branch request.
        assertEquals("Tampa", host.service.calls("geocode").get(1).param("address"));
        assertEquals("27.995,-82.405", host.service.calls("geocode").get(2).param("latlng"));
        assertEquals("33610", host.service.calls("getNearByBranchNew").get(1).param("Zipcode"));
        // Tampa's branch comes first now, then Fort Myers, Bonita Springs, Naples
        double[] moved = latitudes(LocationsScreen.branchMarkers(LocationsScreen.map(home)));
        // The actual array is the assertion message, so a failure prints the order the map really
        // drew.
        assertTrue(Arrays.toString(moved), Arrays.equals(new double[]{27.9963, 26.647, 26.3521, 26.1615}, moved));
    }

    @Test
    public void theLocationPermissionIsAskedForAndARefusalForGoodSaysHowToAllowIt() throws Exception {
        LocationsScreen.deviceAt(26.33, -81.80);
        // Both location permissions are denied in advance. Opening the tab therefore requests them
        // together, fine before coarse, and no geocode is attempted while they are missing.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity home = LocationsScreen.open(host, host.launch());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked.requestedPermissions));
        assertTrue(host.service.calls("geocode").isEmpty());

        // The request is answered with two denials. The dialog explaining how to turn location
        // permission on must appear, and geocode must still not be called.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppHost.settle();
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains(home.getString(R.string.alert_permission_off_location)));
        assertTrue(host.service.calls("geocode").isEmpty());
    }

    @Test
    public void theUserWhoAllowsTheLocationGetsTheBranches() throws Exception {
        LocationsScreen.deviceAt(26.33, -81.80);
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity home = LocationsScreen.open(host, host.launch());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The permissions are granted in the shadow application before the grant result is
        // delivered, so the permission state and the result agree. The map then gets its four
        // branch markers.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        assertEquals(4, LocationsScreen.branchMarkers(LocationsScreen.map(home)).size());
    }

    @Test
    public void withTheLocationOffTheMapOffersTheSettingsAndFarFromBranchesNoneAreFound() throws Exception {
        // The device is placed far from every branch, with both the network and the GPS providers
        // switched off.
        LocationsScreen.deviceAt(61.2, -149.9);
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity welcome = host.launch();
        Activity home = LocationsScreen.open(host, welcome);
        assertEquals("GPS is not enabled. Do you want to go to settings menu?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The GPS prompt's positive button sends the location source settings intent, which is the
        // last entry recorded in host.sentOut. No geocode runs while location is off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        host.follow();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.sentOut.get(host.sentOut.size() - 1).getAction());
        assertTrue(host.service.calls("geocode").isEmpty());
        // The map screen is finished so that the tab can be opened again from the same welcome
        // activity.
        home.finish();
        AppHost.settle();

        // location on again, far from any branch
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Turning only the network provider back on is enough to get a position. The branch
        // request for that postal code returns no branches, so a toast reports none found, no
        // branch markers are drawn and no card exists.
        home = LocationsScreen.open(host, welcome);
        assertEquals("99501", host.service.calls("getNearByBranchNew").get(0).param("Zipcode"));
        assertEquals("No Acme Locations Found", ShadowToast.getTextOfLatestToast());
        assertTrue(LocationsScreen.branchMarkers(LocationsScreen.map(home)).isEmpty());
        assertNull(LocationsScreen.card(home));
        // and the list view has nothing near to list
        AppHost.tap(home, R.id.homeheader_rightlayout);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_data).getVisibility());
        assertNull(LocationsScreen.list(home, R.id.store_list));
    }
}
