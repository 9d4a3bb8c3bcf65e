/*
 * Lets the user choose a location for the equipment catalog, either by typing a postal code or by
 * locating the device, and stores the nearest branch in the UserSession. Typed input is checked in
 * a TextWatcher and, once it is long enough, posted to the branch lookup service. The
 * current-location path first reverse-geocodes the device position through the Google Geocoding
 * API, then posts the postal code it finds to the same service. Both paths end in
 * branchListListener, which parses the reply through handleBranchResponse, shows the branch city
 * or "Not Found", and saves the branch details. Navigation back goes through the parent container
 * fragment chosen by previousScreen, either when the user taps the result or automatically when
 * pendingSearch is set.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.service.LocationFinder;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.solutions.ui.SolutionsContainerFragment;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogLocationFragment extends Fragment {
    /**
     * cityStateZip, fullAddress and branchCode are filled from the first branch record by
     * handleBranchResponse and later copied into the session by applyBranchToAccount.
     */
    private String cityStateZip = null;
    private String fullAddress = null;
    private StringCallback branchListListener = null;
    private StringCallback geocodeListener;
    private UserSession userSession = null;
    private ArrayList<BranchInfo> branches = null;
    /**
     * Held weakly so the fragment does not keep the activity alive; applyBranchToAccount writes to
     * the session only while the reference still resolves.
     */
    private WeakReference<Activity> activityRef = null;
    private EditText zipCodeInput;
    private String branchCode = null;
    private String countryCode = null;
    private HertzGothamNarrowBookTxtView currentLocationView;
    private HertzGothamNarrowBookTxtView searchedLocationView;
    private ImageView clearButton;
    private String previousScreen = null;
    /**
     * Last postal code used for a lookup, set from typed input or from the geocode reply, and
     * saved as the selected zip code.
     */
    private String postalCode = null;
    /**
     * Set false by onTextChanged for a rejected entry; afterTextChanged runs after onTextChanged
     * for the same edit, sees the flag and shows the error, which resets it to true.
     */
    private boolean zipCodeValid = true;
    /**
     * The confirm dialog currently shown for a cart location change, kept so its own confirm
     * listener can dismiss it before navigating.
     */
    Dialog alertDialog;
    /**
     * True only while a current-location search is in flight; when the branch reply arrives,
     * navigation happens without a tap. Each failure path clears it so a later typed search does
     * not navigate on its own.
     */
    private boolean pendingSearch = false;
    LocationFinder locationProvider;
    Location location;

    private DialogHelper dialogHelper;
    private View.OnClickListener cartChangeListener, solutionsChangeListener;
    /**
     * Result of the letters-and-digits regex for the current text, recomputed on every text
     * change.
     */
    boolean zipCodeFormatValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogHelper();

        // Captured here, before the view exists, so later callbacks can tell whether the activity
        // is still alive.
        activityRef = new WeakReference<Activity>(getActivity());
        locationProvider = new LocationFinder(getContext());


        userSession = UserSession.getInstance(getActivity());

        // The brand code from a logged-in session decides which input rules the TextWatcher
        // applies; guests fall back to the default brand code. onResume and each text change
        // refresh the value.
        if(userSession.isLoggedIn())
            countryCode = userSession.getBrandCode();
        else
            countryCode = AppUrls.BRAND_CODE;


        // Built before any click can start a geolocation lookup, because lookupCurrentZip passes
        // geocodeListener to the loader.
        setupGeocodeListener();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Names the screen that opened this one; the click handlers and the branch callback
            // compare it with "cartmainscreen" and "solutioncartscreen" to pick the parent
            // callback.
            previousScreen = bundle.getString("CATLOC_PREVIOUS");
        }
        branchListListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                // The reply can arrive after the user has left the screen, and the code below
                // needs both the activity and the view.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                if (result != null) {
                    handleBranchResponse(result);
                } else {
                    // A null reply is treated as no branches, so the "Not Found" path below runs.
                    branches = new ArrayList<BranchInfo>();
                }

                // handleBranchResponse leaves the list empty on the 700/701 codes, on a non-200
                // status, on zero results and on a parse error, so each of those cases also shows
                // "Not Found".
                if (!branches.isEmpty()) {
                    searchedLocationView.setVisibility(View.VISIBLE);
                    // Only the first branch is ever added, so index 0 is the whole result.
                    searchedLocationView.setText(branches.get(0).getCity() + ", " + branches.get(0).getState());
                    applyBranchToAccount();
                } else {
                    searchedLocationView.setVisibility(View.VISIBLE);
                    searchedLocationView.setText("Not Found");
                    if (AppUrls.COUNTRY_CODE.equals("CA")) {
                        // The message is chosen by the build's country code, not by the session
                        // brand code.
                        dialogHelper.showMessage(getResources().getString(R.string.branchstatus_errormessage_catalog_ca), getActivity());
                    } else {
                        dialogHelper.showMessage(getResources().getString(R.string.branchstatus_errormessage_catalog), getActivity());
                    }

                }

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Reached only on the current-location path; a typed search waits for the user to
                // tap the result instead.
                if(pendingSearch){
                    pendingSearch = false;

                    // The parent is cast to SolutionsContainerFragment for the solutions cart and
                    // to CatalogContainerFragment otherwise, so the fragment must be hosted by the
                    // matching container.
                    if (previousScreen.equals("cartmainscreen")) {
                        ((CatalogContainerFragment) getParentFragment()).headerIconListener("cataloglocationsearch", "cartmainscreen");
                    } else if (previousScreen.equals("solutioncartscreen")) {
                        ((SolutionsContainerFragment) getParentFragment()).handleHeaderIcon("cataloglocationsearch", "solutioncartscreen");
                    } else {
                        ((CatalogContainerFragment) getParentFragment()).headerIconListener("cataloglocationsearch", "catalogdetails");
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_catalog_location, container, false);

        zipCodeInput = view.findViewById(R.id.catalog_location_zipcode);
        // Input rules come from the build's country code: "CA" allows up to 7 characters from the
        // zip_digits_ca set, and any other value allows up to 5 characters from the zip_digits set
        // with a numeric keypad.
        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            zipCodeInput.setHint(getResources().getString(R.string.profileInfo_zipcode_ca));
            zipCodeInput.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits_ca)));
            // setRawInputType changes the keyboard type but keeps the key listener set on the line
            // above.
            zipCodeInput.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            zipCodeInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(7)
            });
        } else {
            zipCodeInput.setHint(getResources().getString(R.string.profileInfo_zipcode));
            zipCodeInput.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.zip_digits)));
            zipCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            zipCodeInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(5)
            });
        }

        currentLocationView = view.findViewById(R.id.catalog_current_location_set);
        searchedLocationView = view.findViewById(R.id.catalog_searched_location);
        currentLocationView.setText(currentLocationView.getText());
        clearButton = view.findViewById(R.id.cross_image);
        zipCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A rejected entry is reported after the edit is applied; showInvalidZipError
                // clears the text, which fires this watcher again with empty text and ends there.
                if (!zipCodeValid) {
                    showInvalidZipError();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(View.VISIBLE);
                // True when the text holds only letters, digits and spaces and has at least one
                // letter or space: "K1A 0B1" gives true, "12345" gives false.
                zipCodeFormatValid = s.toString().matches("^(?=.*[a-zA-Z ])([a-zA-Z0-9 ]+)$");

                if(userSession.isLoggedIn())
                    countryCode = userSession.getBrandCode();
                else
                    countryCode = AppUrls.BRAND_CODE;

                // An empty field hides the clear button and the previous result; no lookup is
                // made.
                if (s.toString().length() <= 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchedLocationView.setVisibility(View.GONE);
                } else {
                    // Brand code "CR": spaces are ignored when counting, so "K1A 0B" (5
                    // characters) waits and "K1A 0B1" (6) goes on to the format check.
                    if(countryCode.equals("CR")) {
                        if(s.toString().replaceAll(" ", "").length() < 6){
                            return;
                        }
                        AppLogger.debug("CATALOG_LOC", "entered CANADA_USER success");
                        if (zipCodeFormatValid) {
                            zipCodeValid = true;
                            // Read from the field, not from s; both hold the same text at this
                            // point.
                            postalCode = zipCodeInput.getText().toString();

                            JSONObject req = new JSONObject();
                            try {
                                req.put("DeviceType", "android");
                                final String postalCodeNew = dialogHelper.formatZipCode(postalCode);
                                req.put("Zipcode", postalCodeNew);
                                // The account number is added only for a logged-in user who has
                                // one, so a guest request carries just DeviceType and Zipcode.
                                if(userSession.isLoggedIn() &&userSession.hasAccount())
                                    req.put("Account", userSession.getAccountNumber());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The reply goes to branchListListener, which is shared by the typed
                            // and current-location paths.
                            HertzServiceLoader loader = new HertzServiceLoader(req, "https://web.equipment.example/c/aem/servlets/services/branches.getNearByBranchNew.json?", branchListListener, getActivity());
                            if (loader.isTaskRunning()) {
                                hideKeyboard();
                            }
                        } else {
                            AppLogger.debug("CATALOG_LOC", "entered CANADA_USER fail");
                            // Makes afterTextChanged show the error and clear the field.
                            zipCodeValid = false;
                        }
                    } else if (countryCode.equals("HG")) {
                        AppLogger.debug("CATALOG_LOC", "entered US 1111111");
                        if (s.toString().length() >= 5) {
                            AppLogger.debug("CATALOG_LOC", "entered US_USER >5 2222");
                            // US zip codes are digits only, so a letter makes the entry invalid
                            if (!zipCodeFormatValid) {
                                zipCodeValid = true;
                                postalCode = zipCodeInput.getText().toString();

                                JSONObject req = new JSONObject();
                                try {
                                    req.put("DeviceType", "android");
                                    final String postalCodeNew = dialogHelper.formatZipCode(postalCode);
                                    req.put("Zipcode", postalCodeNew);
                                    if(userSession.isLoggedIn() &&userSession.hasAccount())
                                        req.put("Account", userSession.getAccountNumber());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                HertzServiceLoader loader = new HertzServiceLoader(req, "https://web.equipment.example/c/aem/servlets/services/branches.getNearByBranchNew.json?", branchListListener, getActivity());
                                if (loader.isTaskRunning()) {
                                    hideKeyboard();
                                }
                            } else {
                                AppLogger.debug("CATALOG_LOC", "entered US_USER fail");
                                zipCodeValid = false;
                            }
                        } else if(zipCodeFormatValid){
                            AppLogger.debug("CATALOG_LOC", "entered US_USER >5  333CharExist="+zipCodeFormatValid+ "  s == " +s.toString());
                            zipCodeValid = false;
                        } else{
                            // Any other brand code falls through both branches, so typed input
                            // never starts a lookup for it.
                            return;
                        }
                    }
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the TextWatcher with empty text, which also hides the result
                // view.
                zipCodeInput.getText().clear();
                clearButton.setVisibility(View.INVISIBLE);
                searchedLocationView.setText("");
            }
        });

        searchedLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the "Not Found" text does nothing; any other result commits the
                // location.
                if (!searchedLocationView.equals("") && !searchedLocationView.getText().equals("Not Found")) {
                    // Only the cart screens record the typed postal code as the cart's selected
                    // zip code; every path marks the location as changed.
                    if (previousScreen.equals("cartmainscreen") || previousScreen.equals("solutioncartscreen")) {
                        userSession.setCartLocationChanged(true);
                        userSession.setSelectedZipCode(postalCode);
                    }
                    userSession.setLocationChanged(true);
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The cart screens ask for confirmation first, and navigation happens only
                    // from the dialog's confirm listener; other screens navigate at once.
                    if (previousScreen.equals("cartmainscreen")) {
                        cartChangeListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                                ((CatalogContainerFragment) getParentFragment()).headerIconListener("cataloglocationsearch", "cartmainscreen");
                            }
                        };
                        // A fresh DialogHelper shows the dialog, and the returned Dialog is kept
                        // in alertDialog for the listener to dismiss.
                        alertDialog = new DialogHelper().showConfirmDialog(getResources().getString(R.string.cart_loc_change_alerttext), getActivity(), cartChangeListener);
                    } else if (previousScreen.equals("solutioncartscreen")) {
                        solutionsChangeListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                                ((SolutionsContainerFragment) getParentFragment()).handleHeaderIcon("cataloglocationsearch", "solutioncartscreen");
                            }
                        };
                        alertDialog = new DialogHelper().showConfirmDialog(getResources().getString(R.string.cart_loc_change_alerttext), getActivity(), solutionsChangeListener);
                    } else {
                        ((CatalogContainerFragment) getParentFragment()).headerIconListener("cataloglocationsearch", "catalogdetails");
                    }
                }
            }
        });

        currentLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the lookup so the branch callback navigates as soon as the branch is
                // found; lookupCurrentZip clears it if no location is available.
                pendingSearch = true;
                // If permission is missing this returns at once, and the lookup resumes from
                // onRequestPermissionsResult once the user grants it.
                lookupCurrentZip();
                if (previousScreen.equals("cartmainscreen") || previousScreen.equals("solutioncartscreen")) {
                    userSession.setCartLocationChanged(true);
                }
                userSession.setLocationChanged(true);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        return view;
    }

    /**
     * Runs the first step of the current-location path: it gets the device location,
     * reverse-geocodes it, and geocodeListener continues with the branch lookup.
     */
    private void lookupCurrentZip(){
        // Without permission a request dialog is shown; pendingSearch stays set so a grant can
        // resume the search.
        if (!checkLocationPermission()) return;
        location = locationProvider.findLocation();

        if (location != null) {
            // The latitude and longitude are joined as "lat,lng", and the key parameter comes from
            // DialogHelper.decode.
            String requestUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude() + "," + location.getLongitude() +
                    "&key=" + DialogHelper.decode("QUl6YVN5QmFFaDBGckVQcU5TaHFBVU5aaHlZLXJzMlJpSjhDblBr");


            new HertzServiceLoader(null,
                    requestUrl,
                    geocodeListener,
                    getActivity());
        } else {
            // No fix is available, so the automatic navigation is cancelled.
            pendingSearch = false;
        }
    }

    /**
     * Resets zipCodeValid before clearing the text, so the watcher run triggered by setText("")
     * does not report the error a second time.
     */
    private void showInvalidZipError() {
        zipCodeValid = true;
        AppLogger.debug("CATALOG_LOC", "entered isValid final="+zipCodeValid);

        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.branchstatus_errormessage_catalog_ca), getActivity());
        } else {
            dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.branchstatus_errormessage_catalog), getActivity());
        }
        zipCodeInput.setText("");
    }

    private void setupGeocodeListener() {
        geocodeListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // String checks screen out error replies before parsing; only the first
                    // geocode result is examined.
                    if (!result.contains("Error") && !result.contains("Exception") && result.contains("results")) {
                        JSONObject res = new JSONObject(result);
                        JSONArray zips = res.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                        for (int i = 0; i < zips.length(); i++) {
                            JSONObject addr = zips.getJSONObject(i);
                            // Only the first type of each component is compared, and the loop does
                            // not stop early, so the last component whose first type is
                            // "postal_code" wins.
                            if (addr.getJSONArray("types").get(0).equals("postal_code")) {
                                postalCode = addr.getString("long_name");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If no component matched, postalCode keeps its earlier value; the pending search
                // is abandoned only when it is still null.
                if (postalCode != null) {
                    JSONObject req = new JSONObject();

                    final String postalCodeNew = dialogHelper.formatZipCode(postalCode);
                    try {
                        req.put("DeviceType", "android");
                        req.put("Zipcode", postalCodeNew);
                        if(userSession.isLoggedIn() &&userSession.hasAccount())
                        req.put("Account", userSession.getAccountNumber());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Same request as the typed path, so the reply also goes through
                    // branchListListener and can trigger the pending navigation.
                    new HertzServiceLoader(req, "https://web.equipment.example/c/aem/servlets/services/branches.getNearByBranchNew.json?", branchListListener, getActivity());
                } else {
                    pendingSearch = false;
                }
            }
        };
    }

    /**
     * Copies the values parsed by handleBranchResponse into the session; called only when the
     * branch list is non-empty.
     */
    private void applyBranchToAccount() {
        if (activityRef.get() != null) {
            userSession.setSelectedZipCode(postalCode);
            userSession.setSelectedBranchCode(branchCode);
            userSession.setCityStateZip(cityStateZip);
            userSession.setBranchAddress(fullAddress);
        }
    }

    /**
     * Records a postal code with no branch: the branch code is null and city/state is "NA". Unlike
     * the tap handler, only "cartmainscreen" marks the cart location as changed here.
     */
    private void applyNoBranchToAccount() {
        if (activityRef.get() != null) {
            userSession.setSelectedZipCode(postalCode);
            userSession.setSelectedBranchCode(null);
            userSession.setCityStateZip("NA");
            if (previousScreen.equals("cartmainscreen")) {
                userSession.setCartLocationChanged(true);
            }
            userSession.setLocationChanged(true);
        }
    }

    /**
     * On API 23 and above both fine and coarse location must be granted; otherwise both are
     * requested with request code 2 and false is returned. Below 23 it always returns true.
     */
    public boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {
                AppLogger.warn("TAG", "Permission is revoked");

                // Request code 2 must match the check in onRequestPermissionsResult, which
                // continues the lookup.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Rebuilds branches from a branch lookup reply, and fills branchCode, fullAddress and
     * cityStateZip from the first record as a side effect for applyBranchToAccount.
     */
    public void handleBranchResponse(String result) {
        branches = new ArrayList<BranchInfo>();

        JSONObject res;
        try {
            // The loader can return the bare strings "701" and "700" instead of JSON; each shows
            // its alert and leaves the list empty.
            if (result.equals("701") || result == "701") {
                dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                return;
            } else if (result.equals("700") || result == "700") {
                dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                return;
            } else {
                res = new JSONObject(result);
            }
            // The status is compared as the string "200"; any other value shows an alert with the
            // status appended.
            if (res.get("Status Code").equals("200")) {
                // A missing "totalresults" counts as zero, which records a no-branch selection.
                int totalResults = res.has("totalresults") ? res.getInt("totalresults") : 0;
                if (totalResults > 0) {
                    JSONArray records = res.getJSONArray("records");
                    // Only records[0] is read even when more branches come back.
                    for (int i = 0; i < 1; i++) {
                        JSONObject branch = records.getJSONObject(i);
                        BranchInfo info = new BranchInfo();
                        branchCode = branch.getString("BRANCH_CODE");
                        info.setBranchCode(branchCode);
                        info.setBranchName(branch.getString("BRANCH_NAME"));
                        // The reply gives a relative image path, which is joined to the service
                        // host.
                        info.setImageUrl("https://web.equipment.example" + branch.getString("BRANCH_IMG_URL"));
                        info.setDescription(branch.getString("BRANCH_DESCRIPTION"));
                        info.setCity(branch.getString("CITY"));
                        info.setState(branch.getString("STATE"));
                        // "ADRESS1" and "ADRESS2" are the key names the parser reads; renaming
                        // them here would make getString throw and stop parsing.
                        info.setAddress1(branch.getString("ADRESS1"));
                        info.setAddress2(branch.getString("ADRESS2"));
                        info.setZipCode(branch.getString("ZIP_CODE"));
                        boolean addressTwoBlank = info.getAddress2().isEmpty();
                        // The newline is added only when the second address line is non-empty: "12
                        // Main St" and "" give "12 Main St", while "12 Main St" and "Unit 4" give
                        // two lines.
                        String nextLine = addressTwoBlank ? "" : "\n";
                        fullAddress = info.getAddress1() + nextLine + info.getAddress2();
                        // For example, city "Springfield", state "IL" and zip "62701" give
                        // "Springfield, IL-62701".
                        cityStateZip = info.getCity() + ", " + info.getState() + "-" + info.getZipCode();
                        branches.add(info);
                    }
                } else {
                    applyNoBranchToAccount();
                }
            } else {
                dialogHelper.showAlert(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.branchstatus_errormessage) + res.getString("Status Code"), getActivity());
            }
        } catch (JSONException e) {
            // A missing key stops parsing partway, so a branch whose fields are not all present is
            // not added.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode,
                                     String[] permissions,
                                     int[] grantResults){
        // Only grantResults[0] is checked, which is the fine location entry in the order
        // requested.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries the lookup, which checks both permissions again before locating.
                lookupCurrentZip();
            } else {
                pendingSearch = false;
                // When no rationale should be shown after a denial, the system will not ask again,
                // so the alert sends the user to turn location on manually.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    DialogHelper.showPermissionAlert(getActivity(), getString(R.string.alert_permission_off_location));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The brand code may change while the screen is paused, for example by logging in, so it
        // is refreshed before the next text change.
        if(userSession.isLoggedIn())
            countryCode = userSession.getBrandCode();
        else
            countryCode = AppUrls.BRAND_CODE;

        // An old result is hidden on return; the null check covers a view that has not been
        // created yet.
        if (searchedLocationView != null) {
            searchedLocationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location updates started by LocationFinder so they do not outlive the
        // fragment.
        locationProvider.stopUpdates();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to use, so the keyboard is left as it
        // is.
        if (getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
