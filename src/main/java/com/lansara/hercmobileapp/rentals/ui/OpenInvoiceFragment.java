/*
 * Shows a customer's open-invoice aging summary: a grand total, a current amount, buckets at 30,
 * 60, 90, 120 and 150 days, and a last-updated date. Each onResume calls loadUserAccounts, which
 * fetches the user's accounts and stores their names and a country per account in the shared
 * UserSession. If the stored pickup location is no longer listed, it falls back to the first
 * stored entry. It then refreshes the activity header and calls requestInvoiceAging. That
 * request's callback fills invoiceAmounts through parseAgingResponse, and updateAmountViews then
 * writes the values into the views bound in onCreateView.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowMediumTextView;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenInvoiceFragment extends BaseFragment {

    /**
     * Aging views bound in onCreateView; only updateAmountViews writes them, and it runs from a
     * network callback after the view exists.
     */
    private HertzGothamNarrowMediumTextView grandTotalView;
    private HertzGothamNarrowMediumTextView currentAmountView;
    private HertzGothamNarrowMediumTextView thirtyDayView;
    private HertzGothamNarrowMediumTextView sixtyDayView;
    private HertzGothamNarrowMediumTextView ninetyDayView;
    private HertzGothamNarrowMediumTextView oneTwentyDayView;
    private HertzGothamNarrowMediumTextView oneFiftyDayView;
    private HertzGothamNarrowBookTxtView lastUpdatedView;
    /**
     * Positional result of parseAgingResponse: index 0 is the total, 1 is openInvAmtCurr, 2 to 6
     * are the 30 to 150 day buckets and 7 is the formatted last-updated date. It is empty after
     * any failed or rejected response.
     */
    private ArrayList<String> invoiceAmounts;
    private DialogHelper dialogHelper;
    /**
     * Replaced on every aging request; the loader reports the response through it.
     */
    private StringCallback agingCallback = null;
    private UserSession accountStore;
    /**
     * Default used before onCreate, which replaces it with the session country when the user is
     * logged in.
     */
    private String companyCode = AppUrls.BRAND_CODE;
    private String customerParam = "&customerNumber=";

    /**
     * Sends nothing when the pickup location is null or empty, so in that case the views keep
     * their previous text.
     */
    private void requestInvoiceAging() {
        if (accountStore.getPickupLocation() != null && !accountStore.getPickupLocation().equalsIgnoreCase("")) {
            // The pickup location goes in as the customerNumber query value, after the companyCode
            // chosen in onCreate.
            String agingRequest = "https://custmgr.equipco.example/EtrieveItRestService/getInvoiceAgingService?companyCode=" + companyCode + customerParam + accountStore.getPickupLocation();
            agingCallback = new StringCallback() {
                @Override
                public void onResult(String result) {
                    // A null activity means the fragment was detached while the request was in
                    // flight. Resource lookups and dialogs below need an attached activity, so the
                    // result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // The order matters: parseAgingResponse first resets invoiceAmounts, so
                    // updateAmountViews shows either this response's values or "NA", never stale
                    // numbers.
                    parseAgingResponse(result);
                    updateAmountViews();
                }
            };
            String appId = "getInvoiceAgingService";
            // The key is computed from the same service name that is sent as appid, at the moment
            // the URL is built.
            String appIdKey = RequestSigner.signForCurrentTime("getInvoiceAgingService");
            String aging_url = agingRequest + "&appid=" + appId + "&key=" + appIdKey;
            HertzServiceLoader loader = new HertzServiceLoader(null, aging_url, agingCallback, getActivity());
        }

    }


    /**
     * Fetches the account list and branches on the raw result. "701" and "700" show error dialogs.
     * A JSON body with "Status Code" 200 and a success message rebuilds the account maps and then
     * chains the aging request. Any other result shows a server or error dialog.
     */
    private void loadUserAccounts() {
        String accountsUrl = "https://aemweb.equipco.example/c/mobile/servlets/myaccservices/equipco.getUserAccountInfo.json?";
        StringCallback callback = new StringCallback() {
         @Override
         public void onResult(String result) {
             if (getActivity() == null) {
                 return;
             }
             if (result != null) {
                 try {
                     // These two exact strings are checked before any JSON parsing, so they never
                     // reach the JSONObject constructor.
                     if (result == "701" || result.equals("701")) {
                         dialogHelper.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                     } else if (result == "700" || result.equals("700")) {
                         dialogHelper.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                     } else if (result.contains("Status Code")) {
                         JSONObject jsonObject = new JSONObject(result);
                         String statusCode = jsonObject.getString("Status Code");
                         if (statusCode.equals("200")) {
                             //Checking result for any status included in response object
                             if (!jsonObject.has("Status Message") || jsonObject.getString("Status Message").contains("Success")) {
                                 JSONArray data = jsonObject.getJSONArray("Data");
                                 if (data != null && data.length() > 0) {
                                     // LinkedHashMap keeps the accounts in response order. A
                                     // duplicate AccountNumber overwrites the earlier name but
                                     // keeps its first position.
                                     LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                                     LinkedHashMap<String, String> currencyMap = new LinkedHashMap<>();
                                     for (int i = 0; i < data.length(); i++) {
                                         JSONObject jData = data.getJSONObject(i);
                                         String accountName = jData.getString("AccountName");
                                         String accountNumber = jData.getString("AccountNumber");
                                         linkedHashMap.put(accountNumber, accountName);
                                         // Every account is mapped to the same current country
                                         // value, not a value from the response.
                                         currencyMap.put(accountNumber, accountStore.getCountry());
                                     }
                                     accountStore.setPageParams(linkedHashMap);
                                     accountStore.setUserParams(currencyMap);
                                     // If the current pickup location is still among the returned
                                     // account numbers, it is kept. Otherwise, when the user
                                     // params are non-empty, the session takes its first key and
                                     // first value as the new location and country.
                                     if (accountStore.getPickupLocation() != null && linkedHashMap.containsKey(accountStore.getPickupLocation())) {
                                         // the current account is still listed
                                         accountStore.getPickupLocation();
                                     } else if (accountStore.getUserParams() != null && accountStore.getUserParams().size() > 0) {
                                         accountStore.setPickupLocation(accountStore.getFirstKey());
                                         accountStore.setCountry(accountStore.getFirstValue());
                                     }
                                 }
                                 // Assumes the host activity is RentalsMainActivity; any other
                                 // host throws ClassCastException here.
                                 RentalsMainActivity activity = (RentalsMainActivity) getActivity();
                                 activity.refreshAccountHeader();
                                 // Runs after the session update, so the aging request uses the
                                 // possibly replaced pickup location. It also runs when Data is
                                 // empty.
                                 requestInvoiceAging();
                             } else {
                                 String errorMsg = jsonObject.getString("Status Message");
                                 dialogHelper.showDialog(getResources().getString(R.string.serverissue_title), errorMsg, getActivity());
                             }
                         } else {
                             // A non-200 status shows the server's message when there is one, or
                             // the generic alert_oops text.
                             if (jsonObject.has("Status Message")) {
                                 String errorMsg = jsonObject.getString("Status Message");
                                 dialogHelper.showDialog(getResources().getString(R.string.serverissue_title), errorMsg, getActivity());
                             } else {
                                 dialogHelper.showDialog(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.alert_oops), getActivity());
                             }

                         }
                     } else 	{
                         dialogHelper.showDialog(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.server_down), getActivity());
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             } else {
                 // A null result only logs; no dialog and no aging request.
                 AppLogger.debug("Switch Account Response", "no response");
             }
         }
     };

        HertzServiceLoader loader = new HertzServiceLoader(null,accountsUrl,callback,getActivity());
    }

    /**
     * Always starts from a new empty list, so every failure path leaves it empty and
     * updateAmountViews falls back to "NA".
     */
    private void parseAgingResponse(String result) {
        invoiceAmounts = new ArrayList<String>();
        try {
            if (result != null && !result.equals("")) {
                if (result == "701" || result.equals("701")) {
                    dialogHelper.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                } else if (result == "700" || result.equals("700")) {
                    dialogHelper.showDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing isSuccess throws JSONException, which is caught below and leaves
                    // the list empty.
                    if (jsonObject.getBoolean("isSuccess")) {
                        // All eight fields are read before the first add, so a missing field
                        // throws with the list still empty. The list therefore holds either all
                        // eight entries or none.
                        String openInvAmt = jsonObject.getString("openInvAmt");
                        String openInvCurr = jsonObject.getString("openInvAmtCurr");
                        String openInv30 = jsonObject.getString("openInvAmt30");
                        String openInv60 = jsonObject.getString("openInvAmt60");
                        String openInv90 = jsonObject.getString("openInvAmt90");
                        String openInv120 = jsonObject.getString("openInvAmt120");
                        String openInv150 = jsonObject.getString("openInvAmt150");
                        // The raw lastDateUpd string is converted through the shared DateFormatter
                        // before it is stored at index 7.
                        String lastUpdated = DateFormatter.getInstance().formatDate(jsonObject.getString("lastDateUpd"));
                        invoiceAmounts.add(openInvAmt);
                        invoiceAmounts.add(openInvCurr);
                        invoiceAmounts.add(openInv30);
                        invoiceAmounts.add(openInv60);
                        invoiceAmounts.add(openInv90);
                        invoiceAmounts.add(openInv120);
                        invoiceAmounts.add(openInv150);
                        invoiceAmounts.add(lastUpdated);
                    } else {
                        dialogHelper.showDialog(getActivity().getResources().getString(R.string.serverissue_title), getActivity().getResources().getString(R.string.server_down), getActivity());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Relies on the all-or-nothing fill: a non-empty list has exactly eight entries. Every amount
     * gets a "$" prefix whatever the currency; for example, an openInvAmt of "1200.00" shows as
     * "$1200.00".
     */
    private void updateAmountViews() {
        if (invoiceAmounts != null && invoiceAmounts.size() > 0) {
            grandTotalView.setText("$" + invoiceAmounts.get(0));
            currentAmountView.setText("$" + invoiceAmounts.get(1));
            thirtyDayView.setText("$" + invoiceAmounts.get(2));
            sixtyDayView.setText("$" + invoiceAmounts.get(3));
            ninetyDayView.setText("$" + invoiceAmounts.get(4));
            oneTwentyDayView.setText("$" + invoiceAmounts.get(5));
            oneFiftyDayView.setText("$" + invoiceAmounts.get(6));
            lastUpdatedView.setText("Last Updated : " + invoiceAmounts.get(7));
        } else {
            grandTotalView.setText("NA");
            currentAmountView.setText("NA");
            thirtyDayView.setText("NA");
            sixtyDayView.setText("NA");
            ninetyDayView.setText("NA");
            oneTwentyDayView.setText("NA");
            oneFiftyDayView.setText("NA");
            lastUpdatedView.setText("Last Updated : NA");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogHelper();
        accountStore = UserSession.getInstance(getActivity());
        // A logged-in user's country becomes the companyCode for the aging query; otherwise the
        // brand code stays.
        companyCode = accountStore.isLoggedIn()? accountStore.getCountry() : AppUrls.BRAND_CODE;
        // Analytics needs the context before the lifecycle calls in onResume and onPause.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.openinvoice_screen, container, false);
        grandTotalView = (HertzGothamNarrowMediumTextView) view.findViewById(R.id.grandAmt);
        currentAmountView = (HertzGothamNarrowMediumTextView) view.findViewById(R.id.currAmt);
        thirtyDayView = (HertzGothamNarrowMediumTextView) view.findViewById(R.id.thirAmt);
        sixtyDayView = (HertzGothamNarrowMediumTextView) view.findViewById(R.id.sixAmt);
        ninetyDayView = (HertzGothamNarrowMediumTextView) view.findViewById(R.id.nineAmt);
        oneTwentyDayView = (HertzGothamNarrowMediumTextView) view.findViewById(R.id.onetwAmt);
        oneFiftyDayView = (HertzGothamNarrowMediumTextView) view.findViewById(R.id.onefiveAmt);
        lastUpdatedView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.lastUpdated);
        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads accounts and aging on every resume, so returning to the screen refetches both.
        loadUserAccounts();
        Config.collectLifecycleData(getActivity());
        // Records this screen as an analytics state, with the session's status map for the same
        // page name.
        Analytics.trackState("myaccount:dashboards::contracts:invoice",UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:dashboards::contracts:invoice"));
    }
}
