/*
 * Hosts the login and sign-up fragments. onCreate reads LOGIN_TYPE and LOGIN_PREVIOUSSCREEN from
 * the launching intent, opens the stores that logout clears and adds the first fragment to
 * account_frag_container. previousScreen then decides how back behaves and where launchNextScreen
 * sends the user when a fragment is done: back through onBackPressed, to the welcome screen, or
 * out with a result. finishOnBack starts true and fragments can clear it through setLoadingState.
 * AppSession's email value is also checked by onBackPressed against "privacypolicyenabled" to
 * decide whether to log out.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.storage.SecurePreferences;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

public class LoginHomeActivity extends HercBaseActivity implements View.OnClickListener {
    FragmentTransaction fragmentTransaction = null;
    SharedPreferences sharedPrefs = null;
    private String previousScreen = null;
    /**
     * Set true in each onCreate; CreateAccountFragment sets it false when the user answers that
     * they already have an account.
     */
    private boolean finishOnBack = false;

    private LinearLayout headerContainer;
    private ImageView headerLeftImage;
    private ImageView headerRightImage;
    private HertzVitesseMediumTextView cartCountText;

    CartDbManager cartDbManager = null;
    /**
     * Built over USER_PREF; logout nulls the user id, password and token held here.
     */
    SecurePreferences credentialStore;

    UserSession sessionStore;

    @Override
    public void setLoadingState(boolean state){
        finishOnBack = state;
    }

    @Override
    public void onBackPressed() {
        // Read before any branch runs, so the logout check below sees the value as it stood when
        // back was pressed.
        String isEsp = AppSession.getEmailAddress();

        if(previousScreen != null) {
            switch (previousScreen) {
                case "catalogdetails":
                case "account":
                    AppLogger.debug("LoginHomeActivity", "In onBackPressed,  CATALOG_DETAIL calling finish() ");
                    // Example: launched from "account", the user taps yes, finishOnBack becomes
                    // false, nothing finishes here, and super.onBackPressed pops back to
                    // CreateAccountFragment.
                    if(finishOnBack){
                        finish();
                    }
                    break;

                case "cartmainscreen":
                    AppLogger.debug("LoginHomeActivity", "In onBackPressed,  11111 mLoginPrevious onBackPressed ");
                    // From the cart this always closes; "solutioncartscreen" is not listed and so
                    // takes the default branch.
                    finish();
                    break;

                default:
                    // The default and null-origin branches restore the header that fragments may
                    // have hidden.
                    hideKeyboard();

                    headerContainer.setVisibility(View.VISIBLE);
                    headerLeftImage.setVisibility(View.VISIBLE);
                    break;
            }
        }else{
            hideKeyboard();

            headerContainer.setVisibility(View.VISIBLE);
            headerLeftImage.setVisibility(View.VISIBLE);
        }

        // The null check comes first because the marker may be unset; logout runs before
        // super.onBackPressed, so stores are cleared even when back closes the activity.
        if(null != isEsp && isEsp.equals("privacypolicyenabled")) {
            AppLogger.debug("LoginHomeActivity", "onBackPressed ** STATE_LOGIN_PRIVACY");
            logout();
        }
        // Runs after any finish() above as well; with fragments on the back stack it pops one,
        // otherwise it finishes.
        super.onBackPressed();
    }

    /**
     * hides the keyboard
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open explicitly.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hands the origin back to the caller under ACCOUNT_ONLAUNCH_PREVIOUS together with the result
     * code, then closes.
     */
    private void finishWithResult(int resultCode, String mLoginPrevious) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ACCOUNT_ONLAUNCH_PREVIOUS", mLoginPrevious);
        setResult(resultCode, returnIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only headerLeftImage registers this listener, so the header back arrow behaves like the
        // system back key.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = null;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_home);

        sessionStore = UserSession.getInstance(this);

        // ADJUST_PAN shifts the window to keep the focused field visible instead of resizing the
        // layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        headerContainer = (LinearLayout) this.findViewById(R.id.accountheader_container);

        headerLeftImage = (ImageView) this.findViewById(R.id.header_leftimage);
        headerLeftImage.setImageResource(R.drawable.back_btn);
        headerLeftImage.setOnClickListener(this);

        headerRightImage = (ImageView) this.findViewById(R.id.header_rightimage);
        headerRightImage.setVisibility(View.GONE);

        cartCountText = (HertzVitesseMediumTextView) this.findViewById(R.id.header_cartcount);
        cartCountText.setVisibility(View.GONE);

        intent = getIntent();

        // A missing extra defaults to 101, so account creation is shown.
        int loginType = intent.getIntExtra("LOGIN_TYPE", 101);
        previousScreen = intent.getStringExtra("LOGIN_PREVIOUSSCREEN");

        AppLogger.debug("LoginHomeActivity", "In onCreate,  11111 login_option = " + loginType);

        String enterFragmentTag = null;
        LoginBaseFragment enterFragment = null;

        // 101 opens account creation, 102 opens sign in
        switch (loginType) {
            case 101:
                AppLogger.debug("LoginHomeActivity", "catalog_option= STATE_CREATE_ACCOUNT");
                enterFragment = CreateAccountFragment.newInstance(loginType);
                enterFragmentTag = "STATE_CREATE_ACCOUNT";
                break;
            case 102:
                AppLogger.debug("LoginHomeActivity", "catalog_option= STATE_SIGN_IN");
                enterFragment = new SignInFragment();
                enterFragmentTag = "STATE_SIGN_IN";
                break;
        }

        // Resets the back-finish flag on every creation, including recreation.
        setLoadingState(true);
        sharedPrefs = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        // The session, preference, credential and cart stores must all exist before logout can run
        // below.
        credentialStore = new SecurePreferences(this, "USER_PREF", AppUrls.CHANNEL_CODES, true);
        cartDbManager = new CartDbManager();
        cartDbManager.openDatabase(this);

        Intent intentFromWelcome = getIntent();
        // A caller can pass "logout" to open this screen with all stored user data wiped first.
        if (intentFromWelcome.getBooleanExtra("logout", false)) {
            logout();
        }

        // After recreation the fragment manager restores the fragments itself, so adding again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.account_frag_container, enterFragment, enterFragmentTag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Clears session fields, cart rows, stored credentials and all of USER_PREF; needs onCreate to
     * have set sessionStore, cartDbManager and credentialStore first.
     */
    public void logout() {
        AppLogger.debug("LoginHomeActivity", "App logout");

        sessionStore.setPickupLocation(null);
        sessionStore.setRentalDate(null);
        sessionStore.setCity(null);
        sessionStore.setBranchCode(null);
        sessionStore.setCountry(null);
        sessionStore.setDuration(null);
        sessionStore.setState(null);
        sessionStore.setDropoffLocation(null);
        sessionStore.setPhone(null);
        // Flags are reset to false rather than null; every other session field is nulled.
        sessionStore.setEspUser(false);
        sessionStore.setLoggedIn(false);
        sessionStore.setAddress(null);
        sessionStore.setIgnoredTextA(null);
        sessionStore.setFirstName(null);
        sessionStore.setIgnoredTextB(null);
        sessionStore.setIgnoredTextC(null);
        sessionStore.setIgnoredTextD(null);
        sessionStore.setPickupDate(null);
        sessionStore.setCarType(null);
        sessionStore.setEmail(null);
        sessionStore.setCompanyCode(null);
        sessionStore.setUserParams(null);
        sessionStore.setPageParams(null);
        cartDbManager.deleteAll();
        credentialStore.putString("USER_ID", null);
        credentialStore.putString("PASS", null);
        credentialStore.putString("JWT_TOKEN", null);
        // Drops every key in USER_PREF; apply writes to disk in the background.
        sharedPrefs.edit().clear().apply();

        // Resets the marker so the privacy check in onBackPressed no longer matches.
        AppSession.setEmailAddress("");
    }

    public void openWelcomeScreen() {
        Intent welcomeActivity = new Intent(LoginHomeActivity.this, WelcomeScreenActivity.class);
        // With CLEAR_TOP, an existing WelcomeScreenActivity in the task is brought forward and
        // activities above it are removed.
        welcomeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(welcomeActivity);
        LoginHomeActivity.this.finish();
    }

    public void launchNextScreen() {
        AppLogger.debug("LoginHomeActivity", "In launchLoginNextScreen,  11111 mLoginPrevious = " + previousScreen);

        hideKeyboard();

        // previousScreen comes from LOGIN_PREVIOUSSCREEN; a switch on a String needs it non-null.
        switch (previousScreen) {
            case "WelcomeScreenActivity":
                Intent welcomeActivity = new Intent(LoginHomeActivity.this, WelcomeScreenActivity.class);
                welcomeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(welcomeActivity);
                LoginHomeActivity.this.finish();
                // continues into the account case
            case "account":
            case "catalogdetails":
                String prevScreen = previousScreen;
                // The origin name becomes AppSession's email value; it never equals
                // "privacypolicyenabled", so the back call below does not log out.
                AppSession.setEmailAddress(prevScreen);
                // For "account" and "catalogdetails" this finishes only while finishOnBack is
                // true; otherwise it pops the fragment stack.
                onBackPressed();
                break;
            case "cartmainscreen":
            case "solutioncartscreen":
                // Cart origins close with RESULT_OK and return their origin to the caller.
                finishWithResult(RESULT_OK, previousScreen);
                break;
            default:
                break;
        }
    }
}
