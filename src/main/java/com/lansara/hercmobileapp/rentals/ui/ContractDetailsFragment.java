/*
 * Shows one rental contract: header fields, the equipment items on it, and the branch nearest its
 * zip code, with buttons to extend, release, email the contract or phone the branch. The contract
 * arrives as a Parcelable in the fragment arguments; onCreate reads it and starts the
 * nearby-branch request, whose reply fills the shared branch field. onCreateView then binds the
 * views and requests the open-rental item list, and that reply fills contractItems and draws the
 * screen. Each network call goes through HertzServiceLoader and answers on a StringCallback, so
 * the fields shown depend on which reply has arrived first.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.service.LocationFinder;
import com.lansara.hercmobileapp.locations.ui.LocationDetailActivity;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.m.b.ReleaseItem;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContractDetailsFragment is used
 * to display details of each contract
 */
public class ContractDetailsFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout stateDetailsLayout;
    private LinearLayout contractDetailsList;
    private RelativeLayout itemLayout;
    private HertzGothamNarrowBookTxtView extendContractButton;
    private HertzGothamNarrowBookTxtView releaseItemsButton;
    private HertzGothamNarrowBookTxtView emailContractButton;
    private HertzGothamNarrowBookTxtView callContractButton;
    private HertzVitesseMediumTextView cityNameText;
    private HertzVitesseMediumTextView contractNoText;
    private HertzVitesseMediumTextView itemsCountText;
    private HertzGothamNarrowBookTxtView startDateText;
    private HertzGothamNarrowBookTxtView estReturnText;
    private HertzGothamNarrowBookTxtView poText;
    private HertzGothamNarrowBookTxtView jobNameText;
    private HertzGothamNarrowBookTxtView jobLocationText;
    private HertzGothamNarrowBookTxtView orderByText;
    private HertzGothamNarrowBookTxtView addressText;
    private HertzGothamNarrowBookTxtView specialitiesText;
    private HertzGothamNarrowBookTxtView updatedTimeText;
    private HertzVitesseBoldTextView headerTitle;
    /**
     * Both contract-number prefixes hold the same text; this one builds the item-list query and
     * contractNumberQuery builds the email request.
     */
    private String contractNumberParam = "&contractNumber=";
    private String contractNumberQuery = "&contractNumber=";
    private String contactEmailParam = "&contactEmail=";
    private String contactFirstNameParam = "&contactFirstName=";
    private String contactLastNameParam = "&contactLastName=";
    /**
     * Set from the session's country in onCreate and sent as companyCode in every contract
     * request; stays empty if no session is found.
     */
    private String companyCode;

    private ImageView headerLeftImage;

    /**
     * Callbacks are kept as fields so the loaders started here can call back after the method that
     * created them has returned.
     */
    private StringCallback openRentalsCallback;
    private StringCallback nearbyBranchCallback;
    private StringCallback emailCallback;
    /**
     * Stays null until onCreate runs, and is then passed to the geocode request started from the
     * branch card click.
     */
    private StringCallback geocodeCallback = null;
    private UserSession userSession;
    private DialogHelper dialogHelper;
    /**
     * Filled only by the open-rentals reply; it stays null until then, and parseContractItems sets
     * it to null when the reply holds an empty items array.
     */
    private ArrayList<ReleaseItem> contractItems;
    /**
     * Cleaned in onCreate: whitespace removed, and cut to five characters for the US.
     */
    private String zipCode;

    private Contract contract;
    /**
     * Set only by handleBranchResponse from the first nearby-branch record; while null the branch
     * card shows NA and the geocode click shows a toast.
     */
    private BranchInfo branch = null;
    /**
     * Holds the last server status message shown in an alert, from either the branch-phone or the
     * nearby-branch reply.
     */
    private String errorMessage = "";
    private LocationFinder locationHelper = null;
    private ImageView statusImage;
    private ImageView storeImage;

    /**
     * The zip code starts as null so the branch card click is refused until onCreate has read one
     * from the contract.
     */
    public ContractDetailsFragment() {
        new BitmapCache();
        this.companyCode = "";
        this.zipCode = null;
    }

    /**
     * Builds the open-rentals URL from the session and the contract number, then starts the
     * request; the reply is parsed into contractItems and then the whole screen is bound.
     */
    private void loadOpenRentalDetails() {
        openRentalsCallback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                contractItems = parseContractItems(result);
                bindContractData();

            }
        };
        String customerInfoParams = null;
        String contractDetailsQuery;
        // ESP users are looked up by customer number from getPickupLocation; other users by
        // licence state and number, where the number comes from getDuration.
        if (userSession.isEspUser()) {
            if (userSession.getPickupLocation() != null && !userSession.getPickupLocation().equalsIgnoreCase("")) {
                customerInfoParams = "/customerInfo?companyCode=" + companyCode + "&customerNumber=" + userSession.getPickupLocation();
            }
        } else {
            if (userSession.getState() != null && userSession.getDuration() != null) {
                customerInfoParams = "/licenseInfo?companyCode=" + companyCode + "&licenseState=" + userSession.getState() + "&licenseNumber=" + userSession.getDuration();
            }
        }

        if (contract != null) {
            contractDetailsQuery = contractNumberParam + contract.getContractNumber();
        } else {
            contractDetailsQuery = null;
        }

        String getOpenRentalsDetailsService = "getOpenRentalsDetailsService";
        String getOpenRentalsDetails = "https://custmgr.service.example/EtrieveItRestService/getOpenRentalsDetailsService";
        String getOpenRentalsDetailsAppId = "&appid=" + getOpenRentalsDetailsService;
        // The key is produced by RequestSigner.generateKey from the service name, while the email
        // request uses generateServiceKey.
        String getOpenRentalsDetailsKey = "&key=" + RequestSigner.generateKey(getOpenRentalsDetailsService);

        String getOpenRentalsDetailsUrl = getOpenRentalsDetails + customerInfoParams + getOpenRentalsDetailsAppId + getOpenRentalsDetailsKey;
        getOpenRentalsDetailsUrl = getOpenRentalsDetailsUrl + contractDetailsQuery;

        // The request runs with no JSON payload; everything is carried in the query string built
        // above.
        new HertzServiceLoader(
                null,
                getOpenRentalsDetailsUrl,
                openRentalsCallback,
                getActivity()
        );
    }

    /**
     * Needs contract to be set already, since it reads the overdue, extendable and releasable
     * flags from it; onCreate sets it from the fragment arguments.
     */
    private void bindViews(View view) {

        // Header back button and title live in the hosting activity's layout, not in this
        // fragment's view.
        headerLeftImage = getActivity().findViewById(R.id.header_leftimage);
        headerLeftImage.setImageResource(R.drawable.back_btn);

        headerTitle = getActivity().findViewById(R.id.hertz_header);
        headerTitle.setText("");

        contractDetailsList = view.findViewById(R.id.lvContractDetails);
        itemLayout = view.findViewById(R.id.item_layout);
        // The single-item layout is hidden and the contract summary block is shown and made
        // clickable, so a tap on it opens the branch location.
        itemLayout.setVisibility(View.GONE);
        stateDetailsLayout = view.findViewById(R.id.state_details);
        stateDetailsLayout.setVisibility(View.VISIBLE);
        stateDetailsLayout.setOnClickListener(this);

        contractNoText = view.findViewById(R.id.contractNo);

        startDateText = view.findViewById(R.id.start_date_text_value);
        estReturnText = view.findViewById(R.id.est_return_value);
        poText = view.findViewById(R.id.po_value);
        jobNameText = view.findViewById(R.id.job_name_value);
        jobLocationText = view.findViewById(R.id.job_loc_value);
        orderByText = view.findViewById(R.id.order_by_value);
        statusImage = view.findViewById(R.id.ivContStatus);

        cityNameText = view.findViewById(R.id.city_name);
        storeImage = view.findViewById(R.id.store_image);

        HertzGothamNarrowBookTxtView milesText = view.findViewById(R.id.miles);
        milesText.setVisibility(View.GONE);
        addressText = view.findViewById(R.id.address);
        specialitiesText = view.findViewById(R.id.specialities);
        specialitiesText.setTypeface(specialitiesText.getTypeface(), Typeface.ITALIC);
        extendContractButton = view.findViewById(R.id.ext_contract);
        extendContractButton.setOnClickListener(this);
        releaseItemsButton = view.findViewById(R.id.rel_items);
        releaseItemsButton.setOnClickListener(this);
        boolean status = contract.isOverdue();

        emailContractButton = view.findViewById(R.id.email_contract);
        emailContractButton.setOnClickListener(this);
        callContractButton = view.findViewById(R.id.call_contract);
        callContractButton.setText(getResources().getString(R.string.str_call_office));
        callContractButton.setOnClickListener(this);
        itemsCountText = view.findViewById(R.id.items_count);
        updatedTimeText = view.findViewById(R.id.updated_time);

        // Overdue contracts get the overdue icon and a red return date; otherwise the status image
        // is cleared with resource 0.
        if (status) {
            statusImage.setImageResource(R.drawable.acct_overdue);
            estReturnText.setTextColor(Color.RED);
        } else {
            statusImage.setImageResource(0);
        }
        if (contract.isExtendable()) {
            extendContractButton.setVisibility(View.VISIBLE);
        } else {
            extendContractButton.setVisibility(View.GONE);
        }
        if (contract.isReleasable()) {
            releaseItemsButton.setVisibility(View.VISIBLE);
        } else {
            releaseItemsButton.setVisibility(View.GONE);
        }
        // The item request starts only after every view is bound, because its callback writes into
        // these views.
        loadOpenRentalDetails();
    }

    /**
     * Handles the email service reply: 701 and 700 are service error codes shown as alerts, and
     * any other text is read as JSON with an isSuccess flag.
     */
    private void handleEmailResponse(String result) {
        try {
            if (result == null || result.equals("")) {
                return;
            }
            if (result == "701" || result.equals("701")) {
                dialogHelper.showAlert(getResources().getString(R.string.error_title),
                        getResources().getString(R.string.server_down), getActivity());
                return;
            }

            if (result == "700" || result.equals("700")) {
                dialogHelper.showAlert(getResources().getString(R.string.error_title),
                        getResources().getString(R.string.connection_retry), getActivity());

                return;
            }

            // If the JSON cannot be parsed or lacks isSuccess, the exception is printed and no
            // toast appears.
            JSONObject jor = new JSONObject(result);
            boolean isSuccess = jor.getBoolean("isSuccess");
            jor.getString("returnMsg");

            if (isSuccess) {
                Toast.makeText(getActivity(), "Email Sent Successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Server is unavailable, please try again later", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the open-rentals reply into ReleaseItem objects; an empty or null reply or an error
     * code gives an empty list, and a JSON failure part way returns the items built so far.
     */
    private ArrayList<ReleaseItem> parseContractItems(String result) {
        ArrayList<ReleaseItem> items = new ArrayList<ReleaseItem>();
        ReleaseItem model = null;
        try {
            if (result == null || result.equals("")) {
                return items;
            }
            if (result == "701" || result.equals("701")) {
                dialogHelper.showAlert(getResources().getString(R.string.error_title),
                        getResources().getString(R.string.server_down), getActivity());
                return items;
            }

            if (result == "700" || result.equals("700")) {
                dialogHelper.showAlert(getResources().getString(R.string.error_title),
                        getResources().getString(R.string.connection_retry), getActivity());
                return items;
            }

            JSONObject jor = new JSONObject(result);
            JSONArray jsonResponse = jor.getJSONArray("items");

            if (jsonResponse.length() > 0) {
                for (int i = 0; i < jsonResponse.length(); i++) {
                    JSONObject contractItemJson;
                    String equipNumber;
                    String equipDesc;
                    String qtyCurrOnRent;
                    String releaseDate;
                    String releaseTime;
                    String dailyRate;
                    String weeklyRate;
                    String monthlyRate;
                    String pickupTicket;
                    String branchCode;
                    String equipLine;
                    boolean isOverdue;
                    boolean isOnPickUp;
                    boolean allowRelease;
                    contractItemJson = jsonResponse.getJSONObject(i);
                    // Items whose own isSuccess flag is false are skipped, so the list can be
                    // shorter than the array.
                    if (contractItemJson.getBoolean("isSuccess")) {
                        equipDesc = contractItemJson.getString("equipDesc").trim();
                        equipNumber = contractItemJson.getString("equipNumber").trim();
                        // The quantity is parsed as a float and truncated to an int, so "3.0"
                        // becomes "3" and "2.7" becomes "2".
                        qtyCurrOnRent = String.valueOf((int) Float.valueOf(contractItemJson.getString("qtyCurrOnRent")).floatValue());
                        // A value of "0" means no date and is kept as "0"; any other value is
                        // reformatted by DateFormatter.
                        if (contractItemJson.getString("releaseDate") != null && !contractItemJson.getString("releaseDate").equals("0")) {
                            releaseDate = DateFormatter.getInstance().formatDate(contractItemJson.getString("releaseDate"));
                        } else {
                            releaseDate = contractItemJson.getString("releaseDate");
                        }
                        if (contractItemJson.getString("releaseTime") != null && !contractItemJson.getString("releaseTime").equals("0")) {
                            releaseTime = DateFormatter.getInstance().formatTime(contractItemJson.getString("releaseTime"));
                        } else {
                            releaseTime = contractItemJson.getString("releaseTime");
                        }
                        // getString never gives null, so the time is always appended: "0" and "0"
                        // give "0 0".
                        if (releaseTime != null) {
                            releaseDate = releaseDate + " " + releaseTime;
                        }

                        pickupTicket = contractItemJson.getString("pickupTicket");
                        dailyRate = contractItemJson.getString("dailyRate");
                        weeklyRate = contractItemJson.getString("weeklyRate");
                        monthlyRate = contractItemJson.getString("monthlyRate");
                        branchCode = contractItemJson.getString("branchCode");
                        isOverdue = contractItemJson.getBoolean("isOverdue");
                        isOnPickUp = contractItemJson.getBoolean("isOnPickUp");
                        allowRelease = contractItemJson.getBoolean("allowRelease");
                        equipLine = contractItemJson.getString("equipLine");
                        // The released quantity starts equal to the quantity on rent.
                        String equipReleased = qtyCurrOnRent;
                        model = new ReleaseItem(equipDesc, equipNumber, qtyCurrOnRent, releaseDate, pickupTicket, dailyRate, weeklyRate, monthlyRate, branchCode, isOverdue, isOnPickUp, equipLine, equipReleased, allowRelease);
                        items.add(model);
                    }
                }
                return items;
            }
            // An empty item array yields no list at all
            return null;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Sends the contract by email to the signed-in contact. The email address and the first and
     * last names are passed through encode.
     */
    private void sendContractEmail() {
        DialogHelper helper = new DialogHelper();
        String eMailRentalContractAppId;
        String eMailRentalContractKey;
        String eMailRentalContractService;
        String eMailRentalContractUrl;
        String contractNumber = contract.getContractNumber();
        // The value sent as the first name comes from getPhone on the session.
        String contactFirstName = helper.encode(userSession.getPhone());
        String contactLastName = helper.encode(userSession.getLastName());
        String contactEmail = helper.encode(userSession.getContactEmail());

        eMailRentalContractService = "eMailRentalContractService";
        eMailRentalContractUrl = "https://custmgr.service.example/EtrieveItRestService/eMailRentalContractService";
        eMailRentalContractAppId = "&appid=" + eMailRentalContractService;
        eMailRentalContractKey = "&key=" + RequestSigner.generateServiceKey(eMailRentalContractService);

        // Parameters are joined in a fixed order: companyCode, contract number, email, first name,
        // last name, then appid and key.
        String requestURl = eMailRentalContractUrl + "?companyCode=" +
                companyCode + contractNumberQuery + contractNumber + contactEmailParam + contactEmail
                + contactFirstNameParam + contactFirstName + contactLastNameParam + contactLastName + eMailRentalContractAppId + eMailRentalContractKey;

        emailCallback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                handleEmailResponse(result);
            }
        };
        new HertzServiceLoader(
                null,
                requestURl,
                emailCallback,
                getActivity()
        );
    }

    /**
     * Adds one ContractItemView per item to the details list; an item whose view fails to build is
     * logged and skipped so the rest still show.
     */
    private void populateContractItems() {
        getActivity().getLayoutInflater();
        ContractItemView v;
        if (contractItems != null) {
            int itemsCount = contractItems.size();
            if (itemsCount > 0) {
                for (int i = 0; i < contractItems.size(); i++) {
                    try {
                        v = new ContractItemView(getActivity(), contractItems.get(i));
                        contractDetailsList.addView(v);
                    } catch (Exception e) {
                        AppLogger.warn("Exception in adding  contract Detail Model", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Called from the open-rentals callback; fills each text field or NA when the value is null or
     * empty, then draws the branch card and the item rows.
     */
    private void bindContractData() {
        if (contract.getContractNumber() != null && !contract.getContractNumber().equalsIgnoreCase("")) {
            contractNoText.setText("CONTRACT #" + contract.getContractNumber());
        } else {
            contractNoText.setText("CONTRACT #");
        }

        if (contract.getEstimatedReturnDate() != null && !contract.getEstimatedReturnDate().equalsIgnoreCase("")) {
            estReturnText.setText(DateFormatter.getInstance().formatDate(contract.getEstimatedReturnDate()));
        } else {
            estReturnText.setText("NA");
        }

        if (contract.getPoNumber() != null && !contract.getPoNumber().equalsIgnoreCase("")) {
            poText.setText(contract.getPoNumber());
        } else {
            poText.setText("NA");
        }

        if (contract.getJobName() != null && !contract.getJobName().equalsIgnoreCase("")) {
            jobNameText.setText(contract.getJobName());
        } else {
            jobNameText.setText("NA");
        }

        if (contract.getJobLocation() != null && !contract.getJobLocation().equalsIgnoreCase("")) {
            jobLocationText.setText(contract.getJobLocation());
        } else {
            jobLocationText.setText("NA");
        }

        if (contract.getOrderedBy() != null && !contract.getOrderedBy().equalsIgnoreCase("")) {
            orderByText.setText(contract.getOrderedBy());
        } else {
            orderByText.setText("NA");
        }
        if (contract.getItemCount() != null && !contract.getItemCount().equalsIgnoreCase("")) {
            itemsCountText.setText(contract.getItemCount() + " " + getResources().getString(R.string.str_items));
        } else {
            itemsCountText.setText("0" + getResources().getString(R.string.str_items));
        }

        if (contract.getStartDate() != null && !contract.getStartDate().equalsIgnoreCase("")) {
            startDateText.setText(DateFormatter.getInstance().formatDate(contract.getStartDate()));
        } else {
            startDateText.setText("NA");
        }

        // branch is set only by handleBranchResponse, so if the nearby-branch reply has not
        // arrived yet the card shows the NA placeholders.
        if (branch != null) {
            cityNameText.setText(branch.getCity() + ", " + branch.getState());
            addressText.setText(branch.getAddress());
            StringBuilder categoriesText = new StringBuilder();
            // Categories are joined with a comma after each one, so ["Aerial", "Power"] shows as
            // "Aerial,Power,".
            for (String category : branch.getCategories()) {
                categoriesText.append(category).append(",");
            }
            specialitiesText.setText(categoriesText.toString());

            Picasso.with(getActivity()).setIndicatorsEnabled(false);
            // Picasso loads the branch thumbnail, fitted and centre-cropped, showing the
            // placeholder image while it loads.
            RequestCreator requestCreator = Picasso.with(this.getActivity()).load(branch.getImageUrl());
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.placeholder(R.drawable.placeholder_thumb_image);
            requestCreator.into(storeImage);
            storeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            cityNameText.setText("NA");
            addressText.setText("NA");
            specialitiesText.setText("NA");
            storeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            storeImage.setImageResource(R.drawable.placeholder_thumb_image);
        }

        // An empty last-updated value shows the label followed by "0".
        if (contract.getLastUpdated() != null && !contract.getLastUpdated().equalsIgnoreCase("")) {
            updatedTimeText.setText(getResources().getString(R.string.str_last_updated) + " " + DateFormatter.getInstance().formatDateTime(contract.getLastUpdated()));
        } else {
            updatedTimeText.setText(getResources().getString(R.string.str_last_updated) + " " + "0");
        }

        // Item rows are added last, after all header fields are set.
        populateContractItems();
    }

    /**
     * Looks up the branch by number and opens the phone dialer with its first non-empty phone
     * number; a branch with no number, or a non-200 status, shows an error alert.
     */
    public void callBranch(String branchNum) {
        StringCallback branchCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                    // Status is compared as the string "200".
                    if (response.get("Status").equals("200")) {
                        String phnNumber = null;
                        JSONArray phnArray = response.getJSONArray("PHONE_NUMBERS");
                        // The loop stops at the first non-empty entry, so ["", "555"] dials "555".
                        for (int i = 0; i < phnArray.length(); i++) {
                            if (phnArray.getString(i) != null && !phnArray.getString(i).equalsIgnoreCase("")) {
                                phnNumber = phnArray.getString(i);
                                break;
                            }
                        }

                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        if (phnNumber != null && !phnNumber.equalsIgnoreCase("")) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phnNumber));
                            startActivity(callIntent);
                        } else {
                            dialogHelper.showAlert("ERROR", getActivity().getResources().getString(R.string.contact_notavailable), getActivity());
                        }
                    } else {
                        // On any status other than "200" the server's Status_message is kept and
                        // shown.
                        errorMessage = response.getString("Status_message");
                        dialogHelper.showAlert("ERROR", errorMessage, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String branchNumber;
        JSONObject payload = new JSONObject();
        try {
            // UserName is sent only for a signed-in user.
            if (userSession.isLoggedIn()) {
                payload.put("UserName", userSession.getEmail());
            }
            // The branch number gets a "9" prefix when the country is HG and an "8" prefix
            // otherwise, so "123" becomes "9123" or "8123".
            if (userSession.getCountry().equalsIgnoreCase("HG")) {
                branchNumber = "9" + branchNum;
            } else {
                branchNumber = "8" + branchNum;
            }
            payload.put("DeviceType", "android");
            payload.put("BranchNumber", branchNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HertzServiceLoader(
                payload,
                "https://aemweb.service.example/c/aem/servlets/services/site.getBranchDetails.json",
                branchCallback,
                getActivity()
        );
    }

    /**
     * Routes the buttons; the three action buttons fall through to one analytics call at the end,
     * while the branch card and unknown views return before it.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        HashMap<String, Object> map;
        String pageView;
        switch (v.getId()) {
            case R.id.ext_contract:
                intent = new Intent(getActivity(), RentalsItemDetailsActivity.class);
                intent.putExtra("screen_name", "ExtendContracts");
                intent.putExtra("ContractsObj", contract);
                getActivity().startActivity(intent);

                // Each action is tracked against the contract detail page status map with its own
                // action name.
                map = userSession.getPageStatusMap("myaccount:dashboards::contracts:detail");
                pageView = "myaccount:dashboards::contracts:extendItems";
                break;

            case R.id.rel_items:
                intent = new Intent(getActivity(), RentalsItemDetailsActivity.class);
                intent.putExtra("screen_name", "ReleaseItems");
                intent.putExtra("Launch_Rel", "FromContractDetails");
                intent.putExtra("ContractObj", contract);
                // The release screen gets the parsed item list, which is null if the item reply
                // has not arrived.
                intent.putParcelableArrayListExtra("ContractDetailsArr", contractItems);
                getActivity().startActivity(intent);
                map = UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:dashboards::contracts:detail");
                pageView = "myaccount:dashboards::contracts:releaseItems";
                break;

            case R.id.email_contract:
                sendContractEmail();

                map = UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:dashboards::contracts:detail");
                pageView = "myaccount:dashboards::contracts:email";
                break;

            case R.id.call_contract:

                // The branch to call is taken from the first contract item's branch code; with no
                // items the not-available alert is shown.
                if (contractItems != null && contractItems.size() > 0 && !(contractItems.get(0).getBranchCode().equalsIgnoreCase("")) && contractItems.get(0).getBranchCode() != null) {
                    callBranch(contractItems.get(0).getBranchCode());
                } else {
                    dialogHelper.showAlert("ERROR", getActivity().getResources().getString(R.string.contact_notavailable), getActivity());
                }
                map = UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:dashboards::contracts:detail");
                pageView = "myaccount:dashboards::contracts:CTAClick";
                break;

            case R.id.state_details:
                // Geocoding needs both the nearby branch and a zip code; without them only an "NA"
                // toast is shown.
                if (branch != null && zipCode != null) {
                    String geoCodeParam = "https://maps.googleapis.com/maps/api/geocode/json?address=Example+Tool+Depot+";
                    DialogHelper dialog = new DialogHelper();
                    String zipCodeValue = dialog.encode(zipCode);

                    // The geocode key parameter is obtained by passing this stored string through
                    // DialogHelper.decode.
                    String encodedKey = "QUl6YVN5QmFFaDBGckVQcU5TaHFBVU5aaHlZLXJzMlJpSjhDblBr";
                    String geoCodeKeyParam = DialogHelper.decode(encodedKey);

                    // The address sent is the fixed depot prefix followed by the encoded zip code;
                    // the reply goes to openBranchLocation through geocodeCallback.
                    String request_url = geoCodeParam + zipCodeValue + "&sensor=true&key=" + geoCodeKeyParam;
                    new HertzServiceLoader(
                            null,
                            request_url,
                            geocodeCallback,
                            getActivity()
                    );
                } else {
                    Toast.makeText(getActivity(), "NA", Toast.LENGTH_SHORT).show();
                }
                // Returns here so this click is not sent to Analytics.trackAction.
                return;

            default:
                return;
        }
        // Reached only from the extend, release, email and call cases, each of which sets pageView
        // and map.
        Analytics.trackAction(pageView, map);
    }

    /**
     * Reads the session and the contract, cleans the zip code and starts the nearby-branch request
     * before any view exists, so the reply can fill branch early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = UserSession.getInstance(getActivity());
        // companyCode stays empty if no session instance is returned.
        if (userSession != null) {
            companyCode = userSession.getCountry();
        }
        dialogHelper = new DialogHelper();

        Bundle args = getArguments();
        // Without arguments there is no contract and no branch request; bindViews would then fail
        // when it reads the contract.
        if (args != null) {
            contract = args.getParcelable("ContractsObj");
            zipCode = contract.getZipCode();
            if (!TextUtils.isEmpty(zipCode)) {
                // Whitespace is removed first and then US codes are cut to five characters, so
                // "12345 6789" becomes "123456789" and then "12345".
                zipCode = zipCode.replaceAll("\\s+", "");
                if (zipCode.length() > 5 && AppUrls.COUNTRY_CODE.equals("US")) {
                    zipCode = zipCode.substring(0, 5);
                }
            }
            // A null reply is ignored here; an empty one reaches handleBranchResponse, which shows
            // the server-down alert.
            nearbyBranchCallback = new StringCallback() {
                @Override
                public void onResult(final String result) {
                    if (result != null) {
                        handleBranchResponse(result);
                    }
                }
            };
            JSONObject payload = new JSONObject();
            try {
                payload.put("DeviceType", "android");
                payload.put("Zipcode", dialogHelper.encode(zipCode));
                // The account number is sent only for a signed-in ESP user.
                if (userSession.isLoggedIn() && userSession.isEspUser()) {
                    payload.put("Account", userSession.getPickupLocation());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new HertzServiceLoader(
                    payload,
                    "https://aemweb.service.example/c/aem/servlets/services/site.getNearByBranchNew.json?",
                    nearbyBranchCallback,
                    getActivity()
            );
        }

        // Created after the branch request, and used only when the branch card is clicked.
        geocodeCallback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                openBranchLocation(result);
            }
        };

        // Adobe Mobile is given the context here and again in onCreateView.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    /**
     * Inflates the layout and binds it, which also starts the item request; the screen is filled
     * only when that reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contracts_details_screen, container, false);
        bindViews(view);
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
        return view;
    }

    /**
     * Pauses Adobe lifecycle collection, which onResume starts again.
     */
    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Request code 2 is the one used by checkLocationPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // When the permission is refused and Android will not show a rationale again, the
                // user is sent to a settings alert instead.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    DialogHelper.showSettingsAlert(getActivity(), getString(R.string.alert_permission_off_location));
                }
            }
        }
    }

    /**
     * Each resume records the contract detail page view with the session's page status map.
     */
    @Override
    public void onResume() {
        super.onResume();

        Config.collectLifecycleData(getActivity());
        String pageName = "myaccount:dashboards::contracts:detail";
        HashMap<String, Object> map = UserSession.getInstance(getActivity()).getPageStatusMap(pageName);
        Analytics.trackState(pageName, map);

    }

    /**
     * Appends each array string to the given list in order; if one read fails, the entries added
     * before it stay.
     */
    public void addCategories(JSONArray jsArray, ArrayList<String> list) {
        try {
            for (int i = 0; i < jsArray.length(); i++) {
                list.add(jsArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when both fine and coarse location are granted; otherwise it starts the
     * request with code 2 and returns false at once, without waiting for the answer.
     */
    public boolean checkLocationPermission() {
        // Runtime permissions exist only from API 23, so earlier versions are treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {

                AppLogger.warn("TAG", "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                return false;
            }
        } else {
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Reads the nearby-branch reply into the branch field; only the first record is used, and any
     * non-200 status or empty reply shows a server alert.
     */
    public void handleBranchResponse(String result) {
        try {
            if (result != null && !result.equals("")) {
                JSONObject response = new JSONObject(result);
                // The status must be present and equal to the string "200".
                if (response.has("Status Code") && response.get("Status Code").equals("200")) {
                    JSONArray jsArr = response.getJSONArray("records");
                    // An empty records array throws here, and the exception is printed with branch
                    // left as it was.
                    JSONObject branchObj = jsArr.getJSONObject(0);
                    branch = new BranchInfo();
                    branch.setBranchCode(branchObj.getString("BRANCH_CODE"));
                    String imgUrl = null;
                    if (branchObj.has("BRANCH_IMG_URL_THUMBNAIL")) {
                        imgUrl = branchObj.getString("BRANCH_IMG_URL_THUMBNAIL");
                    }
                    // A non-empty thumbnail path is prefixed with the service host; a missing or
                    // empty one is stored as it is.
                    branch.setImageUrl(imgUrl != null && !imgUrl.equalsIgnoreCase("") ? "https://aemweb.service.example" + imgUrl : imgUrl);
                    branch.setBranchName(branchObj.getString("BRANCH_NAME"));
                    branch.setCity(branchObj.getString("CITY"));
                    branch.setState(branchObj.getString("STATE"));
                    branch.setAddress1(branchObj.getString("ADRESS1"));
                    branch.setAddress2(branchObj.getString("ADRESS2"));
                    branch.setDescription(branchObj.getString("BRANCH_DESCRIPTION"));
                    branch.setPhone(branchObj.getString("PHONE1"));
                    addCategories(branchObj.getJSONArray("CATEGORIES"), branch.getCategories());
                } else {
                    // Falls back to the server_down text when the reply has no Status Message.
                    errorMessage = response.has("Status Message") ? response.getString("Status Message") : getResources().getString(R.string.server_down);
                    dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
                            errorMessage, getActivity());
                }
            } else {
                // Covers both null and empty replies.
                dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
                        getResources().getString(R.string.server_down), getActivity());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the first geocode result's lat and lng into branch, then opens the branch detail
     * screen; a reply that fails to parse leaves the earlier coordinates in place.
     */
    public void openBranchLocation(String result) {
        if (result != null) {
            JSONObject jor = null;
            try {
                jor = new JSONObject(result);

                // The path is results[0].geometry.location, which holds the lat and lng numbers.
                JSONObject latObj = jor.getJSONArray("results").getJSONObject(0).getJSONObject("geometry");
                latObj = latObj.getJSONObject("location");
                branch.setLatitude(latObj.getDouble("lat"));
                branch.setLongitude(latObj.getDouble("lng"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Location mLocation = null;
        Intent intent = null;
        // The device location is added only when permission is already granted; otherwise the
        // request is made and the screen opens without it.
        locationHelper = new LocationFinder(getContext());
        if (checkLocationPermission()) {
            mLocation = locationHelper.findCachedLocation();
        }

        // The branch screen gets the branch code, zip code, list position 0,
        // AppSession.getEmailAddress as CURRENT_STATE and the branch coordinates.
        intent = new Intent(getActivity(), LocationDetailActivity.class);
        intent.putExtra("BRANCH_CODE", branch.getBranchCode());
        intent.putExtra("ZIP_CODE", branch.getZipCode());
        intent.putExtra("POSITION", 0);
        intent.putExtra("CURRENT_STATE", AppSession.getEmailAddress());
        intent.putExtra("LAT", branch.getLatitude());
        intent.putExtra("LNG", branch.getLongitude());
        // LATITUDE and LONGITUDE are sent only when a cached device location was found.
        if (mLocation != null) {
            intent.putExtra("LATITUDE", mLocation.getLatitude());
            intent.putExtra("LONGITUDE", mLocation.getLongitude());
        }
        startActivity(intent);
    }
}
