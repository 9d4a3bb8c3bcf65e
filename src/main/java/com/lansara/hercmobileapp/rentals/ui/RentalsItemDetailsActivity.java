/*
 * Hosts the rental detail screens and picks one of two modes in onCreate from the "screen_name"
 * intent extra. "ThanksActivity" shows a full-screen confirmation layout with the request number,
 * review text and points, then asks a branch service for the nearest branch to the contract's
 * zipcode. The string result goes to branchListener, which calls handleBranchResponse to fill
 * selectedBranch and then fills the location views from it. Any other screen name shows the header
 * layout, and showFragment puts the matching fragment into frameReqDetails. dashboardKey is set
 * only in confirmation mode; onResume and the OK button use it for analytics calls.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to display the details of all the Reservations,Contracts details and Actions such as extend Contract and Release Items.
 */
public class RentalsItemDetailsActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Header views are looked up only in the non-confirmation mode, so they stay null on the
     * confirmation screen.
     */
    private ImageView headerLeftImage;
    private ImageView headerRightImage;
    private HertzVitesseBoldTextView headerTitle;
    private HertzVitesseMediumTextView headerCartCount;
    /**
     * The whole intent extras bundle, handed unchanged to the extend, release and contract-details
     * fragments as their arguments; it stays null for PendingItemDetails and the search screens.
     */
    private Bundle intentExtras;
    /**
     * Read from the "req_no" extra in PendingItemDetails mode and passed on to
     * ReservationDetailFragment under the different key "reqNo".
     */
    private String reqNo;
    /**
     * Read from the "ContractsObj" parcelable; in confirmation mode its zipcode is the input to
     * the branch lookup.
     */
    private Contract contractsObj;
    private StringCallback branchListener;
    private DialogHelper dialogHelper;
    private UserSession sessionManager;
    private HertzVitesseMediumTextView rentalLocation;
    private HertzGothamNarrowBookTxtView rentPhoneNo;
    private HertzDINNextLTProBoldButton okButton;
    private HertzGothamNarrowBookTxtView rentalAddress;
    private HertzGothamNarrowBookTxtView cartEarnedPoints;
    private HertzVitesseBoldTextView requestNo;
    private HertzDINNextLTProMediumTxtView rentalReviewText;
    private String screenName;//parameter passed between fragments & activity for identify the selected screen
    /**
     * "Extend" or "Release" (any case) choose the review text and dashboardKey; any other value
     * leaves dashboardKey null.
     */
    private String messageScreen;
    /**
     * Set only by handleBranchResponse when the reply has status "200"; while it is null the
     * callback shows "NA" and hides the phone number.
     */
    private BranchInfo selectedBranch = null;
    /**
     * Stays null outside confirmation mode, so onResume then sends no state tracking.
     */
    private String dashboardKey = null;
    private String points = "";


    /**
     * Used to switch the view according to selected function
     *
     * @param screenName
     */

    private void showFragment(String screenName) {

        // One transaction per call, and each branch replaces the same container, so
        // frameReqDetails holds at most one of these fragments. An unmatched name commits an empty
        // transaction.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (screenName.equalsIgnoreCase("PendingItemDetails")) {
            ReservationDetailFragment fragment = new ReservationDetailFragment();
            Bundle bundle = new Bundle();

            bundle.putString("reqNo", reqNo);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frameReqDetails, fragment, "PendingItemDetails");
        } else if (screenName.equalsIgnoreCase("ExtendContracts")) {
            ExtendContractFragment fragment = new ExtendContractFragment();
            // The fragment receives the whole intent bundle, ContractsObj included, and not just
            // selected keys.
            fragment.setArguments(intentExtras);
            fragmentTransaction.replace(R.id.frameReqDetails, fragment, "ExtendContractsFrag");
        } else if (screenName
                .equalsIgnoreCase("ReleaseItems")) {
            ReleaseItemsFragment fragment = new ReleaseItemsFragment();
            fragment.setArguments(intentExtras);
            fragmentTransaction.replace(R.id.frameReqDetails, fragment, "ReleaseItemsFrag");
        } else if (screenName.equalsIgnoreCase("ContractDetailsFrag")) {
            // The isTabletRes boolean resource picks between two ContractDetailsFragment classes.
            // Both use the tag "ContractDetailsFrag", so a lookup by tag works on either device
            // type.
            if (!getResources().getBoolean(R.bool.isTabletRes))
            {
                Fragment fragment = new ContractDetailsFragment();
                fragment.setArguments(intentExtras);
                fragmentTransaction
                        .replace(R.id.frameReqDetails, fragment, "ContractDetailsFrag");

            } else {
                Fragment fragment = new com.lansara.hercmobileapp.rentals.ui.o.ContractDetailsFragment();
                fragment.setArguments(intentExtras);
                fragmentTransaction
                        .replace(R.id.frameReqDetails, fragment, "ContractDetailsFrag");
            }
        } else if (screenName
                .equalsIgnoreCase("SearchContracts")) {
            // The search fragments get no arguments, so they do not depend on intent extras.
            ContractSearchFragment fragment = new ContractSearchFragment();

            fragmentTransaction.replace(R.id.frameReqDetails, fragment, "SearchContractsFrag");
        } else if (screenName
                .equalsIgnoreCase("SearchReservations")) {
            ReservationSearchFragment fragment = new ReservationSearchFragment();

            fragmentTransaction.replace(R.id.frameReqDetails, fragment, "SearchReservationsFrag");
        }
        fragmentTransaction.commit();

    }


    @Override
    public void onClick(View view) {
        // The header back button and the OK button both close the screen; the phone link opens the
        // dialer.
        switch (view.getId()) {

            // This view exists only in the non-confirmation layout.
            case R.id.header_leftimage:
                finish();
                break;
            case R.id.rent_phone_no:
                // The text is the branch phone that branchListener set, or the layout default if
                // the lookup has not filled it yet.
                String phoneno = rentPhoneNo.getText().toString();
                // Empty text shows a toast instead of opening the dialer. ACTION_DIAL only
                // pre-fills the number, so no call permission is needed.
                if (phoneno != null && !phoneno.equalsIgnoreCase("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneno));
                    startActivity(intent);
                } else {
                    Toast.makeText(RentalsItemDetailsActivity.this, "Number doesn't exist.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.okbtn:
                // finish() does not return early, so the analytics call below still runs while the
                // activity closes.
                finish();
                // Sends the end-of-flow action that matches the confirmation that was shown:
                // extend or release.
                if (dashboardKey.equalsIgnoreCase("myaccount:dashboards::contracts:extconfirm")) {
                    HashMap<String, Object> pageStatusMap = UserSession.getInstance(RentalsItemDetailsActivity.this).getPageStatusMap("myaccount:dashboards::contracts:extconfirm");
                    Analytics.trackAction("hercApp.dashboard.extContractEnd", pageStatusMap);
                } else if (dashboardKey.equalsIgnoreCase("myaccount:dashboards::contracts:relconfirm")) {
                    HashMap<String, Object> pageStatusMap = UserSession.getInstance(RentalsItemDetailsActivity.this).getPageStatusMap("myaccount:dashboards::contracts:relconfirm");
                    Analytics.trackAction("hercApp.dashboard.relItemsEnd", pageStatusMap);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the mode; every later check of it ignores case.
        screenName = getIntent().getStringExtra("screen_name");
        sessionManager = UserSession.getInstance(RentalsItemDetailsActivity.this);
        dialogHelper = new DialogHelper();
        if (screenName.equalsIgnoreCase("ThanksActivity")) {
            messageScreen = getIntent().getStringExtra("message_screen");
            // requestWindowFeature must run before setContentView, otherwise Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_rental_thanks);
            // The "Constant_field" extra holds the request number shown in request_no.
            String reqNumber = getIntent().getStringExtra("Constant_field");

            intentExtras = getIntent().getExtras();
            contractsObj = intentExtras.getParcelable("ContractsObj");
            points=getIntent().getStringExtra("points");

            rentalLocation = (HertzVitesseMediumTextView) findViewById(R.id.rent_loc);
            rentalAddress = (HertzGothamNarrowBookTxtView) findViewById(R.id.rental_address);
            rentPhoneNo = (HertzGothamNarrowBookTxtView) findViewById(R.id.rent_phone_no);
            rentPhoneNo.setOnClickListener(this);
            requestNo = (HertzVitesseBoldTextView) findViewById(R.id.request_no);
            cartEarnedPoints = (HertzGothamNarrowBookTxtView) findViewById(R.id.cart_earned_points);
            requestNo.setText(reqNumber);
            rentalReviewText = (HertzDINNextLTProMediumTxtView) findViewById(R.id.rentalReviewTxt);

            // Only these two message types set dashboardKey and the review text.
            if (messageScreen.equalsIgnoreCase("Extend")) {
                rentalReviewText.setText(getResources().getString(R.string.str_ext_text));
                dashboardKey = "myaccount:dashboards::contracts:extconfirm";
            } else if (messageScreen.equalsIgnoreCase("Release")) {
                rentalReviewText.setText(getResources().getString(R.string.str_rental_text));
                dashboardKey = "myaccount:dashboards::contracts:relconfirm";
            }

            // The points value is placed in front of fixed HTML. For example, "50" becomes "50
            // pts" followed by a white " !" once Html.fromHtml renders it.
            cartEarnedPoints.setText(Html.fromHtml(points+" pts</font><font color=\"#ffffff\"> !</font>"));
            okButton = (HertzDINNextLTProBoldButton) findViewById(R.id.okbtn);
            okButton.setOnClickListener(this);

            // A null result leaves the location views as they are. Otherwise the response is
            // parsed first, so selectedBranch reflects this reply before the views are filled.
            branchListener = new StringCallback() {
                @Override
                public void onResult(String result) {

                    if (result != null) {
                        handleBranchResponse(result);

                        if (selectedBranch != null) {
                            rentPhoneNo.setVisibility(View.VISIBLE);
                            rentalLocation.setText("Rental Location: " + selectedBranch.getCity() + ", " + selectedBranch.getState());
                            rentalAddress.setText(selectedBranch.getAddress());
                            rentPhoneNo.setText(selectedBranch.getPhone());
                        } else {
                            rentalLocation.setText("Rental Location: NA");
                            rentalAddress.setText("NA");
                            //hide phone number text view for unknown locations
                            rentPhoneNo.setVisibility(View.GONE);
                        }
                    }

                }
            };

            // The request body always carries DeviceType and Zipcode. Account is added only when
            // the user is logged in and isEspUser is true.
            JSONObject obj = new JSONObject();
            try {
                obj.put("DeviceType", "android");
                // After trimming, a US zipcode longer than five characters is cut to its first
                // five: "12345-6789" becomes "12345". In other countries, or when the zipcode has
                // five or fewer characters, it is kept whole.
                String zipcode = contractsObj.getZipcode().trim();
                if (!TextUtils.isEmpty(zipcode) && AppUrls.COUNTRY_CODE.equals("US") && zipcode.length() > 5)
                {   zipcode = zipcode.substring(0, 5);  }
                obj.put("Zipcode", dialogHelper.formatZipcode(zipcode));
                // The account value sent is the session's pickup location.
                if (sessionManager.isLoggedIn() && sessionManager.isEspUser()) {
                    obj.put("Account", sessionManager.getPickupLocation());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The loader receives the body, the branch endpoint and branchListener; branchListener
            // gets the string result.
            new HertzServiceLoader(obj,
                    "https://aemweb.equipment.example/c/aem/servlets/services/branch.getNearByBranchNew.json?", branchListener, this);


        } else {
            // Non-confirmation mode: header layout with a back button, and the right image and
            // cart count hidden.
            setContentView(R.layout.activity_rentals_request_details);
            headerLeftImage = (ImageView) findViewById(R.id.header_leftimage);
            headerLeftImage.setImageResource(R.drawable.back_btn);
            headerLeftImage.setOnClickListener(this);
            headerTitle = (HertzVitesseBoldTextView) findViewById(R.id.hertz_header);
            headerRightImage = (ImageView) findViewById(R.id.header_rightimage);
            headerRightImage.setVisibility(View.GONE);
            headerCartCount = (HertzVitesseMediumTextView) findViewById(R.id.header_cartcount);
            headerCartCount.setVisibility(View.GONE);

            // Each mode reads only the extras it needs before the fragment is shown. The header
            // shows "# " plus the request number for pending items and is blank for contract
            // details.
            if (screenName.equalsIgnoreCase("PendingItemDetails")) {
                reqNo = getIntent().getStringExtra("req_no");
                headerTitle.setText("# " + reqNo);
            } else if (screenName.equalsIgnoreCase(
                    "ContractDetailsFrag")) {
                intentExtras = getIntent().getExtras();
                contractsObj = intentExtras.getParcelable("ContractsObj");

                headerTitle.setText("");
            } else if (screenName
                    .equalsIgnoreCase("ExtendContracts")) {
                intentExtras = getIntent().getExtras();
                headerTitle.setText(getResources().getString(R.string.str_ext_con_caps));
            } else if (screenName
                    .equalsIgnoreCase("ReleaseItems")) {
                intentExtras = getIntent().getExtras();
                headerTitle.setText(getResources().getString(R.string.str_rel_header));
            }

            FrameLayout layout = (FrameLayout) findViewById(R.id.frameReqDetails);
            // Runs after the extras are read, because showFragment passes reqNo or intentExtras to
            // the fragment.
            showFragment(screenName);
        }
        // The analytics context is set for both modes, after the content view is in place.
        Config.setContext(this);
        Config.setDebugLogging(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume so that lifecycle data is gathered only
        // while the screen is in the foreground.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
        // The state is tracked on every resume, so returning to the confirmation screen reports it
        // again.
        if (dashboardKey != null && dashboardKey.length() > 0) {
            Analytics.trackState(dashboardKey, UserSession.getInstance(this).getPageStatusMap(dashboardKey));
        }

    }

    /**
     * Appends each element as a string, in array order, to the given list. A JSONException stops
     * the loop, and the elements added before it stay in the list.
     */
    public void addStringsFromArray(JSONArray jsnarr, ArrayList<String> list) {
        try {
            for (int k = 0; k < jsnarr.length(); k++) {
                list.add(jsnarr.getString(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleBranchResponse(String response) {
        try {
            // The plain replies "700" and "701" are not JSON; each one shows an alert under
            // error_title with its own message, and selectedBranch is left unchanged.
            if (response == "701" || response.equals("701")) {
                dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), this);
            } else if (response == "700" || response.equals("700")) {
                dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), this);
            } else {
                JSONObject obj = new JSONObject(response);
                // The status is compared with the string "200". Only then is a branch built, from
                // the first record of "records".
                if (obj.has("Status Code") && obj.get("Status Code").equals("200")) {
                    JSONArray jsonRecords = obj.getJSONArray("records");
                    JSONObject record = jsonRecords.getJSONObject(0);
                    selectedBranch = new BranchInfo();
                    selectedBranch.setBranchCode(record.getString("BRANCH_CODE"));
                    selectedBranch.setBranchName(record.getString("BRANCH_NAME"));
                    selectedBranch.setCity(record.getString("CITY"));
                    selectedBranch.setState(record.getString("STATE"));
                    // The keys are read exactly as the response spells them. getString throws if a
                    // key is missing, and that jumps to the catch with selectedBranch already
                    // created but only partly filled.
                    selectedBranch.setAddress1(record.getString("ADRESS1"));
                    selectedBranch.setAddress2(record.getString("ADRESS2"));
                    selectedBranch.setBranchImageUrl(record.getString("BRANCH_IMG_URL"));
                    selectedBranch.setBranchDescription(record.getString("BRANCH_DESCRIPTION"));
                    selectedBranch.setPhone1(record.getString("PHONE1"));
                    // The categories are appended into the list that the branch object returns
                    // from getCategories.
                    addStringsFromArray(record.getJSONArray("CATEGORIES"), selectedBranch.getCategories());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
