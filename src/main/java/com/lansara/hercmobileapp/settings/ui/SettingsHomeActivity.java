/*
 * Hosts the settings screens: a header fragment above a container that holds one settings page
 * fragment. The first page is chosen by the SETTINGS_PAGE intent extra, and replaceFragment swaps
 * pages later. The key of the page on show is stored through AppSession.setEmailAddress, and
 * onHeaderItemSelected and onBackPressed switch on that key to go back a page, finish, or save the
 * edit profile form. Logging out clears UserSession fields, the cart database, stored credentials
 * and incentive preferences, then restarts at WelcomeScreenActivity. The header fragment is held
 * through a WeakReference, so each use checks it for null first.
 */
package com.lansara.hercmobileapp.settings.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.lang.ref.WeakReference;

public class SettingsHomeActivity extends HercBaseActivity {
    UserSession sessionStore;
    /**
     * Holds USER_ID, PASS and JWT_TOKEN, which logout sets to null.
     */
    SecurePreferences prefs;
    /**
     * Created new on a fresh start. After recreation it is looked up by tag, and it is null if no
     * fragment carries that tag.
     */
    WeakReference<SettingsHeaderFragment> headerFragmentRef = null;
    SharedPreferences incentivesPrefs = null;
    CartDbManager cartDbManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restart from the welcome screen when the app was not initialized
        if (!WelcomeScreenActivity.isCreated) {
            Intent intent = new Intent(this, WelcomeScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // finish does not end onCreate, so the code below still runs for this finishing
            // instance.
            finish();
            AppLogger.debug("SettingsHomeActivity", "not initialized");
        } else {
            AppLogger.debug("SettingsHomeActivity", " initialized");
        }

        prefs =new SecurePreferences(this, "USER_PREF",
                AppUrls.CHANNEL_CODES, true);
        incentivesPrefs = getSharedPreferences("INCENTIVES_PREF", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_settings_home);
        String settingsPage = getIntent().getStringExtra("SETTINGS_PAGE");
        cartDbManager = new CartDbManager();
        // Opened here so that logout and resetIdleTimer can delete every cart row through it.
        cartDbManager.openDatabase(this);
        headerFragmentRef = new WeakReference<>(savedInstanceState == null ? SettingsHeaderFragment.newInstance()
                : (SettingsHeaderFragment) getSupportFragmentManager().findFragmentByTag("settingsheaderfragment"));

        SettingsBaseFragment startFragment = null;

        AppLogger.debug("SettingsHomeActivity", "In onCreate,  11111 catalog_option = " + settingsPage + "  & option = ");
        // Stores the starting page key. onHeaderItemSelected, onBackPressed and replaceFragment
        // read it back with getEmailAddress.
        AppSession.setEmailAddress(settingsPage);

        // A missing SETTINGS_PAGE extra makes this switch throw a NullPointerException. An unknown
        // key leaves startFragment null, and on a fresh start trans.add below then throws a
        // NullPointerException.
        switch (settingsPage) {
            case "settingshomescreen":
                AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_HOME");
                startFragment = new SettingsHomeFragment();
                break;
            case "settingseditprofile":
                AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_EDITPROFILE");
                startFragment = new SettingsEditProfileFragment();
                break;
            case "settingschangepwd":
                AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_CHANGEPWD");
                startFragment = new ChangePasswordFragment();
                break;
            case "settingsdeletemyaccount":
                AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_DELETE_MYACCOUNT");
                startFragment = new DeleteAccountFragment();
                break;
            case "settingsterms":
                AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_TERMS");
                startFragment = new TermsFragment();
                break;
            case "settingsprivacyprof":
                AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_PRIVACY");
                startFragment = new PrivacyPolicyFragment();
                break;
            // On the first screen, the logout key only opens the home page; the logout dialog is
            // shown from replaceFragment.
            case "settingslogout":
                AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_LOGOUT");
                startFragment = new SettingsHomeFragment();
                break;
            case "feedbackneedhelp":
                startFragment = new NeedHelpFragment();
                break;
        }

        sessionStore = UserSession.getInstance(this);

        // After recreation, the FragmentManager restores the earlier fragments itself, so adding
        // them again would stack duplicates in the containers.
        if (savedInstanceState == null) {
            AppLogger.debug("SettingsHomeActivity", "In onCreate,  222222 obj = " + startFragment);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            if (headerFragmentRef.get() != null) {
                // The tag lets a recreated activity find this header again, as the lookup above
                // does.
                trans.add(R.id.settingsheader_container, headerFragmentRef.get(), "settingsheaderfragment");
            }
            // The first page is not added to the back stack, so back from it falls to
            // onBackPressed's key handling and then finishes the activity.
            trans.add(R.id.settings_container, startFragment);
            trans.commit();
            AppLogger.debug("SettingsHomeActivity", "In onCreate, savedinstancecstate END ");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void replaceFragment(int module, String module_page, Fragment obj) {
        AppLogger.debug("SettingsHomeActivity", "  OnFragmentItemSelected,   selectedCatagory=" + module_page);
        AppLogger.debug("SettingsHomeActivity", "  OnFragmentItemSelected, currModule =" + AppSession.getEmailAddress());

        if (module_page.equals("settingslogout")) {
            showLogoutDialog(module_page);
        } else if (module_page.equals("clearuserdetails") || module_page.equals("settingscountryselection")) {
            logout(module_page);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Stores the new page key before the swap, so back and header actions see the page now
            // shown.
            AppSession.setEmailAddress(module_page);
            SettingsBaseFragment fragment = null;
            String header_title = null;
            // header_title is also the fragment tag. onHeaderItemSelected looks up the edit
            // profile page by the tag "EDIT PROFILE", so the two strings must stay equal.
            switch (module_page) {
                case "settingseditprofile":
                    AppLogger.debug("SettingsHomeActivity", "settings_page= SettingsHomeFragment");
                    fragment = new SettingsEditProfileFragment();
                    header_title = "EDIT PROFILE";
                    break;
                case "settingschangepwd":
                    AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_CHANGEPWD");
                    fragment = new ChangePasswordFragment();
                    header_title = "CHANGE PASSWORD";
                    break;
                case "settingsdeletemyaccount":
                    AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_DELETEMYACCOUNT");
                    fragment = new DeleteAccountFragment();
                    header_title = "DELETE ACCOUNT";
                    break;
                case "settingsterms":
                    AppLogger.debug("SettingsHomeActivity", "settings_page= SETTINGS_TERMS");
                    fragment = new TermsFragment();
                    header_title = "TERMS";
                    break;
                case "settingsprivacyprof":
                    AppLogger.debug("SettingsHomeActivity", "settings_page= SettingsPrivacyPolicyFragment");
                    fragment = new PrivacyPolicyFragment();
                    header_title = "PRIVACY POLICY";
                    break;
            }

            if (headerFragmentRef.get() != null) {
                headerFragmentRef.get().updateHeader(header_title);
            }
            AppLogger.debug("SettingsHomeActivity", " = " + header_title);
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(R.id.settings_container, fragment, header_title);
            // The back stack entry is what super.onBackPressed pops to return to the page shown
            // before.
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    @Override
    public void navigateTo(String tag) {
        AppLogger.debug("SettingsHomeActivity", "updateHeader ");
        if (headerFragmentRef.get() != null) {
            headerFragmentRef.get().updateHeader(tag);
        }
    }

    // item 1001 is the header's back action, 1002 the edit profile save action
    @Override
    public void onHeaderItemSelected(int item, String tag) {
        // Example: on the edit profile page, item 1002 calls validateAndSave on the fragment
        // tagged "EDIT PROFILE" and stays on the page, while item 1001 falls through to
        // onBackPressed, which goes back to the home page. Keys not listed, and items not handled
        // for a key, return without acting.
        String currModule = AppSession.getEmailAddress();
        switch (currModule) {
            case "feedbackneedhelp":
                if (item != 1001) return;
                break;
            case "settingseditprofile":
                if (item == 1002) {
                    AppLogger.debug("SettingsHomeActivity", " edit profile save aciton");
                    // findFragmentByTag returns null when no fragment has this tag. The tag comes
                    // from header_title in replaceFragment.
                    SettingsEditProfileFragment objEdit = (SettingsEditProfileFragment) getSupportFragmentManager().findFragmentByTag("EDIT PROFILE");
                    objEdit.validateAndSave();
                    return;
                } else if (item != 1001) {
                    return;
                }
                AppSession.setEmailAddress(currModule);
                break;
            case "settingschangepwd":
            case "settingsdeletemyaccount":
            case "settingsterms":
            case "settingsprivacyprof":
                if (item != 1001) return;
                AppSession.setEmailAddress(currModule);
                break;
            case "settingshomescreen":
                if (item != 1001) return;
                break;
            default:
                return;
        }
        onBackPressed();
    }

    /**
     * Handling platform back button
     */
    @Override
    public void onBackPressed() {
        String currModule = AppSession.getEmailAddress();
        AppLogger.debug("SettingsHomeActivity", "onBackPressed ---currModule= " + currModule);
        // The top pages (home and need help) set the key to "account" and finish. The detail pages
        // set the key back to the home page and clear the header title.
        switch (currModule) {
            case "settingshomescreen":
            case "feedbackneedhelp":
                AppSession.setEmailAddress("account");
                finish();
                break;
            case "settingseditprofile":
            case "settingschangepwd":
            case "settingsdeletemyaccount":
            case "settingsterms":
            case "settingsprivacyprof":
                AppSession.setEmailAddress("settingshomescreen");
                if (headerFragmentRef.get() != null) {
                    headerFragmentRef.get().updateHeader(null);
                }
                break;
        }
        // Runs for every key, including keys not listed, so the default back step follows each
        // case: on a detail page it pops the entry added by replaceFragment.
        super.onBackPressed();
    }

    private void showLogoutDialog(final String module_page) {
        // Inflated with the application context and no parent. The dialog's own views supply the
        // text and the two buttons.
        View promptView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_cart_dialog, null);
        HertzGothamNarrowBookTxtView dialog_description = (HertzGothamNarrowBookTxtView) promptView.findViewById(R.id.dialog_description);
        dialog_description.setText(R.string.logout_dialogtxt);
        HertzDINNextLTProMediumTxtView negativetxt = (HertzDINNextLTProMediumTxtView) promptView.findViewById(R.id.negative_text);
        negativetxt.setText(R.string.logout_negitiv_txt);
        final HertzDINNextLTProMediumTxtView positving_text = (HertzDINNextLTProMediumTxtView) promptView.findViewById(R.id.positive_text);
        positving_text.setText(R.string.logout_positiv_txt);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptView);

        // create alert dialog
        final AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
        // Taps outside the dialog do not close it; only the two buttons dismiss it here.
        alertD.setCanceledOnTouchOutside(false);
        // setup a dialog window
        positving_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty key, so the countryLoggedOut extra is never added on this path.
                logout("");
                alertD.dismiss();
            }
        });

        negativetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.dismiss();
            }
        });
    }

    /**
     * Clears each listed UserSession field and the logged-in and ESP flags, deletes all cart rows,
     * nulls the stored credentials and token, empties the incentives preferences, and clears the
     * back stack. It then starts WelcomeScreenActivity with CLEAR_TOP and NEW_TASK.
     */
    private void logout(String module_page){
        AppLogger.debug("SettingsHomeActivity", "App logout");
        sessionStore.setPickupLocation(null);
        sessionStore.setRentalDate(null);
        sessionStore.setCity(null);
        sessionStore.setBranchCode(null);
        sessionStore.setCountry(null);
        sessionStore.setDuration(null);
        sessionStore.setState(null);
        sessionStore.setDropoffLocation(null);
        sessionStore.setPhone(null);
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
        prefs.put("USER_ID", null);
        prefs.put("PASS", null);
        prefs.put("JWT_TOKEN", null);
        // apply writes the cleared preferences in the background rather than blocking the caller.
        incentivesPrefs.edit().clear().apply();
        sessionStore.setSessionToken(null);
        popFragmentBackStack();
        Intent intent = new Intent(this, WelcomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tell the welcome screen the logout came from country selection
        if(module_page.equals("settingscountryselection"))intent.putExtra("countryLoggedOut", true);
        startActivity(intent);
    }

    /**
     * Pops to the first back stack entry inclusive, which removes every entry. With no entries it
     * does nothing.
     */
    private void popFragmentBackStack() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Deletes every cart row when the session reports at least one cart item; an empty cart is
     * left as it is.
     */
    public void resetIdleTimer() {
        if (AppSession.getCartItemCount() > 0) {
            cartDbManager.deleteAll();
        }
    }
}
