/*
 * Robolectric tests of the account tab for a signed-out user in the US. Reached from the welcome
 * screen, it offers create-account and sign-in, which both open LoginHomeActivity with a
 * LOGIN_TYPE of 101 or 102 and the name of the screen they came from. Once sign-in succeeds and
 * the home activity resumes, the same tab turns into the account dashboard. Reached from the
 * cart's next button, the screen also shows guest checkout, and AppSession's e-mail address holds
 * a marker string that changes as the user moves between guest checkout and this screen.
 */
package com.lansara.hercmobileapp.account2;

import static com.lansara.hercmobileapp.account2.AccountDashboardTest.onAccountTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.Login.ui.CreateAccountFragment;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenTest;
import com.lansara.hercmobileapp.home.HomeScreenTest;
import com.lansara.hercmobileapp.util.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account tab of a signed-out user, and the same screen in the cart flow. */
@RunWith(RobolectricTestRunner.class)
public class AccountOnLaunchTest {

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
    public void signedOutTheAccountTabLeadsToCreateAccountAndSignIn() throws Exception {
        // The app is launched signed out, so the account tab shows the launch screen rather than a
        // dashboard.
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.account_layout);
        Activity home = host.follow();
        assertTrue(onAccountTab(home) instanceof AccountOnLaunchFragment);
        assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains("Start with 200 pts just by signing up"));
        // Guest checkout is hidden when the tab is opened from the welcome screen; only the cart
        // flow shows it.
        assertEquals(View.GONE, home.findViewById(R.id.acctguestCheckout).getVisibility());

        AppHost.tap(home, R.id.createNewAccount);
        Activity login = host.follow();
        assertTrue(login instanceof LoginHomeActivity);
        // getIntExtra falls back to 0, so a missing LOGIN_TYPE fails the check instead of passing
        // by chance.
        assertEquals(101, login.getIntent().getIntExtra("LOGIN_TYPE", 0));
        assertEquals("account", login.getIntent().getStringExtra("LOGIN_PREVIOUSSCREEN"));
        assertTrue(WelcomeScreenTest.shown((FragmentActivity) login) instanceof CreateAccountFragment);
        // Back finishes the login activity, and resumeTop brings the home activity forward again
        // so later taps reach it.
        AppHost.pressBack(login);
        assertTrue(login.isFinishing());
        host.resumeTop();

        AppHost.tap(home, R.id.acctSignIn);
        login = host.follow();
        assertEquals(102, login.getIntent().getIntExtra("LOGIN_TYPE", 0));
        AppHost.type(login, R.id.signin_emailId, "pat.rivera@example.com");
        AppHost.type(login, R.id.signin_password, "Rental2024");
        // The sign-in button's flow is followed, and home is resumed so its account tab is built
        // again for the signed-in user.
        AppHost.tap(login, R.id.button);
        host.follow();
        host.resumeTop();
        // signed in, the tab turns into the dashboard
        assertTrue(onAccountTab(home) instanceof AccountDashboardFragment);
        assertEquals("Account 100200", AppHost.text(home, R.id.acct_number));
    }

    @Test
    public void fromTheCartItAlsoOffersGuestCheckout() throws Exception {
        Activity home = HomeScreenTest.guestCart(host);
        // Moving on from the guest's cart opens the account screen, this time with guest checkout
        // visible.
        AppHost.tap(home, R.id.cart_next_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.acctguestCheckout).getVisibility());

        AppHost.tap(home, R.id.acctguestCheckout);
        // While the guest checkout form shows, AppSession's e-mail address holds the
        // "guestcheckoutfromcart" marker; going back through the header's left control sets it to
        // "AccountOnLaunchfromCart".
        assertEquals("guestcheckoutfromcart", AppSession.getEmailAddress());
        assertNotNull(home.findViewById(R.id.guest_firstname_edittext));
        AppHost.tap(home, R.id.homeheader_leftlayout);
        assertEquals("AccountOnLaunchfromCart", AppSession.getEmailAddress());

        AppHost.tap(home, R.id.createNewAccount);
        // The login intent is only read, not followed, so the test ends with the cart flow still
        // on screen.
        Intent login = host.nextStarted();
        assertEquals(LoginHomeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(101, login.getIntExtra("LOGIN_TYPE", 0));
        // From the cart, the create-account intent names "cartmainscreen" as the screen it came
        // from instead of "account".
        assertEquals("cartmainscreen", login.getStringExtra("LOGIN_PREVIOUSSCREEN"));
    }
}
