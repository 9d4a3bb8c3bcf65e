/*
 * Sets up the launch welcome screen, which decides at creation whether to log out, sign in
 * silently with stored credentials, ask for a country, or reapply a saved country. The saved
 * country sets the global country, language and brand codes in AppUrls. Credentials come from an
 * encrypted preference store, and the country choice and first-start flag come from
 * "CountrySelectionPrefs". login() needs userEmail and userPassword loaded first, and its callback
 * refreshes the sign-in views from the UserSession logged-in flag. Navigation tiles open
 * HomeActivity with a section name, and the sign-in and create-account views open
 * LoginHomeActivity with a login type code. Analytics lifecycle collection resumes in onResume and
 * pauses in onPause and on back press.
 */
package com.lansara.hercmobileapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HomeActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.storage.SecurePreferences;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcomescreen activity class
 **/
public class WelcomeScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout catalogLayout, solutionLayout, locationLayout, accountLayout;
    LinearLayout createAccountLayout, signinLayout;

    /**
     * Static flag set true in every onCreate and never reset by this class, so other classes can
     * read it.
     */
    public static boolean isCreated;

    SharedPreferences userSharedPrefs = null;
    UserSession sessionStore = null;

    private String userEmail = null, userPassword = null;
    private HertzGothamNarrowBookTxtView welcomeAcctText;
    private HertzGothamNarrowBookTxtView createAcctText;
    private HertzGothamNarrowBookTxtView signinText;
    private View createAcctDivider, signinDivider;
    private HertzGothamNarrowBookTxtView orSeparatorText;
    SecurePreferences userPreferences;
    LinearLayout  createAccountBGLayout, signInBGLayout;
    boolean isTablet;
    /**
     * Starts true for each new instance, so the auto-login block in onCreate runs once per
     * creation. That block and onResume both clear it.
     */
    boolean autoLoginPending=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_herc_welcome_screen);
        isCreated = true;

        // Resource-qualified boolean. Only when it is true is the "or" separator looked up and
        // later shown or hidden.
        isTablet = getResources().getBoolean(R.bool.isTabletRes);

        // ********************* Check for Logout *************************//

        Intent mainIntent = getIntent();

        // Runs before the credentials are read below, so those reads see the store as logout()
        // left it.
        if (mainIntent.getBooleanExtra("logout", false)) {
            logout();
        }
        if (mainIntent.getBooleanExtra("countryLoggedOut", false)) {
            // Starts the login screen but does not return, so the rest of onCreate still runs and
            // this activity stays beneath the login screen.
            openLoginScreen();

        }

        AppLogger.debug("WelcomeScreenActivity","to check this is executed or not, after launch login screen");
        sessionStore = UserSession.getInstance(this);
        userSharedPrefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        userPreferences = new SecurePreferences(WelcomeScreenActivity.this, "USER_PREF", AppUrls.CHANNEL_CODES, true);
        // A non-null USER_ID is what selects the auto-login path below, and PASS is what login()
        // later encrypts and sends.
        userEmail = userPreferences.getString("USER_ID");
        userPassword = userPreferences.getString("PASS");

        // Plain preference flag, read separately from UserSession, used only to hide the sign-in
        // views early.
        boolean isLogin= userSharedPrefs.getBoolean("ISLOGIN",false);

        //*************Check for selected country************************

        SharedPreferences prefs = getSharedPreferences("CountrySelectionPrefs", MODE_PRIVATE);
        // Defaults to true until saveCountry() writes false, so a fresh install always counts as a
        // first start.
        boolean firstStart = prefs.getBoolean("firstStart", true);
        // An empty default means no country has been saved yet, in which case the codes are left
        // unchanged.
        String coutryCode= prefs.getString("SelectedCountry","");

        if(autoLoginPending) {

            AppLogger.debug("WelcomeScreenActivity", "autlogin as shared pref is not null ==" + userEmail);

            // Mapping: "US" gives US/1/HG, and any other non-empty code, such as "CA", gives
            // CA/2/CR.
            if(!coutryCode.equalsIgnoreCase("")) {
                if (coutryCode.equals("US")) {
                    AppUrls.COUNTRY_CODE = "US";
                    AppUrls.LANGUAGE_CODE = "1";
                    AppUrls.BRAND_CODE = "HG";

                } else {
                    AppUrls.COUNTRY_CODE = "CA";
                    AppUrls.LANGUAGE_CODE = "2";
                    AppUrls.BRAND_CODE = "CR";
                }
            }

        // Four cases. With credentials and a saved country it signs in silently. With credentials
        // on a first start it clears them and asks for a country. Without credentials and with a
        // saved country it reapplies the codes. Without credentials on a first start it only asks
        // for a country.
        if (userEmail != null) {

            if (firstStart == false) {
                sessionStore.setZipCode(userPassword);
                login();
            }else{

                // Clears the stored credentials and session before the country prompt, so a login
                // saved before any country choice is not reused.
                logout();
                showCountryDialog();
            }

        } else {
            if (firstStart == false) {
                if(!coutryCode.equalsIgnoreCase("")) {
                    if (coutryCode.equals("US")) {
                        AppUrls.COUNTRY_CODE = "US";
                        AppUrls.LANGUAGE_CODE = "1";
                        AppUrls.BRAND_CODE = "HG";

                    } else {
                        AppUrls.COUNTRY_CODE = "CA";
                        AppUrls.LANGUAGE_CODE = "2";
                        AppUrls.BRAND_CODE = "CR";
                    }
                }

            }else{
                showCountryDialog();
            }

        }
        // Cleared so the block is not repeated within this instance.
        autoLoginPending=false;
        }

        /***********End *********************************/
        catalogLayout = (LinearLayout) findViewById(R.id.catalog_layout);
        catalogLayout.setOnClickListener(this);
        solutionLayout = (LinearLayout) findViewById(R.id.solution_layout);
        solutionLayout.setOnClickListener(this);
        locationLayout = (LinearLayout) findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(this);
        accountLayout = (LinearLayout) findViewById(R.id.account_layout);
        accountLayout.setOnClickListener(this);

        createAccountLayout = (LinearLayout) findViewById(R.id.createAccount_layout);
        createAccountLayout.setOnClickListener(this);

        createAccountBGLayout=(LinearLayout)findViewById(R.id.createAccountBG_layout);
        signInBGLayout=(LinearLayout)findViewById(R.id.signInBG_layout);


        welcomeAcctText = (HertzGothamNarrowBookTxtView) findViewById(R.id.tv_welcome_acctText);
        createAcctText = (HertzGothamNarrowBookTxtView) findViewById(R.id.createAcct);
        createAcctText.setText(R.string.create_account_txt);
        // Measuring with zero specs (UNSPECIFIED) gives the text's natural width before layout.
        // The divider under the text is then set to that width.
        createAcctText.measure(0, 0);
        int width = createAcctText.getMeasuredWidth();
        View v = findViewById(R.id.createAcct_view);
        createAcctDivider = v;
        ViewGroup.LayoutParams params = createAcctDivider.getLayoutParams();
        // Mutates the existing LayoutParams in place with no setLayoutParams call, so it relies on
        // the first layout pass not having happened yet.
        params.width = width;
        if(isTablet) {
            // Assigned only on tablets. The methods that toggle visibility touch this view only in
            // their tablet branches.
            orSeparatorText = (HertzGothamNarrowBookTxtView) findViewById(R.id.or_sepetator);

        }
        signinLayout = (LinearLayout) findViewById(R.id.signin_layout);
        signinLayout.setOnClickListener(this);


        signinText = (HertzGothamNarrowBookTxtView) findViewById(R.id.signin_btn);
        signinText.setText(R.string.signin_text);
        signinText.measure(0, 0);
        int signinWidth = signinText.getMeasuredWidth();
        View signinview = findViewById(R.id.signin_view);
        signinDivider = signinview;
        ViewGroup.LayoutParams signinparams = signinDivider.getLayoutParams();
        signinparams.width = signinWidth;

        AppLogger.debug("WelcomeScreenActivity", "view one as isLogged is true  111");
        // If ISLOGIN is true but the session is not logged in, updateSignInButtons() on the next
        // line shows the views again, so the session flag wins.
        if(isLogin){
            AppLogger.debug("WelcomeScreenActivity", "view one as isLogged is true");
            hideSignInViews();
        }
        // Must run after every view above is found, because it dereferences them.
        updateSignInButtons();

        // The SDK context is set here, before onResume starts lifecycle collection.
        Config.setContext(getApplicationContext());

        Config.setDebugLogging(Boolean.TRUE);

    }

    /**
     * Response Listener(Whether successful or not)
     */

    private StringCallback responseListener;

    /**
     * Login service Loader
     */

    private void login() {
         // One helper serves all three tasks: error alerts, password encryption and saving the
         // login response.
         final DialogHelper dobj = new DialogHelper();
        responseListener = new StringCallback() {
            @Override
            public void onResult(final String result) {
                try {
                    // A null or empty result is ignored, with no alert and no UI refresh.
                    if (result != null && !result.equals("")) {
                        // "701" and "700" are fixed result strings that show the server_down and
                        // connection_retry alerts instead of being parsed.
                        if (result == "701" || result.equals("701")) {
                            String alertTitle = getResources().getString(R.string.error_title);
                            String alertMsg = getResources().getString(R.string.server_down);
                            dobj.showAlert(alertTitle, alertMsg, WelcomeScreenActivity.this);
                        } else if (result == "700" || result.equals("700")) {
                            String alertTitle = getResources().getString(R.string.error_title);
                            String alertMsg = getResources().getString(R.string.connection_retry);
                            dobj.showAlert(alertTitle, alertMsg, WelcomeScreenActivity.this);
                        } else {
                            // Any other result is parsed as JSON. A parse error or a missing
                            // "Status Code" throws, is caught at the bottom and is only logged.
                            JSONObject jasonObj = new JSONObject(result);
                            // When Authentication successfull, store the login data
                            if (jasonObj.getString("Status Code").equals("200")) {

                                // Saving comes first, so the button refresh that follows reads
                                // whatever saveLoginResponse stored in the session.
                                dobj.saveLoginResponse(getApplicationContext(), jasonObj, sessionStore);

                                updateSignInButtons();

                                // The token is optional. If the response has none, any earlier
                                // JWT_TOKEN value stays untouched.
                                if (jasonObj.has("userToken")) {
                                    userPreferences.putString("JWT_TOKEN", jasonObj.getString("userToken"));
                                }

                            } else {
                                // A non-200 status leaves the session as it was and only refreshes
                                // the views.
                                updateSignInButtons();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.debug("WelcomeScreenActivity", "Exception in LOGIN" + e);
                }
            }// Login responseListener function ends here
        };
        final JSONObject params = new JSONObject();
        try {
            params.put("Email", userEmail);
            // The password is encrypted before sending. If a put throws, the exception is printed
            // and the request is still sent with whatever params were set.
            params.put("Password", dobj.encryptPassword(userPassword));
        } catch (JSONException exception) {
            exception.printStackTrace();

        }
        // Only the loader is constructed here. The outcome arrives later through responseListener,
        // which runs the branches above.
        new HertzServiceLoader(params, "https://aemweb.equipment.example/c/aem/servlets/myaccservices/app.userAuthenticate.json?", responseListener, this);

    }

    /**
     * Remove previous entries made into Back Stack
     */
    private void clearBackStack() {
        FragmentManager secondFragmentManager = getSupportFragmentManager();
        // With an empty back stack, getBackStackEntryAt(0) would fail, so nothing is popped.
        if (secondFragmentManager.getBackStackEntryCount() > 0) {
            int first = secondFragmentManager.getBackStackEntryAt(0).getId();
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, which pops the first entry and everything above
            // it and so empties the stack.
            secondFragmentManager.popBackStack(first, 1);
        }
    }

    /**
     * Clearing preferences while logout
     */
    private void logout() {
        AppLogger.debug("WelcomeScreenActivity","App logout...............................................");
        UserSession s = UserSession.getInstance(this);
        SecurePreferences pref = new SecurePreferences(this, "USER_PREF", AppUrls.CHANNEL_CODES, true);
        SharedPreferences promoPreferences = getSharedPreferences("INCENTIVES_PREF", MODE_PRIVATE);
        CartDbManager dbManager = new CartDbManager();
        // The database must be opened before deleteAll() below can clear the cart.
        dbManager.openDatabase(this);
        s.setAddress(null);
        s.setBranchCode(null);
        s.setCarType(null);
        s.setCity(null);
        s.setCompanyCode(null);
        s.setCountry(null);
        s.setDropoffLocation(null);
        s.setEmail(null);
        s.setFirstName(null);
        // Booleans are reset to false and every other session field to null, so
        // updateSignInButtons() then takes its logged-out branch.
        s.setEspUser(false);
        s.setLoggedIn(false);
        s.setPageParams(null);
        s.setPhone(null);
        s.setPickupDate(null);
        s.setPickupLocation(null);
        s.setRentalDate(null);
        s.setDuration(null);
        s.setUserParams(null);
        s.setState(null);
        s.setAccountNumber(null);
        s.setLastName(null);
        s.setJobsiteName(null);
        s.setCartId(null);
        dbManager.deleteAll();
        // Writing null credentials is meant to make the next onCreate take the no-credentials
        // path, skipping auto-login.
        pref.putString("USER_ID", null);
        pref.putString("PASS", null);
        pref.putString("JWT_TOKEN", null);
        // apply() writes asynchronously, while the in-memory preferences are cleared at once.
        promoPreferences.edit().clear().apply();

        clearBackStack();

    }

    /**
     * On Click functionality for navigation bar textviews
     */
    @Override
    public void onClick(View v) {

        AppLogger.debug("WelcomeScreenActivity", "onClick , view = " + v);
        Intent intent;
        // Each tile opens HomeActivity with an OPTION_SELECTED name, and the two account actions
        // open LoginHomeActivity.
        switch (v.getId()) {
            case R.id.catalog_layout:
                intent = new Intent(WelcomeScreenActivity.this, HomeActivity.class);
                intent.putExtra("OPTION_SELECTED", "catalog");
                startActivity(intent);
                break;
            case R.id.solution_layout:
                intent = new Intent(WelcomeScreenActivity.this, HomeActivity.class);
                intent.putExtra("OPTION_SELECTED", "solutions");
                startActivity(intent);
                break;
            case R.id.location_layout:
                intent = new Intent(WelcomeScreenActivity.this, HomeActivity.class);
                intent.putExtra("OPTION_SELECTED", "locations");
                startActivity(intent);
                break;
            case R.id.account_layout:
                intent = new Intent(WelcomeScreenActivity.this, HomeActivity.class);
                intent.putExtra("OPTION_SELECTED", "account");
                startActivity(intent);
                break;
            case R.id.createAccount_layout:
                intent = new Intent(WelcomeScreenActivity.this, LoginHomeActivity.class);
                // LOGIN_TYPE 101 is used for create account and 102 for sign in. openLoginScreen()
                // also sends 102.
                intent.putExtra("LOGIN_TYPE", 101);
                intent.putExtra("LOGIN_PREVIOUSSCREEN", "WelcomeScreenActivity");
                startActivity(intent);
                break;
            case R.id.signin_layout:
                intent = new Intent(WelcomeScreenActivity.this, LoginHomeActivity.class);
                intent.putExtra("LOGIN_TYPE", 102);
                intent.putExtra("LOGIN_PREVIOUSSCREEN", "WelcomeScreenActivity");
                startActivity(intent);
                break;
        }


    }

    /**
     * Action when clicked on Phone device back Key
     */
    @Override
    public void onBackPressed() {
        // finish() is called before the default back handling, after which lifecycle collection is
        // paused as in onPause.
        finish();

        super.onBackPressed();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again so a resumed instance, for example after returning from the login screen,
        // never repeats auto-login. The buttons are refreshed each time.
        autoLoginPending=false;
        updateSignInButtons();
        Config.collectLifecycleData(this);
        // The page name is passed both as the tracked state and to the session, which builds its
        // tracking data.
        Analytics.trackState("welcome:homescreen", UserSession.getInstance(this).getTrackingData("welcome:homescreen"));


    }

    /**
     * Action when activity destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    private void updateSignInButtons() {
        AppLogger.debug("WelcomeScreenActivity", "onClick , enableSignInButtons = " + sessionStore.isLoggedIn());
        // Logged in: the welcome text shows the session's phone value and the sign-in views are
        // hidden.
        if (sessionStore.isLoggedIn()) {
            welcomeAcctText.setText(sessionStore.getPhone());

            hideSignInViews();

            // hideSignInViews() also refreshes DateFormatter, so on this path the refresh runs
            // twice.
            DateFormatter.getInstance().refresh(this);
        } else {
            // else part for displaying sign in buttons when sign in is not done


            if(!isTablet) {
                createAcctText.setVisibility(View.VISIBLE);
                createAcctDivider.setVisibility(View.VISIBLE);
                createAccountBGLayout.setVisibility(View.VISIBLE);
                signInBGLayout.setVisibility(View.VISIBLE);
                signinText.setVisibility(View.VISIBLE);
                signinDivider.setVisibility(View.VISIBLE);
            }else{
                createAcctText.setVisibility(View.VISIBLE);
                createAcctDivider.setVisibility(View.VISIBLE);
                createAccountBGLayout.setVisibility(View.VISIBLE);
                signInBGLayout.setVisibility(View.VISIBLE);
                signinText.setVisibility(View.VISIBLE);
                signinDivider.setVisibility(View.VISIBLE);
                orSeparatorText.setVisibility(View.VISIBLE);

            }

            // Logged out: the generic all_account text replaces any earlier session value.
            welcomeAcctText.setText(getResources().getString(R.string.all_account));
        }
    }

    /**
     * Public, but it depends on the views found in onCreate, so calling it before them would
     * dereference null fields.
     */
    public void hideSignInViews() {
        DateFormatter.getInstance().refresh(this);

        if (!isTablet) {
            createAcctText.setVisibility(View.GONE);
            createAcctDivider.setVisibility(View.GONE);
            createAccountBGLayout.setVisibility(View.GONE);
            signInBGLayout.setVisibility(View.GONE);
            signinText.setVisibility(View.GONE);
            signinDivider.setVisibility(View.GONE);
        } else {
            createAcctText.setVisibility(View.GONE);
            createAcctDivider.setVisibility(View.GONE);
            createAccountBGLayout.setVisibility(View.GONE);
            signInBGLayout.setVisibility(View.GONE);
            signinText.setVisibility(View.GONE);
            signinDivider.setVisibility(View.GONE);
            orSeparatorText.setVisibility(View.GONE);
        }
    }

    /**
     * Method to intialize the login activity
     */
    private void openLoginScreen() {

        Intent intent = new Intent(WelcomeScreenActivity.this, LoginHomeActivity.class);
        intent.putExtra("LOGIN_TYPE", 102);
        intent.putExtra("LOGIN_PREVIOUSSCREEN", "WelcomeScreenActivity");
        startActivity(intent);


    }

    /**
     * Method to display the dialog for country selection
     */
    private void showCountryDialog() {
        AlertDialog.Builder alertCountrySelect = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(getApplicationContext());
        // Inflated with a null root, so any layout params on the view's root element are ignored.
        final View customview = factory.inflate(R.layout.customview, null);
        LinearLayout select_country_us = (LinearLayout) customview.findViewById(R.id.select_country_us);
        LinearLayout select_country_ca = (LinearLayout) customview.findViewById(R.id.select_country_ca);
        alertCountrySelect.setView(customview);
        final AlertDialog dialog = alertCountrySelect.create();
        // Not cancelable, so the only way out is one of the two country handlers below.
        dialog.setCancelable(false);
        dialog.show();
        select_country_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "US selected", Toast.LENGTH_SHORT).show();
                // The country is saved before the dialog is dismissed, so the codes in AppUrls are
                // set by the time the dialog closes.
                saveCountry("US");

                dialog.dismiss();


            }
        });
        select_country_ca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Canada Selected", Toast.LENGTH_SHORT).show();
                saveCountry("CA");
                dialog.dismiss();
            }
        });


    }


    /**
     * Method to store the country in shared preferences
     */
    private void saveCountry(String coutryCode) {

        SharedPreferences prefs = getSharedPreferences("CountrySelectionPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Writing false makes later launches skip the dialog. apply() persists asynchronously, but
        // the in-memory value is visible at once.
        editor.putBoolean("firstStart", false);
        editor.putString("SelectedCountry", coutryCode);
        editor.apply();

        // Same mapping as in onCreate: any code other than "US" gets the CA/2/CR values.
        if(coutryCode.equals("US"))
        {

            AppUrls.COUNTRY_CODE="US";
            AppUrls.LANGUAGE_CODE="1";
            AppUrls.BRAND_CODE="HG";


        }
        else{

            AppUrls.COUNTRY_CODE="CA";
            AppUrls.LANGUAGE_CODE = "2";
            AppUrls.BRAND_CODE="CR";
        }


    }
}
