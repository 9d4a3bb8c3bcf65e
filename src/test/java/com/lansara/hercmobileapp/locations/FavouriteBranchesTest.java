/*
 * Robolectric tests of starring a branch on its detail screen and of the Favorites tab in the list
 * view. signedInMap signs in through the welcome and sign-in screens and opens the Locations tab.
 * openCard clicks a marker and its card, then follows to the detail. star reads which drawable the
 * star image was made from. The tests check the calls sent to host.service, the points
 * Loyalty.balance reports afterwards, and how failures and empty results show as alerts.
 */
package com.lansara.hercmobileapp.locations;

import standin.Loyalty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.locations.ui.LocationDetailActivity;
import com.lansara.hercmobileapp.network.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourite branches: the star on a branch's detail, the points banner, the Favorites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteBranchesTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        AppHost.chosenCountry("US");
        // The position is set before launch, so every test's map finds the same branches in the
        // same order.
        LocationsScreen.deviceAt(26.33, -81.80);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Signs in from the welcome screen, then opens the Locations tab. */
    private Activity signedInMap(String email, String password) throws Exception {
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.signin_layout);
        Activity login = host.follow();
        AppHost.type(login, R.id.signin_emailId, email);
        AppHost.type(login, R.id.signin_password, password);
        AppHost.tap(login, R.id.button);
        return LocationsScreen.open(host, host.follow());
    }

    private Activity openCard(Activity home, int marker) throws Exception {
        LocationsScreen.map(home).clickMarker(LocationsScreen.branchMarkers(LocationsScreen.map(home)).get(marker));
        AppHost.settle();
        LocationsScreen.card(home).performClick();
        return host.follow();
    }

    private static int star(Activity detail) {
        // The star is told apart only by the drawable resource its image was created from:
        // fav_icon_select or fav_icon_unselect.
        return shadowOf(((ImageView) detail.findViewById(R.id.img_favicon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aStarredBranchEarnsPointsAndShowsInTheFavoritesTabUntilUnstarred() throws Exception {
        Activity home = signedInMap("pat.rivera@example.com", "Rental2024");
        Activity detail = openCard(home, 0);
        // When signed in, the detail request carries the user name, and the banner offers points
        // for making the branch a favourite.
        assertEquals("pat.rivera@example.com", host.service.calls("getBranchDetails").get(0).param("UserName"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reward_points).getVisibility());
        assertEquals("Add this branch to your favorites and earn 100 pts \u25bc",
                AppHost.texts(detail.findViewById(R.id.reward_points)).get(0));
        assertEquals(R.drawable.fav_icon_unselect, star(detail));

        // Starring swaps the icon, hides the banner, shows a toast and adds 100 points, so Loyalty
        // then reports 1600.
        AppHost.tap(detail, R.id.img_favicon);
        assertEquals(R.drawable.fav_icon_select, star(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.reward_points).getVisibility());
        assertEquals("Branch added to your favorites. You earned 100 pts.", ShadowToast.getTextOfLatestToast());
        assertEquals(1600, Loyalty.balance(host.service, "pat.rivera@example.com"));

        // Leaving the detail takes both the header's left button and host.back() before the map's
        // list button is tapped.
        AppHost.tap(detail, R.id.homeheader_leftlayout);
        host.back();
        AppHost.tap(home, R.id.homeheader_rightlayout);
        // Tab 2 is Favorites, and it asks getFavouriteBranch for the signed-in user.
        LocationsScreen.tab(home, 2);
        assertEquals("pat.rivera@example.com", host.service.calls("getFavouriteBranch").get(0).param("UserName"));
        assertEquals(Collections.singletonList(Arrays.asList("Bonita Springs, FL", "2.0 mi", "27600 Bermont Rd", "Aerial,Earthmoving,")),
                LocationsScreen.rows(LocationsScreen.list(home, R.id.store_list)));

        // from the Favorites tab: the branch shows starred, without the banner; unstarred it leaves the tab
        detail = LocationsScreen.tapRow(host, LocationsScreen.list(home, R.id.store_list), 0);
        assertTrue(detail instanceof LocationDetailActivity);
        assertEquals(R.drawable.fav_icon_select, star(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.reward_points).getVisibility());
        AppHost.tap(detail, R.id.img_favicon);
        // Call 0 was the starring, and call 1 carries Flag false to remove the favourite.
        assertEquals("false", host.service.calls("setBranchAsFavorite").get(1).param("Flag"));
        assertEquals(R.drawable.fav_icon_unselect, star(detail));
        AppHost.tap(detail, R.id.homeheader_leftlayout);
        host.back();
        // With the only favourite removed, the tab gives the no-favourites alert and an empty
        // list.
        assertTrue(AppHost.dialogTexts().contains(home.getString(R.string.nofavorites_found)));
        assertTrue(LocationsScreen.rows(LocationsScreen.list(home, R.id.store_list)).isEmpty());
    }

    @Test
    public void anEmailWithAPlusKeepsItsOwnFavoritesAndAHigherTierEarnsMore() throws Exception {
        // The seeded account is copied so it stays unchanged, while the copy takes the plus
        // address as Email and UserID.
        ObjectNode account = LocationsScreen.account(host, "pat.rivera@example.com").deepCopy();
        account.put("Email", "pat+site@example.com").put("UserID", "pat+site@example.com");
        // 12000 rental points put this account in a tier where a favourite earns 200, so 12000
        // plus 200 makes 12200.
        Loyalty.earn(host.service, "pat+site@example.com", "rentals", 12000);
        host.service.data().withArray("accounts").add(account);
        Activity detail = openCard(signedInMap("pat+site@example.com", "Rental2024"), 1);
        assertEquals("Add this branch to your favorites and earn 200 pts \u25bc",
                AppHost.texts(detail.findViewById(R.id.reward_points)).get(0));
        AppHost.tap(detail, R.id.img_favicon);
        assertEquals("pat+site@example.com", host.service.calls("setBranchAsFavorite").get(0).param("UserName"));
        // The favourite is stored under the plus address itself, with H102, the branch of marker
        // 1.
        assertEquals("H102", host.service.data().path("favouriteBranches").path("pat+site@example.com").path("branches").path(0).asText());
        assertEquals(12200, Loyalty.balance(host.service, "pat+site@example.com"));
    }

    @Test
    public void aGuestIsAskedToSignInForFavorites() throws Exception {
        // A guest opening the Favorites tab gets the sign-in alert, and no request goes out.
        Activity home = LocationsScreen.open(host, host.launch());
        AppHost.tap(home, R.id.homeheader_rightlayout);
        LocationsScreen.tab(home, 2);
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains(home.getString(R.string.nofavorites_nologin)));
        assertTrue(host.service.calls("getFavouriteBranch").isEmpty());
    }

    @Test
    public void aFailedFavoritesRequestSaysWhatWentWrongOnce() throws Exception {
        Activity home = signedInMap("pat.rivera@example.com", "Rental2024");
        Activity detail = openCard(home, 0);
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network, the star tap fails with connection_retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.tap(detail, R.id.img_favicon);
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains(detail.getString(R.string.connection_retry)));
        AppHost.dismissDialog();
        AppHost.tap(detail, R.id.homeheader_leftlayout);
        host.back();

        AppHost.tap(home, R.id.homeheader_rightlayout);
        // Dialogs already shown are skipped by counting only from this point.
        int before = ShadowDialog.getShownDialogs().size();
        LocationsScreen.tab(home, 2);
        List<List<String>> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            // Loading dialogs are not alerts, so they are left out of the count.
            if (!(dialog instanceof LoadingDialog)) {
                alerts.add(AppHost.texts(dialog.getWindow().getDecorView()));
            }
        }
        // one alert, not a second one saying there are no favourites
        assertEquals(1, alerts.size());
        assertTrue(alerts.toString(), alerts.get(0).contains(home.getString(R.string.connection_retry)));
        // The network stays off through the tab switch and is restored only at the end.
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }
}
