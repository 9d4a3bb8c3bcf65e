/*
 * Robolectric tests of the Locations list view, reached from the map's header button, with its
 * tabs switched through LocationsScreen.tab. Rows are read as lists of their texts through
 * LocationsScreen.rows. A tapped row either starts the branch detail or replaces the list with
 * that state's branches in the same activity. The last test cuts the network through the
 * ConnectivityManager shadow and then stops host.service, to check the two failure alerts.
 */
package com.lansara.hercmobileapp.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.locations.ui.LocationDetailActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list view of the Locations tab: the Nearby tab and the By State tab. */
@RunWith(RobolectricTestRunner.class)
public class BranchListsTest {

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

    /** The map near Bonita Springs, then its list button. */
    private Activity listView() throws Exception {
        // The device is placed near the branches, so the Nearby list holds the same four branches
        // the map shows.
        LocationsScreen.deviceAt(26.33, -81.80);
        Activity home = LocationsScreen.open(host, host.launch());
        AppHost.tap(home, R.id.homeheader_rightlayout);
        return home;
    }

    @Test
    public void theNearbyTabListsTheMapsBranchesAndARowOpensTheBranch() throws Exception {
        Activity home = listView();
        AbsListView list = LocationsScreen.list(home, R.id.store_list);
        assertEquals(4, list.getAdapter().getCount());
        // Row 0 is the nearest branch. The types line puts a comma after every type, the last one
        // included.
        assertEquals(Arrays.asList("Bonita Springs, FL", "2.0 mi", "27600 Bermont Rd", "Aerial,Earthmoving,"), LocationsScreen.rows(list).get(0));
        assertEquals("Tampa, FL", LocationsScreen.rows(list).get(3).get(0));

        // Row 3 is the farthest nearby branch, and the detail asks for H104.
        Activity detail = LocationsScreen.tapRow(host, list, 3);
        assertTrue(detail instanceof LocationDetailActivity);
        assertEquals("H104", host.service.calls("getBranchDetails").get(0).param("BranchNumber"));
        // The detail learns through the CURRENT_STATE extra that it was opened from the list.
        assertEquals("locationlist", detail.getIntent().getStringExtra("CURRENT_STATE"));
    }

    @Test
    public void theByStateTabCountsTheBranchesPerStateAndAStateOpensItsBranchesAndTheirMap() throws Exception {
        Activity home = listView();
        // Tab index 1 is By State, and selecting it sends getStateWiseBranchList.
        LocationsScreen.tab(home, 1);
        assertEquals("HG", host.service.calls("getStateWiseBranchList").get(0).param("Country"));
        AbsListView states = LocationsScreen.list(home, R.id.store_list);
        // Each state row is the state's name and its branch count in brackets, six branches in
        // all.
        assertEquals(Arrays.asList(Arrays.asList("Florida", "(4)"), Arrays.asList("Georgia", "(1)"), Arrays.asList("Texas", "(1)")),
                LocationsScreen.rows(states));

        // Row 2 swaps the list for that state's branches and puts the state's name in the header.
        LocationsScreen.tapRow(host, states, 2);
        assertEquals("Texas", ((TextView) home.findViewById(R.id.hertz_header)).getText().toString());
        AbsListView branches = LocationsScreen.list(home, R.id.store_list);
        assertEquals(Arrays.asList("Houston, TX", "9120 Wallisville Rd", "Aerial,Industrial,Power Generation,"),
                Arrays.asList(LocationsScreen.rows(branches).get(0).get(0), LocationsScreen.rows(branches).get(0).get(2),
                        LocationsScreen.rows(branches).get(0).get(3)));
        assertEquals(1, branches.getAdapter().getCount());

        // the header's map button: the state's branches on the map
        AppHost.tap(home, R.id.homeheader_rightlayout);
        // The map then shows only the chosen state's one branch and keeps the state's name in the
        // header.
        assertEquals(1, LocationsScreen.branchMarkers(LocationsScreen.map(home)).size());
        assertEquals(29.783, LocationsScreen.branchMarkers(LocationsScreen.map(home)).get(0).getPosition().latitude, 1e-9);
        assertEquals("Texas", ((TextView) home.findViewById(R.id.hertz_header)).getText().toString());
    }

    @Test
    public void theStateListSaysWhenTheServerOrTheNetworkIsDown() throws Exception {
        Activity home = listView();
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the server test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the tab shows connection_retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LocationsScreen.tab(home, 1);
        assertTrue(AppHost.dialogTexts().contains(home.getString(R.string.connection_retry)));
        AppHost.dismissDialog();

        // The network is back, so the next failure can only come from the stopped service.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.service.stop();
        // Going to tab 0 and back to tab 1 selects By State anew so it loads again.
        LocationsScreen.tab(home, 0);
        LocationsScreen.tab(home, 1);
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains(home.getString(R.string.server_down)));
        // After the failure the list has no rows.
        assertTrue(LocationsScreen.rows(LocationsScreen.list(home, R.id.store_list)).isEmpty());
    }
}
