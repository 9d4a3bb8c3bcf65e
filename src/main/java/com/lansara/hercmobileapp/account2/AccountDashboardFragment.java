/*
 * Shows an account dashboard for users whose session is logged in and isEspUser(). It builds the
 * tile views, fills them from remote services and sends taps on them to other activities. onCreate
 * prepares the session, the dialog helper and the spinner options. onCreateView inflates the
 * layout, and createESPLayout binds views, seeds them from cached fields and requests earned
 * points. Each onResume reloads account info and feature flags; successful account info then
 * updates the header and calls loadDashboard. The callbacks write into views and the shared
 * UserSession, and onClick reads the displayed counts to decide whether a tile opens anything.
 */
package com.lansara.hercmobileapp.account2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.SwitchAccountActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.favorites.ui.FavoritesBaseActivity;
import com.lansara.hercmobileapp.incentives.ui.IncentiveBaseActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.photobook.ui.JobSiteActivity;
import com.lansara.hercmobileapp.po.ui.PoManagementBaseActivity;
import com.lansara.hercmobileapp.rentals.ui.RentalsMainActivity;
import com.lansara.hercmobileapp.e.a.FontStringAdapter;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzDINNextProRegularButton;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseLightTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every dashboard tile and as the scroll listener for the
 * horizontal feature strip. When onCreateView returns null, createESPLayout never runs and every
 * view field stays unassigned.
 */
public class AccountDashboardFragment extends BaseAccountFragment implements View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Phone and tablet layouts both use R.id.acct_hdr_layout. createESPLayout stores it here on
     * phones and in acctHdrLayoutTablet when R.bool.isTabletRes is true.
     */
    LinearLayout acctHdrLayout = null;
    private LinearLayout acctHdrLayoutTablet = null;

	/**
	 * Last-known counts kept as strings, starting at "0". createESPLayout writes them into a newly
	 * built view before any service replies, and populateCounts overwrites them with each
	 * successful dashboard response.
	 */
	String equipOnRentCount = "0";
    String lastDateUpdated = "0";
    String overdueCountValue = "0";
    String pickupCountValue = "0";
    String openInvCountValue = "0";
    String openResCountValue = "0";
    /**
     * Set from EARNED_POINTS in the earned-points callback; createESPLayout shows it through
     * formatPoints, so the initial 0 appears as "0\npts".
     */
    int earnedPoints = 0;

    /**
     * Captured in onCreate. populateCounts resolves its text-size dimensions through this
     * reference rather than through getResources().
     */
    private WeakReference<Activity> activityRef;

    private UserSession mUserSession;
    private DialogHelper dialog;

    private LinearLayout photoBookLayout;
    private LinearLayout favouritesLayout;
    private LinearLayout telematicsLayout;
    private LinearLayout incentivesLayoutBase = null;
    private LinearLayout poManagementLayout;
    private RelativeLayout acctRow2Layout;
    private LinearLayout reportLayout;
    private LinearLayout openResLayout;
    private LinearLayout overdueLayout;
    private LinearLayout pickupLayout;
    private LinearLayout openInvoicesLayout;
    private HertzDINNextLTProRegularEditText searchText = null;
    private HertzDINNextProRegularButton advSearchButton = null;
    private LinearLayout searchCloseButton = null;
    private Spinner advSearchSpinner;
    private FontStringAdapter advSearchAdapter;
    private ArrayList<String> advSearchOptions = null;

    private HorizontalScrollView horizontalScroll;
    private ImageView scrollButton;



    private HertzVitesseLightTextView itemsOnRentCount;
    private HertzVitesseLightTextView openResCount;
    private HertzVitesseLightTextView overdueCount;
    private HertzVitesseLightTextView pickupCount;
    private HertzVitesseLightTextView openInvoicesCount;
    private HertzGothamNarrowBookTxtView incentivePoints;
    private TextView lastUpdated;
    private HertzGothamNarrowBookTxtView accountNumber;
    private HertzVitesseMediumTextView accountName;

    /**
     * Pickup-location value seen at the last load. onResume compares it with the session's current
     * value to detect an account switch. onCreate, a successful account-info reply and each
     * refresh update it.
     */
    private String lastAccountNumber = null;

    /**
     * Kept in a field so the dialog's own Continue listener can dismiss it after opening the URL.
     */
    private Dialog telematicsDialog = null;

    /**
     * Feature flags from the options service. A reply that lacks the key keeps the previous value,
     * and that value still drives tile visibility.
     */
    private boolean fleetEnabled = false;
    private boolean editPoEnabled = false;

    /**
     * Shared by the date picker's initial date and onDateSet, which writes each chosen date into
     * it before formatting it.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog datePickerDialog = null;
    private DatePickerDialog.OnDateSetListener dateSetListener = null;

    /**
     * Each load creates a new callback and stores it here, replacing the one from the previous
     * call.
     */
    com.lansara.hercmobileapp.network.StringCallback dashboardCallback;
    com.lansara.hercmobileapp.network.StringCallback earnPointsCallback;
    /**
     * Does nothing when the session is not logged in. It builds a query from session values,
     * appends a signature and sends the request; the callback either fills the counts or shows an
     * alert.
     */
    private void loadDashboard(){
        if(mUserSession.isLoggedIn()) {
         dashboardCallback = new com.lansara.hercmobileapp.network.StringCallback(){
                     @Override
                     public void onResult(String result) {
                         try {
                             // The sentinel result "701" only shows the server_down alert and
                             // leaves the counts as they were.
                             if(result.equals("701")){
                                 dialog.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down), getActivity());
                             }else {
                                 JSONObject responseJson = new JSONObject(result);
                                 AppLogger.debug("responseJson Dashboard", "responseJson=" + responseJson);

                                 // Success needs isSuccess to equal exactly "True", so the
                                 // comparison is case-sensitive. A missing key or any other value
                                 // alerts and zeroes the views through resetCounts, while a JSON
                                 // parse failure alerts without resetting.
                                 if (responseJson.has("isSuccess")) {
                                     String isSuccess = responseJson.getString("isSuccess");
                                     if (isSuccess.equals("True")) {
                                         populateCounts(responseJson);
                                     } else {
                                         dialog.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down), getActivity());
                                         resetCounts();
                                     }
                                 } else {
                                     dialog.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down), getActivity());
                                     resetCounts();
                                 }
                             }
                         } catch (JSONException e) {
                             e.printStackTrace();
                             dialog.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down), getActivity());
                         }
                     }
                 };

                String query;
                // For isEspUser() the customer number is the pickup-location value parsed as an
                // int: null or "" gives 0, and "01234" gives 1234. A non-numeric value makes
                // parseInt throw NumberFormatException before any request is sent.
                if(mUserSession.isEspUser()){
                    int customerNumber = mUserSession.getPickupLocation()== null || mUserSession.getPickupLocation().equalsIgnoreCase("")?
                                                0:Integer.parseInt(mUserSession.getPickupLocation());
                    query = "customerInfo" +
                            "?companyCode=" + mUserSession.getCountry() +
                            "&customerNumber=" + customerNumber;
                }else {
                    // Other users are looked up by license: the session state and the
                    // getDuration() value are uppercased as licenseState and licenseNumber.
                    query = "licenseInfo" +
                            "?companyCode=" + mUserSession.getCountry() +
                            "&licenseState=" + mUserSession.getState().toUpperCase() +
                            "&licenseNumber=" + mUserSession.getDuration().toUpperCase();
                }

                // The key comes from RequestSigner.signForCurrentTime with the same service name
                // as appid, so it is computed anew on each call.
                query = query + "&appid=getDashBoardService&key=" + RequestSigner.signForCurrentTime("getDashBoardService");
                // A null request body is passed, and the loader hands the response string to
                // dashboardCallback.
                new HertzServiceLoader(null,
                        "https://accounts.equipment-hire.example/EtrieveItRestService/getDashBoardService/" + query,
                        dashboardCallback, getActivity());
            }
      }

    /**
     * Zeroes every count view, including incentive points. The cached string fields and text sizes
     * are not changed, so a recreated view shows the older cached values again.
     */
    private void resetCounts() {
        //reset the values
        itemsOnRentCount.setText("0");
        lastUpdated.setText("LAST UPDATED: "+"0");
        overdueCount.setText("0");
        pickupCount.setText("0");
        openInvoicesCount.setText("0");
        openResCount.setText("0");
        incentivePoints.setText("0");
    }

    /**
     * Fetches the user's accounts. On a 200 success it rebuilds two insertion-ordered maps in the
     * session: account number to name (page params) and account number to country (user params).
     * It then refreshes the header, loads the dashboard and records the current account.
     */
    private void loadAccountInfo() {
                 com.lansara.hercmobileapp.network.StringCallback accountCallback = new com.lansara.hercmobileapp.network.StringCallback() {

                    @Override
                    public void onResult(String result) {
                        // A null result is only logged; no alert is shown.
                        if(null != result){
                            try {
                                // The sentinels "701" and "700" map to the server_down and
                                // connection_retry alerts, and no parsing is tried.
                                if(result == "701" || result.equals("701")){
                                    dialog.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                                }
                                else if(result == "700" || result.equals("700")){
                                    dialog.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                                }
                                else if(result.contains("Status Code")) {
                                    JSONObject responseResult = new JSONObject(result);
                                    String message = "";
                                    if(responseResult.getString("Status Code").equals("200")) {
                                        // A missing Status Message counts as success, as does any
                                        // message containing "Success", for example "Success: 2
                                        // accounts".
                                        if(!responseResult.has("Status Message") || responseResult.getString("Status Message").contains("Success")) {
                                            JSONArray dataArr = responseResult.getJSONArray("Data");
                                            // A duplicate account number keeps its first position
                                            // but takes the later name. An empty Data array leaves
                                            // the previous session maps in place, yet the header
                                            // and dashboard are still refreshed.
                                            if (dataArr != null && dataArr.length() > 0) {
                                                LinkedHashMap<String, String> pageMap = new LinkedHashMap<>();
                                                LinkedHashMap<String, String> userParams = new LinkedHashMap<>();
                                                for (int i = 0; i < dataArr.length(); i++) {
                                                    JSONObject data = dataArr.getJSONObject(i);
                                                    String acctName = data.getString("AccountName");
                                                    String acctNum = data.getString("AccountNumber");

                                                    pageMap.put(acctNum, acctName);
                                                    userParams.put(acctNum, mUserSession.getCountry());
                                                }

                                                mUserSession.setPageParams(pageMap);
                                                mUserSession.setUserParams(userParams);
                                            }
                                            // The header must come before loadDashboard.
                                            // updateAccountHeader may replace the pickup location
                                            // and country with the first account's values, and
                                            // loadDashboard puts those into its query. Recording
                                            // lastAccountNumber afterwards keeps that fallback
                                            // choice from triggering another refresh in onResume.
                                            updateAccountHeader();

                                            loadDashboard();


                                            lastAccountNumber = mUserSession.getPickupLocation();

                                        } else{
                                            message = responseResult.getString("Status Message");
                                            dialog.showAlert(getResources().getString(R.string.serverissue_title), message, getActivity());
                                        }
                                    }  else {
                                        if(responseResult.has("Status Message")){
                                            message = responseResult.getString("Status Message");
                                            dialog.showAlert(getResources().getString(R.string.serverissue_title), message, getActivity());
                                        }
                                        else{
                                            dialog.showAlert(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.alert_oops), getActivity());
                                        }

                                    }
                                }else{
                                    dialog.showAlert(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.server_down), getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            AppLogger.debug("Switch Account Response","no response");
                        }
                    }
                };


                // A null body is sent to the account-info endpoint, and the response is routed to
                // accountCallback.
                new HertzServiceLoader(null, "https://portal.equipment-hire.example/c/mobile/servlets/myaccservices/site.getUserAccountInfo.json?", accountCallback, getActivity());

    }

    com.lansara.hercmobileapp.network.StringCallback espCallback;
    /**
     * Posts the user's email as UserId and applies the reply. It stores two flags in the session,
     * shows or hides the PO and telematics tiles and the scroll button, and uses the reports code
     * string to toggle the open-invoices tile. The request is only sent when the email is
     * non-null.
     */
    private void loadEspOptions() {
            espCallback = new com.lansara.hercmobileapp.network.StringCallback(){
                @Override
                public void onResult(String result) {
                    try {

                        // A null or empty result is ignored without any alert.
                        if (result != null && !result.equals("")) {
                            AppLogger.debug("AccountESPFragment", "ENTER checkExtendReleaseOption 111111");
                            if(result == "701" || result.equals("701")){
                                dialog.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                            }
                            else if(result == "700" || result.equals("700")){
                                dialog.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                            }
                            else if(result.contains("Status Code")) {
                                JSONObject responseResult = new JSONObject(result);
                                if (responseResult.getString("Status Code").equals("200")) {
                                    // IsSuccess is compared without regard to case. If the key is
                                    // absent, getString throws JSONException, which skips the rest
                                    // of the handling, including the reports block.
                                    if (responseResult.getString("IsSuccess").equalsIgnoreCase("true")) {
                                        if (responseResult.has("extend")) {
                                            // Only the exact text "true" sets a flag. An absent
                                            // key leaves the session's earlier value untouched.
                                            mUserSession.setIgnoredFlagA(responseResult.getString("extend").equals("true") ? true : false);
                                        }
                                        if (responseResult.has("releaseEquip")) {
                                            mUserSession.setIgnoredFlagB(responseResult.getString("releaseEquip").equals("true") ? true : false);
                                        }
                                        if (responseResult.has("fleet")) {
                                            if (responseResult.getString("fleet").equals("true")) {
                                                fleetEnabled = true;
                                            } else {
                                                fleetEnabled = false;
                                            }
                                        }
                                        if (responseResult.has("editpo")) {
                                            // editpo is enabled by "1", unlike the other flags,
                                            // which use "true".
                                            if (responseResult.getString("editpo").equals("1")) {
                                                editPoEnabled=true;
                                            } else{
                                                editPoEnabled=false;
                                            }
                                        }
                                        // Visibility is recomputed on every successful reply from
                                        // the current field values, even when neither key was
                                        // present.
                                        if (editPoEnabled) {
                                            poManagementLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            poManagementLayout.setVisibility(View.GONE);
                                        }
                                        if (fleetEnabled) {
                                            telematicsLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            telematicsLayout.setVisibility(View.GONE);
                                        }
                                        // The scroll button is hidden only when both optional
                                        // tiles are hidden, since only then is there nothing extra
                                        // to scroll to.
                                        if (!editPoEnabled && !fleetEnabled) {
                                            scrollButton.setVisibility(View.GONE);
                                        }else {
                                            scrollButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // reports is read whether or not IsSuccess was true. getString
                                    // throws JSONException when the key is missing, which ends the
                                    // handling.
                                    if (responseResult.getString("reports") != null) {
                                        String pageCodes = responseResult.getString("reports");

                                        // The invoices tile is hidden only when the characters at
                                        // indexes 4, 5, 10, 11 and 12 are all "N". For example,
                                        // "YYYYNNYYYYNNN" hides it, while a "Y" at any of those
                                        // positions shows it with weight sum 4. The string needs
                                        // at least 13 characters for these substring calls.
                                        if (pageCodes.substring(4, 5).equals("N") && pageCodes.substring(5, 6).equals("N") &&
                                                pageCodes.substring(10, 11).equals("N") && pageCodes.substring(11, 12).equals("N") &&
                                                pageCodes.substring(12, 13).equals("N")) {
                                            reportLayout.setWeightSum(0);
                                            openInvoicesLayout.setVisibility(View.GONE);

                                        } else {
                                            reportLayout.setWeightSum(4);
                                            openInvoicesLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } //Fail with status code
                                else {
                                    // For a non-200 status, the server's Status Message is shown
                                    // when present; otherwise the server_down text is used.
                                    String errorMessage;
                                    if (responseResult.has("Status Message")) {
                                        errorMessage = responseResult.getString("Status Message");
                                    } else {
                                        errorMessage = getResources().getString(R.string.server_down);
                                    }
                                    dialog.showAlert(getResources().getString(R.string.serverissue_title), errorMessage, getActivity());
                                }
                            }
                        }
                    }catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            };

            AppLogger.debug("AccountESPFragment", "ENTER checkExtendReleaseOption ");
            // The body holds only UserId. A put failure is just printed, and the null-email check
            // below decides whether anything is sent.
            JSONObject request = new JSONObject();
            try {
                request.put("UserId",mUserSession.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(mUserSession.getEmail() != null) {
                new HertzServiceLoader(request,
                        "https://portal.equipment-hire.example/c/aem/servlets/myaccservices/site.getUserAllInfo.json", espCallback, getActivity());
            }
    }

    /**
     * Copies the resource array into a mutable list and wraps it in the spinner adapter. onClick
     * treats position 0 as no type chosen, and the search field's listeners treat position 3 as
     * numeric input.
     */
    private void initAdvSearchOptions() {
        advSearchOptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.advSearch_options)));
        advSearchAdapter = new FontStringAdapter(getActivity().getBaseContext(), R.layout.support_simple_spinner_dropdown_item, advSearchOptions);
    }

    /**
     * Keeps the current pickup location when page params contain it. Otherwise it falls back to
     * the first user-params entry and writes that key and value back as pickup location and
     * country. For example, with accounts "100" and "200" and a pickup location of "300", the
     * header switches to the first key.
     */
    private void updateAccountHeader() {

        HashMap<String, String> acctPageParams = mUserSession.getPageParams();
        String pageAcct = mUserSession.getPickupLocation();
        String headerAcct = null;
        if(pageAcct != null && acctPageParams.containsKey(mUserSession.getPickupLocation())) {
            headerAcct = mUserSession.getPickupLocation();
        }else if(mUserSession.getUserParams() != null && mUserSession.getUserParams().size() > 0) {
            headerAcct = mUserSession.getFirstKey();
            mUserSession.setPickupLocation(headerAcct);
            mUserSession.setCountry(mUserSession.getFirstValue());
        }
        // When neither branch picks an account, the header reads "Account null".
        accountNumber.setText("Account " + headerAcct);
        String acctName = null;
        if(acctPageParams != null) {
            // If neither branch chose an account, headerAcct is null and the name stays null.
            acctName = acctPageParams.get(headerAcct);
        }

        accountName.setText(acctName);

    }

    /**
     * Parses the text as a double and formats it with the "#,###" pattern, using the default
     * locale's grouping and no decimals. For example, "12345" gives "12,345" and "1234.6" rounds
     * to "1,235". Input that fails to parse, such as "abc", is returned unchanged.
     */
    public String formatPoints(String mPointsStr){
        String createdPoint="";
        try {
            double mPtsInt = Double.parseDouble(mPointsStr);
            DecimalFormat df = new DecimalFormat("#,###");
            CharSequence mPtsCommaStr = df.format(mPtsInt);
            createdPoint = mPtsCommaStr.toString();
            AppLogger.warn("HertzServiceLoader", "Points>>>." + createdPoint);
        } catch (Exception e) {
            AppLogger.warn("HertzServiceLoader", "Exception>>>." + e.getMessage());
            createdPoint = mPointsStr;
        }
        return createdPoint;
    }


    /**
     * Reads each count, turns "" into "0", caches it and writes it to its view if that view
     * exists. Counts longer than three characters get the smaller text_acct4digit size, so "1234"
     * is shrunk while "999" keeps text_accountlarge. A missing key throws at that point, leaving
     * the fields already set updated and the rest unchanged.
     */
    public void populateCounts(JSONObject responseJson){

            try {
                 equipOnRentCount = responseJson.getString("equipOnRentCount");

                // The items-on-rent count gets the empty-to-"0" rule but no text-size adjustment.
                if(equipOnRentCount.equals(""))
                    equipOnRentCount= "0";

                if(itemsOnRentCount != null) {
                    itemsOnRentCount.setText(equipOnRentCount);
                }

                lastDateUpdated = responseJson.getString("lastDateUpd");
                String bindDate = lastUpdated.getText().toString().replace("@", lastDateUpdated);

                if(lastUpdated != null){
                    // A date of "0" or "" is shown as is; any other value goes through
                    // DateFormatter before display.
                    if(lastDateUpdated.equals("0") || lastDateUpdated.equals("")){
                        lastUpdated.setText("LAST UPDATED: " + lastDateUpdated);
                    }
                    else{
                        lastDateUpdated = DateFormatter.getInstance().formatDate(lastDateUpdated);
                        lastUpdated.setText("LAST UPDATED: " + lastDateUpdated);
                    }
                }

                float textDimen = 0;
                // The open-invoices and pickup counts are read only for isEspUser(), so for other
                // users those keys are not required.
                if (mUserSession.isEspUser()) {
                    //displaying the open invoices count
                    openInvCountValue = responseJson.getString("openInvCount");
                    if(openInvCountValue.equals("")){
                        openInvCountValue="0";
                    }
                    if(openInvoicesCount != null) {
                        if(openInvCountValue.length() > 3) {
                            // getDimension returns pixels, so setting the size with
                            // COMPLEX_UNIT_PX keeps the value from being scaled a second time.
                            textDimen = activityRef.get().getResources().getDimension(R.dimen.text_acct4digit);
                            openInvoicesCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
                        }
                        else{
                            textDimen = activityRef.get().getResources().getDimension(R.dimen.text_accountlarge);
                            openInvoicesCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
                        }

                        openInvoicesCount.setText(openInvCountValue);

                    }
                    pickupCountValue = responseJson.getString("onPickupCount");

                    if(pickupCountValue.equals("")){
                        pickupCountValue="0";
                    }

                    if(pickupCount != null) {
                        if(pickupCountValue.length() > 3) {
                            textDimen = activityRef.get().getResources().getDimension(R.dimen.text_acct4digit);
                            pickupCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
                        }
                        else{
                            textDimen = activityRef.get().getResources().getDimension(R.dimen.text_accountlarge);
                            pickupCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
                        }
                        pickupCount.setText(pickupCountValue);
                    }
                }
                overdueCountValue =responseJson.getString("overdueCount");

                if(overdueCountValue.equals("")){
                    overdueCountValue="0";
                }
                if(overdueCount != null) {
                    if(overdueCountValue.length() > 3) {
                        textDimen = activityRef.get().getResources().getDimension(R.dimen.text_acct4digit);
                        overdueCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
                    }
                    else{
                        textDimen = activityRef.get().getResources().getDimension(R.dimen.text_accountlarge);
                        overdueCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
                    }
                    overdueCount.setText(overdueCountValue);
                }
                openResCountValue = responseJson.getString("openResCount");

                if(openResCountValue.equals("")){
                    openResCountValue="0";
                }
                if(openResCount != null) {
                    if(openResCountValue.length() > 3) {
                        textDimen = activityRef.get().getResources().getDimension(R.dimen.text_acct4digit);
                        openResCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
                    }
                    else{
                        textDimen = activityRef.get().getResources().getDimension(R.dimen.text_accountlarge);
                        openResCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
                    }
                    openResCount.setText(openResCountValue);

                }

            } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests earned points for the session email, URL-encoded through the dialog helper. On a
     * 200 status it caches the parsed int, shows the formatted value with "\npts" and stores the
     * raw string through setLanguage, which onResume reads back. Any exception, including one from
     * a null result, is only logged.
     */
    public void loadEarnPoints() {

            earnPointsCallback = new com.lansara.hercmobileapp.network.StringCallback(){

                @Override
                public void onResult(String result) {
                    try {
                        if(result == "701" || result.equals("701")){
                            dialog.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                        }
                        else if(result == "700" || result.equals("700")){
                            dialog.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                        }
                        else{
                            JSONObject responseResult = new JSONObject(result);
                            if(responseResult.getString("Status Code").equals("200")) {
                                String earnedPointsStr = responseResult.getString("EARNED_POINTS");
                                // parseInt runs before the display and session updates. A decimal
                                // such as "12.5" throws here, so neither the view nor the session
                                // changes.
                                earnedPoints = Integer.parseInt(earnedPointsStr);
                                incentivePoints.setText(formatPoints(earnedPointsStr) + "\npts");
                                mUserSession.setLanguage(earnedPointsStr);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.warn("AccountESPFragment", "Exception>>>" + e.getMessage());
                    }
                }
            };

            new HertzServiceLoader(null,
                    "https://portal.equipment-hire.example/c/aem/servlets/services/site.getEarnPoints.json?UserName=" + dialog.encodeValue(mUserSession.getEmail()),
                    earnPointsCallback, getActivity());



    }


    /**
     * Formats the chosen date as MM/dd/yy with the US locale, so 5 March 2024 becomes "03/05/24".
     * Requesting focus afterwards shows the close button through the focus listener.
     */
    private void setSearchDate(Calendar calendar) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy", Locale.US);
            searchText.getText().clear();
            searchText.setText(dateFormatter.format(calendar.getTime()));
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();
    }

    /**
     * Every case either returns early or sets acctIntent and breaks, so the single startActivity
     * at the end only runs with an intent assigned.
     */
    @Override
    public void onClick(View view) {



        Intent acctIntent;
        switch (view.getId()) {
            // Opens the account switcher and returns at once, so the shared startActivity below
            // does not run a second time.
            case R.id.acct_hdr_layout:
                try {
                    acctIntent = new Intent(getActivity(), SwitchAccountActivity.class);
                    acctIntent.putExtra("CATALOG_PAGE", "switchUserAccount");
                    acctIntent.putExtra("SWITCHACCOUNT_PREVIOUS", "account");
                    startActivity(acctIntent);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

                return;
            case R.id.acct_row2:
                // The gate compares the displayed text, not the cached field. A tile showing "0",
                // or any tap while logged out, does nothing.
                if (itemsOnRentCount.getText().toString().equalsIgnoreCase("0") || !mUserSession.isLoggedIn()) {
                    return;
                } else {
                    hideKeyboard();
                    acctIntent = new Intent(getActivity(), RentalsMainActivity.class);
                    acctIntent.putExtra("SELECT_TAB", "ContractsFrag");
                    break;
                }
            case R.id.openreservationlayout:
                if (openResCount.getText().toString().equalsIgnoreCase("0") || !mUserSession.isLoggedIn()) {
                    return;
                } else {
                    acctIntent = new Intent(getActivity(), RentalsMainActivity.class);
                    acctIntent.putExtra("SELECT_TAB", "PendingFrag");
                    break;
                }
            case R.id.overduelayout:
                if (overdueCount.getText().toString().equalsIgnoreCase("0") || !mUserSession.isLoggedIn()) {
                    return;
                } else {
                    acctIntent = new Intent(getActivity(), RentalsMainActivity.class);
                    acctIntent.putExtra("SELECT_TAB", "OverdueFrag");
                    break;
                }
            case R.id.pickuplayout:
                if (pickupCount.getText().toString().equalsIgnoreCase("0") || !mUserSession.isLoggedIn()) {
                    return;
                } else {
                    acctIntent = new Intent(getActivity(), RentalsMainActivity.class);
                    acctIntent.putExtra("SELECT_TAB", "PickUpFrag");
                    break;
                }
            case R.id.openinvoiceslayout:
                if (openInvoicesCount.getText().toString().equalsIgnoreCase("0") || !mUserSession.isLoggedIn()) {
                    return;
                } else {
                    acctIntent = new Intent(getActivity(), RentalsMainActivity.class);
                    acctIntent.putExtra("SELECT_TAB", "INVOICE");
                    break;
                }
            case R.id.advsearch_btn:
                hideKeyboard();
                String  searchTextValue = searchText.getText().toString().trim();

                // Advanced search is gated on the items-on-rent count shown on screen, not on the
                // other counts.
                if (itemsOnRentCount.getText().toString().equalsIgnoreCase("0") || !mUserSession.isLoggedIn()) {
                    return;
                } else{
                     // Spinner position 0 counts as no search type chosen.
                     if(advSearchSpinner.getSelectedItemPosition() == 0){
                        dialog.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.rentals_validatesearchType), getActivity());
                        return;
                      }
                      // Search needs at least three characters.
                      if(searchTextValue.length() <= 2){
                          dialog.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.rentals_enter_three_or_more_chars), getActivity());
                        return;
                       }

                    acctIntent = new Intent(getActivity(), RentalsMainActivity.class);
                    acctIntent.putExtra("SELECT_TAB", "ContractsFrag");
                    // The selected option's label, not its position, is passed as the search type.
                    acctIntent.putExtra("RENTAL_SEARCH_TYPE", advSearchSpinner.getSelectedItem().toString());
                    acctIntent.putExtra("RENTAL_SEARCH_INPUT", searchTextValue);
                    break;
                }
            case R.id.photo_book:
                acctIntent = new Intent(getActivity(), JobSiteActivity.class);
                AppLogger.warn("AccountESPFragment", "inside onClick,  photo_book action  ");
                break;

            case R.id.favourites_layout:
                acctIntent = new Intent(getActivity(), FavoritesBaseActivity.class);
                break;


            case R.id.incentives:
                AppLogger.warn("AccountESPFragment", "inside onClick,  Incentives action  ");
                acctIntent = new Intent(getActivity(), IncentiveBaseActivity.class);
                break;

            case R.id.telematics_layout:
                AppLogger.warn("AccountESPFragment", "inside onClick,  Telematics action  ");

                // The telematics tile does not start an activity directly. The dialog's Continue
                // button builds a URL from the session, opens it and dismisses the dialog, and the
                // return skips the shared startActivity.
                telematicsDialog = dialog.showActionDialog(getActivity().getResources().getString(R.string.telematics_title),getActivity().getResources().getString(R.string.telematics_message),"Continue",getContext(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = dialog.buildTelematicsUrl(mUserSession);
                                dialog.openUrl(url, getActivity());
                                telematicsDialog.dismiss();
                            }
                        });
                return;

            case R.id.po_management_navigation:
                acctIntent = new Intent(getActivity(), PoManagementBaseActivity.class);
                break;

            // Clicks from any view not listed above are ignored.
            default:
                return;
        }

        startActivity(acctIntent);
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus, because the call
     * needs that view's window token.
     */
    public void hideKeyboard() {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getActivity().getCurrentFocus() != null){
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
    }

    /**
     * Finds and wires every view in the layout. It depends on onCreate having set mUserSession and
     * advSearchAdapter. The count views are looked up before the cached values are written into
     * them, and the date picker is built last because the spinner listener opens it later.
     */
    private void createESPLayout(View rootview) {

        acctRow2Layout = (RelativeLayout) rootview.findViewById(R.id.acct_row2);
        acctRow2Layout.setOnClickListener(this);

         LinearLayout screenBg = (LinearLayout) rootview.findViewById(R.id.screen_bg_lay);
            // The background depends on AppUrls.COUNTRY_CODE: "CA" gets one drawable and every
            // other code gets the other.
            screenBg.setBackgroundResource(AppUrls.COUNTRY_CODE.equals("CA") ? R.drawable.bg_procontrol_ca : R.drawable.bg_procontrol_usa);


        reportLayout = (LinearLayout) rootview.findViewById(R.id.reportlayout);
        openResLayout= (LinearLayout) rootview.findViewById(R.id.openreservationlayout);
        openResLayout.setOnClickListener(this);
        overdueLayout = (LinearLayout) rootview.findViewById(R.id.overduelayout);
        overdueLayout.setOnClickListener(this);
        pickupLayout = (LinearLayout) rootview.findViewById(R.id.pickuplayout);
        pickupLayout.setOnClickListener(this);
        openInvoicesLayout = (LinearLayout) rootview.findViewById(R.id.openinvoiceslayout);
        openInvoicesLayout.setOnClickListener(this);



        horizontalScroll = (HorizontalScrollView) rootview.findViewById(R.id.horizontalScrollView);
        // The listener is added to the view tree observer, so onScrollChanged runs for scrolls
        // anywhere in this window, not only in this strip.
        horizontalScroll.getViewTreeObserver().addOnScrollChangedListener(this);


        // The button's tag records the direction. "right" scrolls to the end, any other value
        // scrolls back to the start, and onScrollChanged flips the tag and icon.
        scrollButton = (ImageView) rootview.findViewById(R.id.scroll_btn);
        scrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = (View) horizontalScroll.getChildAt(horizontalScroll
                        .getChildCount() - 1);
                int diff = (view.getRight() - (horizontalScroll.getWidth() + horizontalScroll
                        .getScrollY()));
                // The last child's right edge minus the viewport width is the largest scroll
                // offset. For example, a right edge of 1500 px and a width of 1080 px give 420.
                int left = view.getRight() - horizontalScroll.getWidth();
                horizontalScroll.smoothScrollTo(left, 0);

                if(((String) scrollButton.getTag()).equalsIgnoreCase("right")) {
                    horizontalScroll.smoothScrollTo(left, 0);
                }else {
                    horizontalScroll.smoothScrollTo(0, 0);
                }
            }
        });

        if(!getResources().getBoolean(R.bool.isTabletRes)){
            acctHdrLayout = (LinearLayout) rootview.findViewById(R.id.acct_hdr_layout);
            acctHdrLayout.setOnClickListener(this);
        }else {
            acctHdrLayoutTablet = (LinearLayout) rootview.findViewById(R.id.acct_hdr_layout);
            acctHdrLayoutTablet.setOnClickListener(this);
        }

        accountNumber = (HertzGothamNarrowBookTxtView)rootview.findViewById(R.id.acct_number);
        accountName = (HertzVitesseMediumTextView)rootview.findViewById(R.id.acct_name_hdr);


        // The header is filled here only when accounts are already cached; otherwise the
        // account-info reply fills it after onResume.
        if(mUserSession.getUserParams() != null && mUserSession.getUserParams().size() >0 ) {
            updateAccountHeader();
        }

        LinearLayout searchLayout = (LinearLayout) rootview.findViewById(R.id.search_view);
        searchText = (HertzDINNextLTProRegularEditText)rootview.findViewById(R.id.search_text);

        advSearchButton = (HertzDINNextProRegularButton) rootview.findViewById(R.id.advsearch_btn);
        advSearchButton.setOnClickListener(this);

        searchCloseButton = (LinearLayout)rootview.findViewById(R.id.searchclose_btn);
        // The close button is visible only while the search field has focus.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                searchCloseButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard type follows the current spinner choice on every touch, with
                // position 3 getting numeric input. Returning false lets the field still handle
                // the touch and take focus.
                searchText.setInputType(advSearchSpinner.getSelectedItemPosition() == 3 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });


        // Clears the text and resets the spinner to position 0. A numeric input type is switched
        // back to text first so the next search type starts with a text keyboard.
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                if(searchText.getText().toString().length()>0){
                    searchText.setText("");
                }

                if (advSearchSpinner.getSelectedItemPosition() == 3) {
                    searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                advSearchSpinner.setSelection(0);

            }
        });




        advSearchSpinner = (Spinner)rootview.findViewById(R.id.advsearch_picker);
        advSearchSpinner.setAdapter(advSearchAdapter);

        // Hides the keyboard when the spinner is touched. Returning false lets the spinner still
        // open its list.
        advSearchSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });



        advSearchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                AppLogger.warn("On Item Selected in android ", advSearchOptions.get(position));
                // Date options are matched by label, ignoring case. Choosing "START DATE" or
                // "EST.RETURN" opens the picker, whose listener writes the date into the search
                // field.
                if(advSearchOptions.get(position).equalsIgnoreCase("START DATE") || advSearchOptions.get(position).equalsIgnoreCase("EST.RETURN")){
                    datePickerDialog.show();
                   }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        itemsOnRentCount = (HertzVitesseLightTextView)rootview.findViewById(R.id.itemsonrent_count);
        openResCount = (HertzVitesseLightTextView)rootview.findViewById(R.id.openreservation_count);
        overdueCount = (HertzVitesseLightTextView)rootview.findViewById(R.id.overdue_count);
        pickupCount = (HertzVitesseLightTextView)rootview.findViewById(R.id.pickup_count);
        openInvoicesCount = (HertzVitesseLightTextView)rootview.findViewById(R.id.openinvoices_count);
        lastUpdated = (TextView)rootview.findViewById(R.id.last_updated_time);

        HertzGothamNarrowBookTxtView itemsTxtCount = (HertzGothamNarrowBookTxtView) rootview.findViewById(R.id.itemsonrent_text);
        HertzGothamNarrowBookTxtView invCount = (HertzGothamNarrowBookTxtView) rootview.findViewById(R.id.openinvoices_text);
        HertzGothamNarrowBookTxtView overCount = (HertzGothamNarrowBookTxtView) rootview.findViewById(R.id.overdue_text);
        HertzGothamNarrowBookTxtView pikupCount = (HertzGothamNarrowBookTxtView) rootview.findViewById(R.id.pickup_text);
        HertzGothamNarrowBookTxtView invTxtCount = (HertzGothamNarrowBookTxtView) rootview.findViewById(R.id.openinvoices_text);
        HertzGothamNarrowBookTxtView photoBookText = (HertzGothamNarrowBookTxtView) rootview.findViewById(R.id.photobook_text);

        // Shows the cached earnedPoints before the network reply arrives, so a first build shows
        // "0\npts".
        incentivePoints = (HertzGothamNarrowBookTxtView) rootview.findViewById(R.id.incentives_img);
        incentivePoints.setText(formatPoints(String.valueOf(earnedPoints))  + "\npts");


        photoBookLayout = (LinearLayout) rootview.findViewById(R.id.photo_book);
        incentivesLayoutBase = (LinearLayout) rootview.findViewById(R.id.incentives);
        telematicsLayout = (LinearLayout) rootview.findViewById(R.id.telematics_layout);
        favouritesLayout = (LinearLayout) rootview.findViewById(R.id.favourites_layout);
        poManagementLayout=(LinearLayout) rootview.findViewById(R.id.po_management_navigation);

        Resources res = getActivity().getResources();
        ImageView poToolImgView = (ImageView) rootview.findViewById(R.id.po_tool_img);
        // Tints the PO tool icon grey with SRC_ATOP, which recolours the icon's own pixels and
        // leaves transparent areas clear.
        poToolImgView.setColorFilter(res.getColor(R.color.po_tool_grey), PorterDuff.Mode.SRC_ATOP);



        photoBookLayout.setOnClickListener(this);
        incentivesLayoutBase.setOnClickListener(this);
        telematicsLayout.setOnClickListener(this);
        favouritesLayout.setOnClickListener(this);
        poManagementLayout.setOnClickListener(this);

        // Seeds the count views from the cached strings, so a recreated view keeps the last known
        // values until new data arrives.
        itemsOnRentCount.setText(equipOnRentCount);

        AppLogger.debug("dashboard ", "LAST UPDATED: "+ lastDateUpdated);

        lastUpdated.setText("LAST UPDATED: " +lastDateUpdated);

        overdueCount.setText(overdueCountValue);
        pickupCount.setText(pickupCountValue);
        openInvoicesCount.setText(openInvCountValue);
        openResCount.setText(openResCountValue);


        // Earned points are requested each time the view is built; onResume may request them again
        // when it refreshes.
        loadEarnPoints();
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dateOfMonth) {
                // DatePicker reports a zero-based month, which is stored directly into
                // Calendar.MONTH, so month 2 means March.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, dateOfMonth);
                setSearchDate(calendar);
            }
        };

        try {
            // The picker's initial date comes from calendar at creation time. If construction
            // throws, the failure is logged and datePickerDialog stays null.
            datePickerDialog = new DatePickerDialog(getContext(), R.style.datePickerTheme, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            AppLogger.warn("DatePicker formed successfully>>>", "Sucess");
        }catch (Exception e){
            AppLogger.warn("Exception in formation datepicker>>>", e.getMessage());
        }
    }


    /**
     * Captures the session, the dialog helper and the starting pickup location, and points
     * Analytics at the activity with debug logging on. It also builds the spinner options here,
     * before onCreateView hands the adapter to the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<>(getActivity());
            mUserSession = UserSession.getInstance(getActivity());
            dialog = new DialogHelper();
            lastAccountNumber = mUserSession.getPickupLocation();
            Config.setContext(getActivity());
             Config.setDebugLogging(true);

            initAdvSearchOptions();

    }

    /**
     * Inflates the dashboard only when the session is logged in and isEspUser(); every other case
     * returns null, so no view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            if(mUserSession.isLoggedIn() && mUserSession.isEspUser()) {
                View rootView = inflater.inflate(R.layout.fragment_acct_esp_home, container, false);
                AppLogger.debug("AccountESPFragment", "Enter  createESPLayout");
                createESPLayout(rootView);

                return rootView;
            }
        return null;

    }

    /**
     * Pauses Analytics lifecycle collection while the fragment is paused.
     */
    public void onPause() {
           super.onPause();
          Config.pauseCollectingLifecycleData();
    }


    /**
     * Always reloads account info and feature options. Points, header and dashboard are refreshed
     * only when the pickup location changed or the session reports isReady(), after which
     * setReady(false) stops the next resume from refreshing again. For example, if
     * lastAccountNumber is "100" and the session now holds "200", it refreshes.
     */
    @Override
    public void onResume() {

        super.onResume();

            loadAccountInfo();
            loadEspOptions();


            boolean timeToRefresh = mUserSession.isReady();

            // A null lastAccountNumber never counts as an account change; only isReady() can
            // trigger the refresh then.
            if ((null != lastAccountNumber && !lastAccountNumber.equals(mUserSession.getPickupLocation())) ||
                    timeToRefresh) {
                lastAccountNumber = mUserSession.getPickupLocation();
                loadEarnPoints();

                if (null != incentivePoints) {
                    // Shows the previously stored points string right away, while the newer value
                    // arrives through the earned-points callback.
                    incentivePoints.setText(formatPoints(mUserSession.getLanguage()) + "\npts");
                }
                updateAccountHeader();
                loadDashboard();
                mUserSession.setReady(false);
            }



            if (mUserSession.getLanguage() != null && !mUserSession.getLanguage().equals("")) {
                AppLogger.debug("AccountESPFragment", "mUserDetails.getmEarnedPoints()==" + mUserSession.getLanguage());
                incentivePoints.setText(formatPoints(mUserSession.getLanguage()) + "\npts");
            }

            // The search text and spinner are reset on every resume, so a search is not carried
            // over after returning from another screen.
            if(searchText != null){
                searchText.setText("");
            }
            if(advSearchSpinner != null){
                advSearchSpinner.setSelection(0);
            }


        // Reports the dashboard state name together with the session's page status map for that
        // same name.
        Analytics.trackState("myaccount:mainpage:dashboard:esp", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:mainpage:dashboard:esp"));
         }

    /**
     * Once the strip cannot scroll further right, the button flips to "left" with the back icon.
     * Once it cannot scroll further left, it flips back to "right" with the arrow icon.
     * canScrollHorizontally(1) checks the right edge and (-1) checks the left.
     */
    @Override
    public void onScrollChanged() {
        View view = (View) horizontalScroll.getChildAt(horizontalScroll
                .getChildCount() - 1);
        int diff = (view.getRight() - (horizontalScroll.getWidth() + horizontalScroll
                .getScrollX()));

        if(!horizontalScroll.canScrollHorizontally(1) && ((String) scrollButton.getTag()).equalsIgnoreCase("right")){
            scrollButton.setTag("left");
            scrollButton.setImageResource(R.drawable.back_btn);

        }
        if(!horizontalScroll.canScrollHorizontally(-1) && ((String) scrollButton.getTag()).equalsIgnoreCase("left")){
            scrollButton.setImageResource(R.drawable.arrow_right);
            scrollButton.setTag("right");
        }
    }
}
