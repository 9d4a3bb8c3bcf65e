/*
 * Opens the loyalty home through the Rewards helpers and checks what it shows against the points
 * and catalogue held by host.service. The points come from the user's sign-up and rentals, and the
 * tier, the points left to the next level and the progress bar are all worked out from that total.
 * Some tests add points with Rewards.earn before opening, or change the catalogue data, so the
 * screen reads new values when it loads. The balance the screen loads is also stored in the
 * UserSession value returned by getLanguage.
 */
package com.lansara.hercmobileapp.incentives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.incentives.ui.IncentiveBaseActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loyalty home (balance, tier, progress, catalogue) and the tier benefits page. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyHomeTest {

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

    @Test
    public void theHomeShowsTheEarnedPointsTheTierAndTheCatalogueCheapestFirst() throws Exception {
        // Opens the rewards screen for the signed-in user, which fetches balance and catalogue
        // from host.service.
        IncentiveBaseActivity rewards = Rewards.open(host);

        List<String> texts = Rewards.texts(rewards);
        // sign-up 500 + two rentals 700 and 300
        assertEquals(texts.toString(), Arrays.asList("Rewards", "Hammer!", "1,500", "3500  pts to the next level",
                "Get 100 more points by simply sharing the app with others", "Get some stuff",
                "Decal Sheet", "10", "Work Gloves", "400", "Hard Hat", "1200", "Rolling Cooler", "2500", "Insulated Jacket", "6000"), texts);
        // With 1,500 points toward the 5,000 needed for the first upgrade, the bar's secondary
        // progress equals the raw balance.
        ProgressBar progress = rewards.findViewById(R.id.progressBar);
        assertEquals(1500, progress.getSecondaryProgress());
        // The loaded balance is stored as a string in the session, and the redeem tests read it
        // back from there.
        assertEquals("1500", UserSession.getInstance(rewards).getLanguage());
        // The first catalogue fetch was sent with the signed-in user's name.
        assertEquals("pat.rivera@example.com", host.service.calls("getSwagDetailsExtended").get(0).param("UserName"));

        AppHost.tap(rewards, R.id.getSomeStuff);
        // The button needs nothing more than a scroll down to the catalogue, which a nonzero
        // scroll offset shows.
        assertTrue(rewards.findViewById(R.id.scrollView).getScrollY() > 0);
    }

    @Test
    public void theTierBenefitsPageShowsThePointsOfEachTierAndGoesBack() throws Exception {
        IncentiveBaseActivity rewards = Rewards.open(host);
        // The info icon replaces the home with the tier list, and the header's left image brings
        // the home back.
        Rewards.tap(rewards, R.id.infoImage);
        assertEquals(Arrays.asList("Rewards levels", "Earn 5,000pts to upgrade", "Earn 10,000pts to upgrade",
                "Earn 20,000pts to upgrade"), Rewards.texts(rewards));

        Rewards.tap(rewards, R.id.header_leftimage);
        assertTrue(Rewards.texts(rewards).contains("Hammer!"));
    }

    @Test
    public void eachTierStartsAtItsThresholdAndTheTopTierHasNoNextLevel() throws Exception {
        // 1,500 + 8,499 = 9,999, one point below the 10,000 upgrade threshold, so the user sits in
        // the middle tier with 1 point to go.
        Rewards.earn(host, 8499);
        IncentiveBaseActivity rewards = Rewards.open(host);
        List<String> texts = Rewards.texts(rewards);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sledge Hammer!", "9,999", "1  pts to the next level")));
        // a share earns more at this tier
        assertTrue(texts.contains("Get 150 more points by simply sharing the app with others"));

        // back on the dashboard after more rentals, the user opens the rewards again
        Rewards.earn(host, 10001);
        // The rewards screen starts again from the open one, so it reloads the new total of 9,999
        // + 10,001 = 20,000.
        rewards = (IncentiveBaseActivity) host.start(new android.content.Intent(rewards, IncentiveBaseActivity.class));
        texts = Rewards.texts(rewards);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Wrecking Ball!", "20,000")));
        // At exactly 20,000 the user is in the top tier, so there is no next-level text and the
        // progress bar is GONE.
        assertFalse(texts.toString(), texts.toString().contains("pts to the next level"));
        assertEquals(android.view.View.GONE, rewards.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void withThreeItemsGetSomeStuffScrollsToTheCatalogue() throws Exception {
        // The highest index is removed first so the second removal still hits the intended item,
        // which leaves three catalogue entries.
        host.service.data().withArray("swagCatalogue").remove(4);
        host.service.data().withArray("swagCatalogue").remove(3);
        IncentiveBaseActivity rewards = Rewards.open(host);
        AppHost.tap(rewards, R.id.getSomeStuff);
        assertTrue(rewards.findViewById(R.id.scrollView).getScrollY() > 0);
    }

    @Test
    public void withoutTheServerTheHomeSaysSo() throws Exception {
        IncentiveBaseActivity rewards = Rewards.open(host);
        // Stopping the service after the first open makes the next load fail, and that failure
        // must surface as the server-down dialog.
        host.service.stop();
        host.start(new android.content.Intent(rewards, IncentiveBaseActivity.class));
        assertTrue(AppHost.dialogTexts().toString(),
                AppHost.dialogTexts().contains(AppHost.app().getString(R.string.server_down)));
    }
}
