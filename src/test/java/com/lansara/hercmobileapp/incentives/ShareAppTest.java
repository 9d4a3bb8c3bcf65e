/*
 * Robolectric tests of the share-the-app form on the rewards screen. Each test starts a fresh
 * AppHost for the US and drives it through Rewards. They check what host.service receives from the
 * share call and what the form and its alerts show for a blank, malformed or already-used address.
 * They also check how the banner and the answer change once five shares are in the ledger. The
 * helper shared seeds earlier shares, and each test calls it before Rewards.open.
 */
package com.lansara.hercmobileapp.incentives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.incentives.ui.IncentiveBaseActivity;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/** Sharing the app for points: the e-mail checks, the share call, the confirmation and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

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
     * Adds a share entry worth 100 points for the test account and the given friend. The third
     * test's five calls bring the account to the share limit.
     */
    private void shared(String friend) {
        host.service.data().withArray("pointsLedger").addObject()
                .put("Email", "pat.rivera@example.com").put("Kind", "share").put("Friend", friend).put("Points", 100);
    }

    @Test
    public void sharingEarnsPointsAndOkShowsTheNewBalance() throws Exception {
        IncentiveBaseActivity rewards = Rewards.open(host);
        // Tapping the points info line brings the share form to the front of incentives_container.
        Rewards.tap(rewards, R.id.incentivespointsInfoTextView);
        List<String> texts = Rewards.texts(rewards);
        assertTrue(texts.toString(), texts.contains("Earn 100 pts for every friend who gets the app ▼"));
        assertTrue(texts.contains("Share the app and earn points"));

        Rewards.type(rewards, R.id.incentives_share_app_mail, "jo.friend@example.com");
        Rewards.tap(rewards, R.id.sendbutton);
        // The first shareApp call must carry the signed-in account as UserName and the typed
        // address as Email.
        ServiceStandIn.Call call = host.service.calls("shareApp").get(0);
        assertEquals("pat.rivera@example.com", call.param("UserName"));
        assertEquals("jo.friend@example.com", call.param("Email"));
        assertTrue(Rewards.texts(rewards).toString(),
                Rewards.texts(rewards).contains("Thanks for sharing! You just earned 100pts."));
        // The session value already reads 1600, the balance after the 100-point share, before OK
        // asks for anything.
        assertEquals("1600", UserSession.getInstance(rewards).getLanguage());

        // OK sends getEarnPoints again for the signed-in user, and the screen redraws from that
        // answer.
        Rewards.tap(rewards, R.id.okbtn);
        assertEquals("pat.rivera@example.com", host.service.last("getEarnPoints").query.get("UserName"));
        texts = Rewards.texts(rewards);
        assertTrue(texts.toString(), texts.contains("1,600"));
        // 1600 plus the 3400 still needed makes 5000, the boundary the screen counts toward. The
        // double space is part of the expected text.
        assertTrue(texts.contains("3400  pts to the next level"));
    }

    @Test
    public void theAddressIsCheckedAndAnAddressSharedBeforeEarnsNothing() throws Exception {
        // The friend is in the ledger before the screens open, so the later send with that address
        // in other letter case is refused.
        shared("jo.friend@example.com");
        IncentiveBaseActivity rewards = Rewards.open(host);
        Rewards.tap(rewards, R.id.incentivespointsInfoTextView);

        // Sending with the field empty raises the incentives_email_field alert.
        Rewards.tap(rewards, R.id.sendbutton);
        assertTrue(AppHost.dialogTexts().contains(AppHost.app().getString(R.string.incentives_email_field)));
        AppHost.dismissDialog();

        // The address has no top-level domain, so it fails the format check. The field is then
        // cleared and nothing is sent.
        Rewards.type(rewards, R.id.incentives_share_app_mail, "jo.friend@example");
        Rewards.tap(rewards, R.id.sendbutton);
        assertTrue(AppHost.dialogTexts().contains(AppHost.app().getString(R.string.invalid_email)));
        TextView mail = Rewards.front(rewards).findViewById(R.id.incentives_share_app_mail);
        assertEquals("", mail.getText().toString());
        AppHost.dismissDialog();
        assertTrue(host.service.calls("shareApp").isEmpty());

        // The ledger size is taken before the duplicate send, to prove that the refused share adds
        // no entry.
        int ledger = host.service.data().withArray("pointsLedger").size();
        // Only the letter case differs from the seeded address, and the message echoes the address
        // as it was typed.
        Rewards.type(rewards, R.id.incentives_share_app_mail, "Jo.Friend@example.com");
        Rewards.tap(rewards, R.id.sendbutton);
        assertTrue(AppHost.dialogTexts().toString(),
                AppHost.dialogTexts().contains("You have already shared the app with Jo.Friend@example.com."));
        assertEquals("", mail.getText().toString());
        assertEquals(ledger, host.service.data().withArray("pointsLedger").size());
    }

    @Test
    public void pastTheLimitTheBannerGoesAndASharePassesOnTheServersMessage() throws Exception {
        // Five seeded shares reach the limit at which shares stop earning points.
        for (int i = 1; i <= 5; i++) {
            shared("friend" + i + "@example.com");
        }
        IncentiveBaseActivity rewards = Rewards.open(host);
        assertTrue(Rewards.texts(rewards).contains("Share the app with others"));
        Rewards.tap(rewards, R.id.incentivespointsInfoTextView);
        // At the limit the banner is hidden and the threshold message shows in its place.
        assertEquals(View.GONE, Rewards.front(rewards).findViewById(R.id.incentiveBanner).getVisibility());
        assertTrue(Rewards.texts(rewards).contains(AppHost.app().getString(R.string.incentives_share_message_threshold)));

        Rewards.type(rewards, R.id.incentives_share_app_mail, "friend6@example.com");
        Rewards.tap(rewards, R.id.sendbutton);
        assertTrue(Rewards.texts(rewards).toString(),
                Rewards.texts(rewards).contains("You have shared the app 5 times, the most that earns points."));
        // The sixth friend never reaches the ledger, so that share earned nothing.
        for (JsonNode entry : host.service.data().withArray("pointsLedger")) {
            assertTrue(!"friend6@example.com".equals(entry.path("Friend").asText()));
        }
        // sign-up, rentals and the five shares
        assertEquals("2000", UserSession.getInstance(rewards).getLanguage());
    }
}
