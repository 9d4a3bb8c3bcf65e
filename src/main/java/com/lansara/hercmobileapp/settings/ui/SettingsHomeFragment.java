/*
 * Builds the settings home screen: a list of rows whose visibility depends on whether UserSession
 * reports a logged-in user, a country row with a flag, and the installed version name. Most row
 * taps ask the hosting activity, through HeaderCallbacks.replaceFragment, to show a screen named
 * by a string key; the rate and update rows open the store listing. Choosing a country runs from
 * showCountryPicker to selectCountry, which either saves the choice at once or, for a logged-in
 * user switching country, goes through showCountryChangeDialog. Both paths write the choice to the
 * CountrySelectionPrefs preferences and set the static AppUrls country, language and brand codes
 * that the terms and privacy screens read.
 */
package com.lansara.hercmobileapp.settings.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowMediumTextView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

public class SettingsHomeFragment extends SettingsBaseFragment implements View.OnClickListener {

    private HertzVitesseBoldTextView headerTitle;
    RelativeLayout editProfileRow, changePasswordRow, termsRow, privacyRow, logoutRow, rateRow, updateRow, selectCountryRow,deleteAccountRow;

    private ImageView countryFlag;
    private View divider1, divider2, divider3, divider4;
    HertzGothamNarrowMediumTextView versionText;

    /**
     * Assigned in onCreate; onCreateView and selectCountry use it without a null check, so both
     * rely on onCreate having run first.
     */
    UserSession session = null;

    /**
     * Confirmation dialog for a logged-in user switching country. country is the newly picked
     * code; it is saved only when the positive text is tapped, and the negative text closes the
     * dialog with nothing changed.
     */
    private void showCountryChangeDialog(String country) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.custom_cart_dialog, null);
        HertzGothamNarrowBookTxtView txtMsgHere = (HertzGothamNarrowBookTxtView) promptView.findViewById(R.id.dialog_description);
        txtMsgHere.setText(R.string.country_logout_dialogtxt);
        HertzDINNextLTProMediumTxtView txtNegative = (HertzDINNextLTProMediumTxtView) promptView.findViewById(R.id.negative_text);
        txtNegative.setText(R.string.logout_negitiv_txt);
        HertzDINNextLTProMediumTxtView txtPositive = (HertzDINNextLTProMediumTxtView) promptView.findViewById(R.id.positive_text);
        txtPositive.setText(R.string.logout_positiv_txt);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);
        final AlertDialog alert = alertDialogBuilder.create();

        alert.show();
        // Taps outside the dialog no longer dismiss it; this call does not change how the back key
        // behaves.
        alert.setCanceledOnTouchOutside(false);

        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same keys as selectCountry: firstStart is cleared and SelectedCountry is
                // overwritten, and apply writes them to disk in the background.
                SharedPreferences pref = getActivity().getSharedPreferences("CountrySelectionPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("firstStart", false);
                editor.putString("SelectedCountry", country);
                editor.apply();
                if(country.equalsIgnoreCase("CA")){
                    countryFlag.setImageResource(R.drawable.canada_flag);
                }else
                {
                    countryFlag.setImageResource(R.drawable.us_flag);
                }
                // Same mapping as selectCountry: "US" gives US/1/HG and anything else gives
                // CA/2/CR; afterwards the activity is asked to switch to the
                // settingscountryselection screen.
                if (country.equals("US")) {
                    AppUrls.COUNTRY_CODE = "US";
                    AppUrls.LANGUAGE_CODE = "1";
                    AppUrls.BRAND_CODE = "HG";
                } else {
                    AppUrls.COUNTRY_CODE = "CA";
                    AppUrls.LANGUAGE_CODE = "2";
                    AppUrls.BRAND_CODE = "CR";
                }

                ((HeaderCallbacks) getActivity()).replaceFragment(0, "settingscountryselection", SettingsHomeFragment.this);
                alert.dismiss();
            }
        });
        txtNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    /**
     * Builds the country chooser from the customview layout. Each country row shows a toast,
     * passes its code to selectCountry and closes the chooser. Cancelling the chooser leaves the
     * saved country unchanged.
     */
    private void showCountryPicker() {


        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.customview, null);

        LinearLayout selectCountryUs = (LinearLayout) view.findViewById(R.id.select_country_us);
        LinearLayout selectCountryCa = (LinearLayout) view.findViewById(R.id.select_country_ca);
        builder.setView(view);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        selectCountryUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "US selected", Toast.LENGTH_SHORT).show();
                selectCountry("US");
                dialog.dismiss();
            }
        });
        selectCountryCa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Canada Selected",
                        Toast.LENGTH_SHORT).show();
                selectCountry("CA");
                dialog.dismiss();
            }
        });
    }

    /**
     * Decides whether a picked code needs confirmation. Example: saved "US", logged in, pick "CA"
     * shows the dialog; picking "US" again, or picking "CA" while logged out, saves straight away.
     */
    private void selectCountry(String country) {
        SharedPreferences pref = getActivity().getSharedPreferences("CountrySelectionPrefs", Context.MODE_PRIVATE);
        String selectedCountry = pref.getString("SelectedCountry", "");
        // This comparison ignores case, so saved "ca" and picked "CA" count as the same country
        // and skip the dialog.
        if (session.isLoggedIn() && !country.equalsIgnoreCase(selectedCountry)) {
            showCountryChangeDialog(country);
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("firstStart", false);
            editor.putString("SelectedCountry", country);
            editor.apply();
            if(country.equalsIgnoreCase("CA")){
                countryFlag.setImageResource(R.drawable.canada_flag);
            }else
            {
                countryFlag.setImageResource(R.drawable.us_flag);
            }
            // Unlike the check above, this one is case-sensitive, and it is true whenever the
            // saved value differs from the picked code, including the first pick when nothing is
            // stored yet. The cast below requires the host activity to be SettingsHomeActivity.
            if (!country.equals(selectedCountry)) {
                // the country changed: reset the session state
                ((SettingsHomeActivity) getActivity()).resetIdleTimer();
                session.setSessionToken(null);
                session.setTravelAgent(true);
            }
            // The confirmation dialog sets these itself once the user agrees. US maps to 1/HG;
            // anything else maps to 2/CR.
            if (country.equals("US")) {
                AppUrls.COUNTRY_CODE = "US";
                AppUrls.LANGUAGE_CODE = "1";
                AppUrls.BRAND_CODE = "HG";
            } else {
                AppUrls.COUNTRY_CODE = "CA";
                AppUrls.LANGUAGE_CODE = "2";
                AppUrls.BRAND_CODE = "CR";
            }
        }
    }

    /**
     * Routes row taps. Screen rows ask the host activity to swap in the screen named by the key,
     * with 0 as the first argument and this fragment as the caller; the rate and update rows share
     * one case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_editprof:
                AppLogger.debug("SettingsHomeFragment", "edit profile action here");
                ((HeaderCallbacks) getActivity()).replaceFragment(0, "settingseditprofile", this);
                break;

            case R.id.settings_changepwd:
                AppLogger.debug("SettingsHomeFragment", "settings_changepwd action here");
                ((HeaderCallbacks) getActivity()).replaceFragment(0, "settingschangepwd", this);
                break;

            case R.id.settings_terms:
                AppLogger.debug("SettingsHomeFragment", "terms action here");
                ((HeaderCallbacks) getActivity()).replaceFragment(0, "settingsterms", this);
                break;

            case R.id.settings_privacy:
                AppLogger.debug("SettingsHomeFragment", "settings_privacy");
                ((HeaderCallbacks) getActivity()).replaceFragment(0, "settingsprivacyprof", this);
                break;

            case R.id.rl_select_country:
                AppLogger.debug("SettingsHomeFragment", "select country  action here");
                showCountryPicker();
                break;
            case R.id.settings_logout:
                AppLogger.debug("SettingsHomeFragment", "log out action here");
                ((HeaderCallbacks) getActivity()).replaceFragment(0, "settingslogout", this);
                break;

            case R.id.rl_rate:
            case R.id.rl_update:
                // Both rows open the same store listing for this fixed package name.
                final String appPackageName = "com.lansara.hercmobileapp";
                final Uri webUri = Uri.parse("market://details?id=" + appPackageName);
                final Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT
                // together with MULTIPLE_TASK opens it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // A device with no app for the market: scheme throws ActivityNotFoundException,
                // and the listing then opens as a web page in a browser instead.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.rl_delete:
                AppLogger.debug("SettingsHomeFragment", "delete account  action here");
                ((HeaderCallbacks) getActivity()).replaceFragment(0, "settingsdeletemyaccount", this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config gets the activity context before onResume's analytics calls, and the shared
        // UserSession is fetched once for the rest of the fragment.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
        session = UserSession.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_home, container, false);

        // The title is looked up in the activity, not rootView, so the header view with this id
        // must already be attached; it reads setting_home when logged in and setting_info
        // otherwise.
        headerTitle = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.settinghdr_center);
        headerTitle.setText(getResources().getString(session.isLoggedIn() ? R.string.setting_home : R.string.setting_info));

        editProfileRow = (RelativeLayout) rootView.findViewById(R.id.settings_editprof);
        // The edit profile, change password, delete account and logout rows, plus the four
        // dividers, show only to a logged-in user; the terms, privacy, country, rate and update
        // rows always show.
        editProfileRow.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        editProfileRow.setOnClickListener(this);

        changePasswordRow = (RelativeLayout) rootView.findViewById(R.id.settings_changepwd);
        changePasswordRow.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        changePasswordRow.setOnClickListener(this);

        termsRow = (RelativeLayout) rootView.findViewById(R.id.settings_terms);
        termsRow.setOnClickListener(this);

        privacyRow = (RelativeLayout) rootView.findViewById(R.id.settings_privacy);


        rateRow = (RelativeLayout) rootView.findViewById(R.id.rl_rate);


        updateRow = (RelativeLayout) rootView.findViewById(R.id.rl_update);

        deleteAccountRow= (RelativeLayout) rootView.findViewById(R.id.rl_delete);
        deleteAccountRow.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        deleteAccountRow.setOnClickListener(this);

        logoutRow = (RelativeLayout) rootView.findViewById(R.id.settings_logout);
        logoutRow.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        logoutRow.setOnClickListener(this);

        selectCountryRow = (RelativeLayout) rootView.findViewById(R.id.rl_select_country);
        selectCountryRow.setOnClickListener(this);
        countryFlag = (ImageView) rootView.findViewById(R.id.country_flag);
        SharedPreferences pref = getActivity().getSharedPreferences("CountrySelectionPrefs", Context.MODE_PRIVATE);
        String strCountry = pref.getString("SelectedCountry", "");
        // The flag follows the saved country: "CA" in any letter case gives the Canadian flag, and
        // anything else, including no saved value, gives the US flag.
        if(strCountry.equalsIgnoreCase("CA")){
            countryFlag.setImageResource(R.drawable.canada_flag);
        }else
        {
            countryFlag.setImageResource(R.drawable.us_flag);
        }

        privacyRow.setOnClickListener(this);

        rateRow.setOnClickListener(this);
        updateRow.setOnClickListener(this);

        divider1 = (View) rootView.findViewById(R.id.settings_divone);
        divider2 = (View) rootView.findViewById(R.id.settings_divtwo);
        divider3 = (View) rootView.findViewById(R.id.settings_div7);
        divider4 = (View) rootView.findViewById(R.id.settings_div9);

        divider1.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        divider2.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        divider3.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        divider4.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        versionText = (HertzGothamNarrowMediumTextView) rootView.findViewById(R.id.version);
        String version = null;
        try {
            // If the package lookup fails, version stays null and the version text is left empty.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(version);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle collection runs while this screen is in front and is paused again in onPause.
        Config.collectLifecycleData(getActivity());
        Analytics.trackState("myaccount:settings:mainPage", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:settings:mainPage"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

}
