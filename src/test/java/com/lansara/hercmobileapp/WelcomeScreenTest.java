/*
 * Checks the first start under Robolectric. No country is preset here, so the launch shows the
 * country dialog, and chooseCountry picks a row and requires the dialog to close. The tests then
 * check what that choice stores and sets in AppUrls. They also check that each welcome tile opens
 * HomeActivity on its tab under a HeaderFragment, and that create-account and sign-in open the
 * login activity on their own fragments.
 */
package com.lansara.hercmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.lansara.hercmobileapp.Login.ui.CreateAccountFragment;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.Login.ui.SignInFragment;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderFragment;
import com.lansara.hercmobileapp.common.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** First start: the country choice, the four welcome tiles, the tab bar and the sign-in links. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        // No country is chosen in this test class, which is what makes the first-start dialog
        // appear.
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    private Activity chooseCountry(int row) throws Exception {
        Activity welcome = host.launch();
        assertTrue(welcome instanceof WelcomeScreenActivity);
        assertNotNull("country choice on a first start", AppHost.dialog());
        // The row is clicked inside the dialog, and settle runs before the dialog is checked to be
        // gone.
        AppHost.dialog().findViewById(row).performClick();
        AppHost.settle();
        assertTrue(AppHost.dialog() == null);
        return welcome;
    }

    @Test
    public void choosingTheCountryStoresItAndSetsTheCodes() throws Exception {
        chooseCountry(R.id.select_country_ca);
        SharedPreferences prefs = AppHost.app().getSharedPreferences("CountrySelectionPrefs", 0);
        // firstStart turns false so the choice is not asked again; Canada gives brand CR and
        // language code 2, and a toast confirms the choice.
        assertFalse(prefs.getBoolean("firstStart", true));
        assertEquals("CA", prefs.getString("SelectedCountry", ""));
        assertEquals("CR", AppUrls.BRAND_CODE);
        assertEquals("2", AppUrls.LANGUAGE_CODE);
        assertEquals("Canada Selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTileOpensHomeOnItsTabUnderTheHeaderAndTheTabBarSwitches() throws Exception {
        Activity welcome = chooseCountry(R.id.select_country_us);
        assertEquals("HG", AppUrls.BRAND_CODE);
        int[] tiles = {R.id.catalog_layout, R.id.solution_layout, R.id.location_layout, R.id.account_layout};
        String[] tabs = {"catalog", "solutions", "locations", "account"};
        // Tiles and tab tags are parallel arrays: tile i must open HomeActivity on tab i with a
        // fragment added under that tag. Each HomeActivity is finished before the next tile, so
        // the welcome screen is the one tapped each time.
        for (int i = 0; i < tiles.length; i++) {
            welcome.findViewById(tiles[i]).performClick();
            Activity home = host.follow();
            assertTrue(home instanceof HomeActivity);
            FragmentTabHost tabHost = home.findViewById(R.id.tabhost);
            assertEquals(tabs[i], tabHost.getCurrentTabTag());
            assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.header_container) instanceof HeaderFragment);
            assertNotNull(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tabs[i]));
            home.finish();
            AppHost.settle();
        }

        welcome.findViewById(R.id.catalog_layout).performClick();
        Activity home = host.follow();
        FragmentTabHost tabHost = home.findViewById(R.id.tabhost);
        // a tap on the tab bar selects the tab (Robolectric's TabHost keeps no real bar to tap)
        tabHost.setCurrentTab(2);
        AppHost.settle();
        // Index 2 is the third tag, locations, and its fragment is present once the tab is
        // selected.
        assertEquals("locations", tabHost.getCurrentTabTag());
        assertNotNull(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("locations"));
    }

    @Test
    public void createAccountAndSignInOpenTheirLoginPages() throws Exception {
        Activity welcome = chooseCountry(R.id.select_country_us);
        welcome.findViewById(R.id.createAccount_layout).performClick();
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        assertTrue(shown((FragmentActivity) login) instanceof CreateAccountFragment);
        // The first login activity is finished before the sign-in tile is tapped, so the next
        // login checked is a new one.
        login.finish();
        AppHost.settle();

        welcome.findViewById(R.id.signin_layout).performClick();
        login = host.follow();
        assertTrue(shown((FragmentActivity) login) instanceof SignInFragment);
    }

    /**
     * Walks the support fragment manager's fragments in order and keeps the last visible one, so
     * the latest added visible fragment wins; it returns null when none is visible and does not
     * look into child managers.
     */
    public static androidx.fragment.app.Fragment shown(FragmentActivity activity) {
        androidx.fragment.app.Fragment last = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                last = fragment;
            }
        }
        return last;
    }
}
