/*
 * Shows one rental contract: its dates and job fields, a card for the branch found near the
 * contract's zip code, and its rented items split over two columns. onCreate reads the contract
 * from the arguments and starts the branch lookup. onCreateView binds the views and starts the
 * open-rentals request. Each response stores its result in a shared field (branch or items) and
 * then calls updateContractViews to redraw. The screen is therefore drawn when the items arrive,
 * and again when the branch arrives if the view exists by then. Taps extend the contract, release
 * items, email the contract, dial the branch, or geocode the zip and open the branch location
 * screen.
 */
package com.lansara.hercmobileapp.rentals.ui.o;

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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.locations.service.LocationFinder;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.m.b.ReleaseItem;
import com.lansara.hercmobileapp.locations.ui.LocationDetailActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.rentals.ui.ContractItemView;
import com.lansara.hercmobileapp.rentals.ui.RentalsItemDetailsActivity;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContractDetailsFragment class helps to display the details of selected rental. It displays
 * the details of the contract, branch info and contract items.
 */

public class ContractDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Hidden when the views are bound, and nothing here shows it again.
     */
    private RelativeLayout itemLayout;
    /**
     * The two item columns: items at even indexes go into layoutOne and items at odd indexes into
     * layoutTwo.
     */
    private LinearLayout layoutOne, layoutTwo;
    private HertzVitesseBoldTextView headerTitle;
    private ImageView headerLeftImage;
    /**
     * Parceled from the arguments under "ContractsObj". bindViews, updateContractViews and the
     * click handlers read it without a null check.
     */
    private Contract contract;
    /**
     * The user's country from the session, or empty when there is no session. It is sent as the
     * companyCode query value and hides the email action when it equals "CR".
     */
    private String companyCode = "";
    /**
     * Null until the open-rentals response is parsed, and also null when that response has an
     * empty items array. It is passed to the release screen and supplies the branch code that
     * callBranch dials.
     */
    private ArrayList<ReleaseItem> items;
    private StringCallback itemsCallback;
    private StringCallback emailCallback;
    private StringCallback branchesCallback;
    private HertzVitesseMediumTextView contractNoText;
    private HertzGothamNarrowBookTxtView startDateText, estReturnText, poText, jobNameText, jobLocationText, orderByText,
            extContractText, relItemsText, emailContractText, callContractText;
    private HertzVitesseMediumTextView itemsCountText;
    private HertzGothamNarrowBookTxtView updatedTimeText;
    private HertzVitesseMediumTextView cityNameText;
    private HertzGothamNarrowBookTxtView addressText, specialitiesText;
    private ImageView contractStatusImage, storeImage;
    /**
     * Both this field and contractNumberKey hold the same prefix. This one is used in the
     * open-rentals URL and contractNumberKey in the email URL.
     */
    private String contractNumberQuery = "&contractNumber=";
    private String contractNumberKey = "&contractNumber=";
    /**
     * Query prefixes for the email request. The matching values are appended right after each
     * prefix.
     */
    private String contactEmailQuery = "&contactEmail=";
    private String contactFirstNameQuery = "&contactFirstName=";
    private String contactLastNameQuery = "&contactLastName=";
    private LinearLayout stateDetailsLayout;
    /**
     * Null until a branch lookup succeeds. Each record in the response replaces it, so the last
     * record is the one kept.
     */
    private BranchInfo branch = null;
    /**
     * The contract's zip, shortened to five characters for the US. It is used for both the branch
     * lookup and the geocode request.
     */
    private String zipCode = null;
    private UserSession userSession;
    private DialogHelper dialogHelper;
    /**
     * The last status message read from a server response. The branch error dialog reuses it.
     */
    private String statusMessage = "";
    /**
     * Created anew on each geocode result. onDestroy stops the one held at that time.
     */
    private LocationFinder locationProvider = null;
    /**
     * Created in onCreate whether or not arguments exist. The branch card tap uses it.
     */
    private StringCallback geocodeCallback = null;

    /**
     * Creates a BitmapCache without keeping a reference to it.
     */
    public ContractDetailsFragment() {
        new BitmapCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = UserSession.getInstance(getActivity());

        if (userSession != null) {
            companyCode = userSession.getCountry();
        }

        dialogHelper = new DialogHelper();

        // Everything that needs the contract, including the branch lookup, runs only when
        // arguments were supplied.
        Bundle args = getArguments();
        if (args != null) {
            contract = args.getParcelable("ContractsObj");
            zipCode = contract.getZipCode();
            // Trim the zip for US
            if (!TextUtils.isEmpty(zipCode)
                    && AppUrls.COUNTRY_CODE.equals("US")
                    && zipCode.length() > 5) {
                // The check uses the app-wide country constant, not the user's country. For
                // example, "60601-1234" becomes "60601".
                zipCode = zipCode.substring(0, 5);
            }

            // Null responses are dropped here, so onBranchesResult never sees null. It does still
            // see empty text.
            branchesCallback = new StringCallback() {
                @Override
                public void onResult(String response) {
                    if (response != null) {
                        onBranchesResult(response);
                    }
                }
            };

            JSONObject request = new JSONObject();
            try {
                request.put("DeviceType", "android");
                // The zip is URL-encoded even though it travels inside a JSON body.
                request.put("Zipcode", dialogHelper.urlEncode(zipCode));

                // Only a logged-in ESP user sends the pickup location as the account.
                if (userSession.isLoggedIn() && userSession.isEspUser()) {
                    request.put("Account", userSession.getPickupLocation());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The branch lookup starts here, before any views exist. Its result sets the branch
            // field and redraws the contract views when they already exist. Otherwise the branch
            // card is drawn later in updateContractViews.
            new HertzServiceLoader(request, "https://aemweb.example/c/aem/servlets/services/herc.getNearByBranchNew.json?", branchesCallback, getActivity());

        }

        // The geocode response may be null. onGeocodeResult then skips parsing and still opens the
        // location screen.
        geocodeCallback = new StringCallback() {
            @Override
            public void onResult(String response) {
                onGeocodeResult(response);
            }
        };
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_contracts_details_screen, container, false);
        bindViews(view);
        return view;
    }
    /**
     * Binds the views and sets the action visibility from the contract's flags. It finishes by
     * starting the open-rentals request, so each new view hierarchy triggers a fresh request.
     */
    private void bindViews(View view) {

        /************************************** Header implementation start	 ************************************/
        headerLeftImage = (ImageView) getActivity().findViewById(R.id.header_leftimage);
        headerLeftImage.setImageResource(R.drawable.back_btn);

        headerTitle = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerTitle.setText("");
        /************************************** Header implementation end	 ************************************/

        LinearLayout _mainLayout = (LinearLayout) view.findViewById(R.id.lvContractDetails);
        layoutOne = (LinearLayout) view.findViewById(R.id.lvContractDetails_layoutone);
        layoutTwo = (LinearLayout) view.findViewById(R.id.lvContractDetails_layouttwo);

        itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
        itemLayout.setVisibility(View.GONE);

        stateDetailsLayout = (LinearLayout) view.findViewById(R.id.state_details);
        stateDetailsLayout.setVisibility(View.VISIBLE);
        stateDetailsLayout.setOnClickListener(this);

        contractNoText = (HertzVitesseMediumTextView) view.findViewById(R.id.contractNo);

        startDateText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.start_date_text_value);

        estReturnText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.est_return_value);

        poText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.po_value);

        jobNameText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.job_name_value);

        jobLocationText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.job_loc_value);

        orderByText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.order_by_value);

        contractStatusImage = (ImageView)view.findViewById(R.id.ivContStatus);
        cityNameText = (HertzVitesseMediumTextView)view.findViewById(R.id.city_name);
        storeImage = (ImageView)view.findViewById(R.id.store_image);
        HertzGothamNarrowBookTxtView milesText =(HertzGothamNarrowBookTxtView) view.findViewById(R.id.miles);
        // No distance is known for this branch card, so the miles label stays hidden.
        milesText.setVisibility(View.GONE);
        addressText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.address);
        specialitiesText = (HertzGothamNarrowBookTxtView)view.findViewById(R.id.specialities);
        specialitiesText.setTypeface(specialitiesText.getTypeface(), Typeface.ITALIC);

        extContractText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.ext_contract);
        extContractText.setOnClickListener(this);
        relItemsText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.rel_items);
        relItemsText.setOnClickListener(this);

        // An overdue contract gets the overdue icon and a red estimated return date. Otherwise
        // resource 0 clears the icon.
        boolean contractStatus = contract.isOverdue(); // Overdue - True/False
        emailContractText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.email_contract);
        emailContractText.setOnClickListener(this);
        callContractText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.call_contract);
        callContractText.setText(getResources().getString(R.string.str_call_office));
        callContractText.setOnClickListener(this);

        itemsCountText = (HertzVitesseMediumTextView) view.findViewById(R.id.items_count);
        updatedTimeText = (HertzGothamNarrowBookTxtView)view.findViewById(R.id.updated_time);

        if(contractStatus) {
            contractStatusImage.setImageResource(R.drawable.acct_overdue);
            estReturnText.setTextColor(Color.RED);
        } else {
            contractStatusImage.setImageResource(0);
        }
        // Contract extension visibility
        if(contract.canExtend()) {
            extContractText.setVisibility(View.VISIBLE);
        } else {
            extContractText.setVisibility(View.GONE);
        }
        // No email contract option in CR
        if(!companyCode.equalsIgnoreCase("CR")) {
            emailContractText.setVisibility(View.VISIBLE);
        } else {
            emailContractText.setVisibility(View.GONE);
        }
        // Release items visibility
        if(contract.canRelease()) {
            relItemsText.setVisibility(View.VISIBLE);
        } else {
            relItemsText.setVisibility(View.GONE);
        }

        // Must run after every view above is bound, because its callback writes into all of them.
        loadOpenRentals();
    }

    /**
     * Sends one request for this contract's open rental items. Its callback parses the items and
     * redraws every view.
     */
    private void loadOpenRentals() {
        itemsCallback = new StringCallback() {
            @Override
            public void onResult(String response) {
                items = parseRentalItems(response);
                updateContractViews();
            }
        };
        // Query by customer number or by driver's license
        String licenseInfoUrl = null;
        if (userSession.isEspUser()) {
            if (userSession.getPickupLocation() != null && !userSession.getPickupLocation().equalsIgnoreCase("")) {
                licenseInfoUrl = "/customerInfo?companyCode=" + companyCode
                        + "&customerNumber=" + userSession.getPickupLocation();
            }
        } else {
            if (userSession.getState() != null && (userSession.getDuration() != null)) {
                licenseInfoUrl = "/licenseInfo?companyCode=" + companyCode
                        + "&licenseState=" + userSession.getState()
                        + "&licenseNumber=" + userSession.getDuration();
            }
        }
        String contractsUrl = null;
        if (contract != null) {
            contractsUrl = contractNumberQuery + contract.getContractNumber();
        }
        // Order of the parts: identity query, then appid and a key signed for this service name,
        // then the contract number. For example, customer "123", country "US" and contract "C9"
        // give
        // "/customerInfo?companyCode=US&customerNumber=123&appid=getOpenRentalsDetailsService&key=…&contractNumber=C9".
        String serviceUrl = licenseInfoUrl + "&appid=getOpenRentalsDetailsService&key="
                + RequestSigner.generateKey("getOpenRentalsDetailsService");

        new HertzServiceLoader(null, "https://custmgr.example/EtrieveItRestService/getOpenRentalsDetailsService" + serviceUrl + contractsUrl, itemsCallback, getActivity());
    }
    /**
     * Shows a long toast that reports success or failure from isSuccess. A JSON error produces no
     * toast.
     */
    private void onEmailResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("isSuccess");
            // The value is not kept, but a missing returnMsg throws, so that response shows no
            // toast.
            jsonObject.getString("returnMsg");
            if(isSuccess) {
                Toast.makeText(getActivity(), "Email Sent Successfully", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getActivity(), "Server is unavailable, please try again later", Toast.LENGTH_LONG).show();
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one ReleaseItem per entry whose isSuccess is true; other entries are skipped. An
     * empty items array returns null. A JSON error returns the items added before the failing
     * entry.
     */
    private ArrayList<ReleaseItem> parseRentalItems(String response) {
        JSONObject jsonResponse = null;
        String equipDesc = "", equipNumber = "", quantity = "", releaseDate = "", ticketNo = "", rateDay = "", rateWeek = "", rateMonth = "", branchCode = "", equipLine = "", releaseTime="";
        boolean isSuccess = false;
        ArrayList<ReleaseItem> contractObjArrayList = new ArrayList<ReleaseItem>();
        boolean isOverdue = false, isOnPickUp = false, allowRelease = false;
        try {
            jsonResponse = new JSONObject(response);

            JSONArray resultsArray = jsonResponse.getJSONArray("items");
            if (resultsArray.length() > 0) {

                for (int i = 0; i < resultsArray.length(); i++) {
                    JSONObject responseObj = resultsArray.getJSONObject(i);

                    isSuccess = responseObj.getBoolean("isSuccess");

                    if (isSuccess) {
                        equipDesc = responseObj.getString("equipDesc").trim();
                        equipNumber = responseObj.getString("equipNumber").trim();
                        // The quantity arrives as text and is cut to a whole number, so "3.0"
                        // becomes "3".
                        float fqty = Float.valueOf(responseObj.getString("qtyCurrOnRent"));
                        quantity = String.valueOf((int)fqty);
                        if (responseObj.getString("releaseDate") == null && responseObj.getString("releaseDate").equalsIgnoreCase("0")) {
                            releaseDate= responseObj.getString("releaseDate");
                        } else {
                            releaseDate= DateFormatter.getInstance().formatDate(responseObj.getString("releaseDate"));
                        }
                        if (responseObj.getString("releaseTime") == null && responseObj.getString("releaseTime").equalsIgnoreCase("0")) {
                            releaseTime = responseObj.getString("releaseTime");
                        } else {
                            releaseTime = DateFormatter.getInstance().formatTime(responseObj.getString("releaseTime"));
                        }
                        // The formatted time is appended to the date with a space between them,
                        // giving a single date-and-time string.
                        if(releaseTime != null) {
                            releaseDate= releaseDate+" "+releaseTime;
                        }
                        ticketNo = responseObj.getString("pickupTicket");
                        rateDay = responseObj.getString("dailyRate");
                        rateWeek = responseObj.getString("weeklyRate");
                        rateMonth = responseObj.getString("monthlyRate");
                        branchCode = responseObj.getString("branchCode");
                        isOverdue = responseObj.getBoolean("isOverdue");
                        isOnPickUp = responseObj.getBoolean("isOnPickUp");
                        allowRelease = responseObj.getBoolean("allowRelease");

                        equipLine = responseObj.getString("equipLine");
                        // The same quantity string is passed for two constructor arguments.
                        contractObjArrayList.add(new ReleaseItem(equipDesc, equipNumber, quantity, releaseDate, ticketNo, rateDay, rateWeek, rateMonth, branchCode, isOverdue, isOnPickUp, equipLine, quantity, allowRelease));
                    }
                }
            } else {
                // The null result makes showRentalItems draw nothing and makes the call button
                // show the contact error.
                contractObjArrayList = null;
            }

        } catch (JSONException jsonErrorInitial) {
            jsonErrorInitial.printStackTrace();
        }

        return contractObjArrayList;

    }
    /**
     * Sends a GET request that emails this contract to the session's account email. The URL
     * carries the company code, the contract number, the encoded email, first and last name, the
     * appid and a key from generateEmailKey.
     */
    private void sendContractEmail() {

        String contractNumber = contract.getContractNumber();
        String firstName = userSession.getPhone();
        String lastName = userSession.getAddress();
        String email = userSession.getAccountId();
        // This local helper shadows the field. It is used only to URL-encode the email.
        DialogHelper dialogHelper = new DialogHelper();
        String encodedEmail = dialogHelper.urlEncode(email);
        String email_ServiceSignature = RequestSigner.generateEmailKey("eMailRentalContractService");
        String contractsUrl = "https://custmgr.example/EtrieveItRestService/eMailRentalContractService?companyCode=" + companyCode + contractNumberKey + contractNumber + contactEmailQuery + encodedEmail + contactFirstNameQuery + firstName + contactLastNameQuery + lastName +
                "&appid=eMailRentalContractService&key=" + email_ServiceSignature;

        emailCallback = new StringCallback() {
            @Override
            public void onResult(String response) {
                onEmailResult(response);
            }
        };

        new HertzServiceLoader(null, contractsUrl, emailCallback, getActivity());

    }
    /**
     * Draws the items into the two columns. Both columns are cleared first, because this runs on
     * every redraw and would otherwise duplicate items.
     */
    private void showRentalItems() {

        layoutOne.removeAllViews();
        layoutTwo.removeAllViews();

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        if (items != null) {

            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    // Items alternate between the two columns
                    ContractItemView contractItems = new ContractItemView(getActivity(), items.get(i));
                    // For example, five items place indexes 0, 2 and 4 in layoutOne and indexes 1
                    // and 3 in layoutTwo.
                    if (i % 2 == 0) {
                        AppLogger.debug("ContractsDetailsTabfrag", " index value = " + i);

                        layoutOne.addView(contractItems);
                    } else {

                        layoutTwo.addView(contractItems);
                    }
                }
            }
        }
    }
    /**
     * Writes every contract field, using "NA" for null or empty values, then the branch card, then
     * the items. It runs after both the items response and the branch response, so it sets each
     * view outright and never appends.
     */
    private void updateContractViews() {
        String contractNo = contract.getContractNumber();
        if(contractNo != null && !contract.getContractNumber().equalsIgnoreCase("")) {
            contractNoText.setText("CONTRACT #" + contract.getContractNumber());
        } else {
            contractNoText.setText("CONTRACT #");
        }
        if (contract.getEstReturnDate() != null && !contract.getEstReturnDate().equalsIgnoreCase("")) {
            estReturnText.setText(DateFormatter.getInstance().formatDate(contract.getEstReturnDate()));
        } else {
            estReturnText.setText("NA");
        }
        if(contract.getPoNumber() != null && !contract.getPoNumber().equalsIgnoreCase("")) {
            poText.setText(contract.getPoNumber());
        } else {
            poText.setText("NA");
        }
        if(contract.getJobName() != null && !contract.getJobName().equalsIgnoreCase("")) {
            jobNameText.setText(contract.getJobName());
        } else {
            jobNameText.setText("NA");
        }
        if(contract.getJobLocation() != null && !contract.getJobLocation().equalsIgnoreCase("")) {
            jobLocationText.setText(contract.getJobLocation());
        } else {
            jobLocationText.setText("NA");
        }
        if(contract.getOrderedBy() != null && !contract.getOrderedBy().equalsIgnoreCase("")) {
            orderByText.setText(contract.getOrderedBy());
        } else {
            orderByText.setText("NA");
        }
        if(contract.getItemCount() != null && !contract.getItemCount().equalsIgnoreCase("")) {
            itemsCountText.setText(contract.getItemCount() + " " + getResources().getString(R.string.str_items));
        } else {
            itemsCountText.setText("0" + getResources().getString(R.string.str_items));
        }
        if(contract.getStartDate() != null && !contract.getStartDate().equalsIgnoreCase("")) {
            startDateText.setText(DateFormatter.getInstance().formatDate(contract.getStartDate()));
        } else {
            startDateText.setText("NA");
        }

        // With no branch yet, the card shows "NA" and the placeholder image. A later branch result
        // fills it in.
        if(branch != null) {
            cityNameText.setText(branch.getCity() + ", " +branch.getState());
            addressText.setText(branch.getAddress1());
            String speciality = "";
            Iterator<String> it = branch.getCategories().iterator();
            while(it.hasNext()) {
                // Each category is followed by a comma, so ["Aerial", "Pumps"] shows as
                // "Aerial,Pumps,".
                speciality = speciality + it.next() + ",";
            }
            specialitiesText.setText(speciality);
            Picasso.with(getActivity()).setIndicatorsEnabled(false);
            // Picasso shows the placeholder while loading, then scales the image to the view's
            // size, center-cropped.
            RequestCreator req = Picasso.with(getActivity()).load(branch.getImageUrl());
            req.fit();
            req.centerCrop();
            req.placeholder(R.drawable.placeholder_thumb_image);
            req.into(storeImage);
            storeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            cityNameText.setText("NA");
            addressText.setText("NA");
            specialitiesText.setText("NA");
            storeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            storeImage.setImageResource(R.drawable.placeholder_thumb_image);
        }

        if(contract.getLastUpdated() != null && !contract.getLastUpdated().equalsIgnoreCase("")) {
            updatedTimeText.setText(getResources().getString(R.string.str_last_updated)+" " + DateFormatter.getInstance().formatDateTime(contract.getLastUpdated()));
        } else {
            updatedTimeText.setText(getResources().getString(R.string.str_last_updated)+" 0");
        }


        // Items are redrawn last, from whatever items holds at this moment; null draws empty
        // columns.
        showRentalItems();
    }

    /**
     * Looks up the branch's phone numbers and opens the dialer with the first non-empty one. The
     * prefixed branch number is sent: "9" is prepended for country "HG" and "8" otherwise, so
     * "123" becomes "9123" or "8123".
     */
    public void callBranch(final String branchNumber) {

        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Status is compared as the string "200". Any other status shows the server's
                    // Status_message.
                    if (jsonResponse.get("Status").equals("200")) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("PHONE_NUMBERS");
                        // Shadows the parameter. It holds the phone number found, not the branch
                        // code.
                        String branchNumber = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getString(i) != null && !jsonArray.getString(i).equalsIgnoreCase("")) {
                                branchNumber = jsonArray.getString(i);
                                break;
                            }
                        }
                        if (branchNumber != null && !branchNumber.equalsIgnoreCase("")) {

                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + branchNumber));
                            startActivity(intent);
                        } else {
                            dialogHelper.showError("ERROR", getActivity().getResources().getString(R.string.contact_notavailable), getActivity());
                        }
                    } else {
                        statusMessage = jsonResponse.getString("Status_message");
                        dialogHelper.showError("ERROR", statusMessage, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        JSONObject request = new JSONObject();
        try {

            // The user name is sent only when logged in.
            if (userSession.isLoggedIn()) {
                request.put("UserName", userSession.getEmail());
            }
            String newBranchNumber = "";
            if (userSession.getCountry().equalsIgnoreCase("HG")) {
                newBranchNumber = "9" + branchNumber;
            } else {
                newBranchNumber = "8" + branchNumber;
            }
            request.put("DeviceType", "android");
            request.put("BranchNumber", newBranchNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HertzServiceLoader(request, "https://aemweb.example/c/aem/servlets/services/herc.getBranchDetails.json", callback, getActivity());
    }

    /**
     * Returns true only when both fine and coarse location are granted. Otherwise it requests both
     * with request code 2 and returns false right away. The user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {
                AppLogger.warn("TAG", "Permission is revoked");
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Called with the result of the geocode API request.
     *
     * @param response JSON response
     */
    public void onGeocodeResult(String response) {
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);

                JSONObject geoObject = jsonObj.getJSONArray("results")
                        .getJSONObject(0).getJSONObject("geometry");

                JSONObject latLngObject = geoObject.getJSONObject("location");
                branch.setLatitude(latLngObject.getDouble("lat"));
                branch.setLongitude(latLngObject.getDouble("lng"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Location currentLocation = null;
        locationProvider = new LocationFinder(getContext());
        // On the first tap, the permission prompt makes this return false. That launch then goes
        // without the device location.
        if (checkLocationPermission()) {
            currentLocation = locationProvider.findCachedLocation();
        }

        Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
        intent.putExtra("BRANCH_CODE", branch.getBranchCode());
        intent.putExtra("ZIP_CODE", branch.getZipCode());
        intent.putExtra("POSITION", 0);
        intent.putExtra("CURRENT_STATE", AppSession.getCurrentState());
        intent.putExtra("LAT", branch.getLatitude());
        intent.putExtra("LNG", branch.getLongitude());
        // The device location is added only when permission is held and a cached fix exists.
        if (currentLocation != null) {
            intent.putExtra("LATITUDE", currentLocation.getLatitude());
            intent.putExtra("LONGITUDE", currentLocation.getLongitude());
        }
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.state_details:
                // Geocoding needs both a branch and a zip. Otherwise a short "NA" toast is shown.
                if (branch != null && zipCode != null) {

                    String encode_zip = new DialogHelper().urlEncode(zipCode);
                    // The API key is decoded when the request is built, and the encoded zip goes
                    // into the address query.
                    String signature = DialogHelper.decodeKey("QUl6YVN5QmFFaDBGckVQcU5TaHFBVU5aaHlZLXJzMlJpSjhDblBr");
                    String url = "https://maps.googleapis.com/maps/api/geocode/json?address=Sample+Branch+" + encode_zip
                            + "&sensor=true&key=" + signature;
                    new HertzServiceLoader(null, url, geocodeCallback, getActivity());
                } else {
                    Toast.makeText(getActivity(), "NA", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ext_contract:
                // The extend screen receives the contract under "ContractsObj".
                Intent extContract = new Intent(getActivity(), RentalsItemDetailsActivity.class);
                extContract.putExtra("screen_name", "ExtendContracts");
                extContract.putExtra("ContractsObj", contract);
                getActivity().startActivity(extContract);
                break;
            case R.id.rel_items:
                // The release screen receives the contract under "ContractObj" and the parsed
                // items, which may be null.
                Intent relItems = new Intent(getActivity(), RentalsItemDetailsActivity.class);
                relItems.putExtra("screen_name", "ReleaseItems");
                relItems.putExtra("Launch_Rel", "FromContractDetails");
                relItems.putExtra("ContractObj", contract);
                relItems.putParcelableArrayListExtra("ContractDetailsArr", items);
                getActivity().startActivity(relItems);
                break;
            case R.id.email_contract:
                sendContractEmail();
                break;
            case R.id.call_contract:
                // The branch to call comes from the first parsed item. Calling therefore works
                // only after an items response with at least one successful item that has a branch
                // code.
                if (items != null && items.size() > 0 && items.get(0).getBranchCode() != null && !items.get(0).getBranchCode().equalsIgnoreCase("")) {
                    String branchCode = items.get(0).getBranchCode();
                    callBranch(branchCode);
                } else {
                    dialogHelper.showError("ERROR", getActivity().getResources().getString(R.string.contact_notavailable), getActivity());
                }
                break;

            default:
                break;

        }

    }

    /**
     * Request code 2 matches the request in checkLocationPermission. Only the first result is
     * checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 2:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // After a denial, a false rationale means the user chose not to be asked
                    // again. The alert is then the only way to explain that location is off.
                    if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        DialogHelper.showAlert(getActivity(), this.getString(R.string.alert_permission_off_location));
                    }

                }
                break;
        }
    }

    /**
     * Stops updates from the finder created by the last geocode result, if there was one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationProvider != null) {
            locationProvider.stopUpdates();
        }
    }

    /**
     * Appends each category string to the target list. A JSON error stops the copy, and the
     * strings already added stay.
     */
    public void addCategories(JSONArray categories, ArrayList<String> targetList) {
        try {
            for (int i = 0; i < categories.length(); i++) {
                targetList.add(categories.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads branch records when "Status Code" equals the string "200", keeping the last record in
     * branch. It redraws only if the view exists; otherwise bindViews draws later. A missing
     * required key throws. Branch then holds the partly filled record and no redraw runs.
     */
    public void onBranchesResult(String response) {
        try {

            if (response != null && !response.equals("")) {
                JSONObject jsonObj = new JSONObject(response);

                if (jsonObj.has("Status Code") && jsonObj.get("Status Code").equals("200")) {
                    JSONArray branchesArray = jsonObj.getJSONArray("records");
                    for (int i = 0; i < branchesArray.length(); i++) {
                        JSONObject branchObj = branchesArray.getJSONObject(i);
                        branch = new BranchInfo();

                        branch.setZipCode(branchObj.getString("ZIP_CODE"));
                        branch.setBranchCode(branchObj.getString("BRANCH_CODE"));
                        branch.setBranchName(branchObj.getString("BRANCH_NAME"));
                        branch.setCity(branchObj.getString("CITY"));
                        branch.setState(branchObj.getString("STATE"));
                        branch.setAddress1(branchObj.getString("ADRESS1"));
                        branch.setAddress2(branchObj.getString("ADRESS2"));
                        String photoURL = null;
                        if (branchObj.has("BRANCH_IMG_URL_THUMBNAIL"))
                            photoURL = branchObj.getString("BRANCH_IMG_URL_THUMBNAIL");
                        if (photoURL != null && !photoURL.equalsIgnoreCase("")) {
                            // A non-empty thumbnail path is relative and gets the host prepended.
                            // A null or empty path is stored as is.
                            branch.setImageUrl("https://aemweb.example" + photoURL);
                        } else {
                            branch.setImageUrl(photoURL);
                        }
                        branch.setDescription(branchObj.getString("BRANCH_DESCRIPTION"));
                        branch.setPhone(branchObj.getString("PHONE1"));

                        JSONArray categories = branchObj.getJSONArray("CATEGORIES");
                        addCategories(categories, branch.getCategories());

                    }
                    // A response that arrives before onCreateView has no views to fill yet.
                    if (getView() != null) {
                        updateContractViews();
                    }
                }  else {
                    statusMessage = jsonObj.getString("Status Message");
                    dialogHelper.showError(getResources().getString(R.string.serverissue_title), statusMessage, getActivity());
                }
            } else {
                // An empty response shows the server-issue dialog with the current statusMessage.
                // That message is empty unless an earlier response set it.
                dialogHelper.showError(getResources().getString(R.string.serverissue_title), statusMessage, getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
