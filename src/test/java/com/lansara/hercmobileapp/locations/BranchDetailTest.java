/*
 * Robolectric tests of the branch detail activity, reached by clicking a marker on the Locations
 * map and then its card. The helper detail places the device, opens the map, picks a marker by its
 * index in nearest-first order and follows the activity that starts. The tests then read the
 * detail's texts, tap its phone, directions, share and star controls, and inspect the intents
 * Robolectric records as started. Permissions are granted or denied on the application shadow
 * before the tap that needs them.
 */
package com.lansara.hercmobileapp.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A branch's detail screen, opened from its card on the map. */
@RunWith(RobolectricTestRunner.class)
public class BranchDetailTest {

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

    /** The map near Bonita Springs, the marker with this index, its card. */
    private Activity detail(int marker) throws Exception {
        LocationsScreen.deviceAt(26.33, -81.80);
        Activity home = LocationsScreen.open(host, host.launch());
        // The card only appears after settle, so it is clicked after that.
        LocationsScreen.map(home).clickMarker(LocationsScreen.branchMarkers(LocationsScreen.map(home)).get(marker));
        AppHost.settle();
        LocationsScreen.card(home).performClick();
        return host.follow();
    }

    private static List<String> texts(Activity screen) {
        // Reads every text in the activity's whole window, so a text anywhere on the screen
        // counts.
        return AppHost.texts(screen.getWindow().getDecorView());
    }

    @Test
    public void theDetailShowsTheBranchItsHoursAndTypesAndCallsDirectsAndShares() throws Exception {
        Activity detail = detail(0);
        // The detail asks getBranchDetails for the branch whose marker was chosen, where index 0
        // is H101.
        assertEquals("H101", host.service.calls("getBranchDetails").get(0).param("BranchNumber"));
        List<String> shown = texts(detail);
        for (String text : new String[]{"Bonita Springs, FL", "Branch H101", "27600 Bermont Rd", "Bonita Springs, FL 34134", "2.0 mi",
                "Branch Manager: Dana Ortiz", "239-555-0140", "Fax: 239-555-0141",
                "Apex Tool Hire\u2019s Bonita Springs branch rents aerial lifts, earthmoving and general equipment.",
                "General Equipment", "239-555-0143", "Pro Solutions"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // a guest gets no points banner; the week's hours open under the timing line
        assertEquals(View.GONE, detail.findViewById(R.id.reward_points).getVisibility());
        // The week's hours start hidden until the timing line's dropdown is tapped.
        assertEquals(View.GONE, detail.findViewById(R.id.date_container).getVisibility());
        AppHost.tap(detail, R.id.dropdown_layout);
        ViewGroup week = detail.findViewById(R.id.date_container);
        assertEquals(View.VISIBLE, week.getVisibility());
        // Day rows sit at even child indexes, day d at 2d: Monday at 0, Saturday at 10, Sunday at
        // 12. The children between them are not day rows.
        assertEquals(Arrays.asList("M", "7:00 AM", "5:00 PM"), AppHost.texts(week.getChildAt(0)));
        assertEquals(Arrays.asList("S", "8:00 AM", "12:00 PM"), AppHost.texts(week.getChildAt(10)));
        assertEquals(Arrays.asList("S", "Closed", "Closed"), AppHost.texts(week.getChildAt(12)));

        // With CALL_PHONE granted, the tap starts the dial intent at once and makes no permission
        // request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost.tap(detail, R.id.phone_number);
        assertEquals("tel:239-555-0140", shadowOf(detail).getNextStartedActivity().getDataString());
        AppHost.tap(detail, R.id.car_icon);
        Intent directions = shadowOf(detail).getNextStartedActivity();
        // Directions target the branch's coordinates, the same latitude the map gives its first
        // marker.
        assertEquals("http://maps.google.com/maps?f=d&daddr=26.3521,-81.7702", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());

        AppHost.tap(detail, R.id.homeheader_rightlayout);
        // The share tap starts a chooser, so the real share intent is the one wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text lists the timings in day order and writes 'closed' in lower case, unlike
        // the screen's 'Closed'.
        assertEquals("Branch H101\n27600 Bermont Rd\nBonita Springs, FL 34134\nBranch Manager: Dana Ortiz\n239-555-0140\nTimings:\n"
                + "M  7:00 AM  5:00 PM\nT  7:00 AM  5:00 PM\nW  7:00 AM  5:00 PM\nTh  7:00 AM  5:00 PM\nF  7:00 AM  5:00 PM\n"
                + "S  8:00 AM  12:00 PM\nS  closed  closed\n", share.getStringExtra(Intent.EXTRA_TEXT));

        AppHost.tap(detail, R.id.img_favicon);
        // A guest's star tap gives the not-logged-in alert and sends no setBranchAsFavorite call.
        assertTrue(AppHost.dialogTexts().contains("User not Logged In"));
        assertTrue(host.service.calls("setBranchAsFavorite").isEmpty());
    }

    @Test
    public void aBranchWithoutManagerOrFaxSaysSoAndACallRefusedForGoodSaysHowToAllowIt() throws Exception {
        Activity detail = detail(2);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("Fax: NA"));
        assertEquals(View.GONE, detail.findViewById(R.id.manager).getVisibility());

        // With the permission denied, the phone tap requests CALL_PHONE instead of dialling.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        AppHost.tap(detail, R.id.phone_number);
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The result is fed in by hand. -1 is PackageManager.PERMISSION_DENIED, after which the
        // app explains how to allow the permission.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        AppHost.settle();
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains(detail.getString(R.string.alert_permission_off_phone)));
    }

    @Test
    public void withTheServerDownTheDetailSaysSo() throws Exception {
        LocationsScreen.deviceAt(26.33, -81.80);
        Activity home = LocationsScreen.open(host, host.launch());
        LocationsScreen.map(home).clickMarker(LocationsScreen.branchMarkers(LocationsScreen.map(home)).get(0));
        AppHost.settle();
        // The service is stopped after the card appears, so only the detail's own request fails.
        host.service.stop();
        LocationsScreen.card(home).performClick();
        Activity detail = host.follow();
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains(detail.getString(R.string.server_down)));
    }
}
