/*
 * Loads a signed-in user's reservations and rental contracts from two web services and shows them
 * in a tab host with Pending, Contracts and Overdue tabs, plus a Pick Up tab for ESP users.
 * onCreate builds both request URLs from the session. onCreateView starts loadContracts, which
 * asks for reservations first and requests contract details only from inside that callback; the
 * contracts callback parses one response into three lists, builds the tabs and may re-run a search
 * taken from the fragment arguments. Searches filter the all* lists into the shown* lists in
 * memory, except "IC #", which queries a further service. The result is written into the per-tab
 * Bundles and, when asked, pushed into whichever tab fragments already exist.
 */
package com.lansara.hercmobileapp.rentals.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.BaseFragment;
import com.lansara.hercmobileapp.m.b.Contract;
import com.lansara.hercmobileapp.m.b.PendingRequest;
import com.lansara.hercmobileapp.m.b.TextRowLayout;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.LoadingDialog;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.RequestSigner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to show the rental details in fragments. Every user sees the
 * tabs below,
 *
 * Non-ESP User :
 *
 * 1. Pending 2. Contracts 3. Overdue
 *
 * ESP User:
 *
 * 1. Pending 2. Contracts 3. Overdue 4. Pick Up
 *
 * The search methods filter the loaded rentals shown in these tabs.
 */
public class RentalsMainFragment extends BaseFragment {

    /**
     * Base address only; onCreate appends the account query and signed key, so this field holds
     * the complete request URL once onCreate has run.
     */
    private String contractDetailUrl
            = "https://custmgr.equipco.example/EtrieveItRestService/getUniqueContractDetailService/";
    /**
     * Ends in "?" so that onCreate can append the query pairs directly; it is the first request
     * loadContracts sends.
     */
    private String reservationUrl
            = "https://custmgr.equipco.example/EtrieveItRestService/uniqueReservationNumbersService?";
    /**
     * Inflated in onCreateView; setupTabs empties it and adds the freshly built tab host as its
     * only child.
     */
    private ViewGroup rootView = null;
    /**
     * Rebuilt by every setupTabs call; applySearch reselects currentTab on it only when it already
     * exists.
     */
    private FragmentTabHost tabHost = null;
    /**
     * Session read once in onCreate; its ESP flag picks the URL form, the item-code service and
     * whether a Pick Up tab exists.
     */
    private UserSession account = null;
    /**
     * Each callback is recreated in loadContracts or searchByItemCode before its request is sent,
     * so only the latest one is held here.
     */
    private StringCallback pendingCallback = null, contractsCallback = null,
            icSearchCallback = null;
    /**
     * Read from a boolean resource in onCreate and passed to every tab indicator.
     */
    private boolean isTablet;

    private HertzServiceLoader contractDetailTask = null;
    /**
     * Full results of the last load; only the parse methods clear and refill these, and searches
     * only read them.
     */
    private ArrayList<Contract> allContracts = new ArrayList<>(),
            allOverdue = new ArrayList<>(), allPickUp = new ArrayList<>();
    /**
     * Filled by parsePending with reservations whose dates are already formatted, which is what
     * the date searches compare against.
     */
    private ArrayList<PendingRequest> allPending = new ArrayList<>();

    /**
     * The currently displayed subset. applySearch clears these before each search, and
     * parseSearchResponse refills the three contract lists for item-code results.
     */
    private ArrayList<Contract> shownContracts = new ArrayList<>(),
            shownOverdue = new ArrayList<>(), shownPickUp = new ArrayList<>();
    private ArrayList<PendingRequest> shownPending = new ArrayList<>();

    /**
     * Arguments handed to each tab fragment when setupTabs adds the tab. The parse methods create
     * them, so applySearch needs a completed load before it can write into them.
     */
    private Bundle contractsArgs, overdueArgs, pickUpArgs, pendingArgs;
    /**
     * currentTab holds the tag of the selected tab; onCreate replaces the default with the
     * "SELECT_TAB" argument and the tab listener keeps it current so a rebuild reselects the same
     * tab.
     */
    private String currentTab = "ContractsFrag", searchInput = null,
            searchType = null;
    /**
     * Copied from the last applySearch call; the tab change listener checks it before pushing
     * search results into the newly selected tab.
     */
    private boolean updateUi = false;
    private DialogHelper helper = null;

    /**
     * updates the PICK UP tab. and also check the search type. if it is IC or PO
     * search type can be IC & PO
     */
    private void displayPickUpSearchResults() {
        // Pushes the shown pick-up list into its tab only for item-code or PO searches and only
        // when the last search asked for a UI update; other search types already set the list
        // through the bundle or refreshFragments.
        AppLogger.debug("RENTALS_MAIN_fragment", "displaySearchResultsForPickup   ");
        switch (searchType) {
            case "IC #":
            case "PO #":
                if (updateUi) {
                    if (shownPickUp != null) {
                        AppLogger.debug("RENTALS_MAIN_fragment",
                                "displaySearchResultsForPickup    111111 "
                                        + "overdueArr.zise==" + shownPickUp.size());
                    }

                    // Child tab fragments are found by the same tag given to the tab in setupTabs;
                    // the result is null while that tab's fragment does not exist.
                    PickUpFragment pickUpFragment = (PickUpFragment) getChildFragmentManager()
                            .findFragmentByTag("PickUpFrag");

                    if (pickUpFragment != null) {
                        pickUpFragment.setListItems(shownPickUp);
                    }

                    AppLogger.debug("RENTALS_MAIN_fragment",
                            "displaySearchResultsForPickup    333333 ");
                }
            // The IC/PO case has no break and falls into default, which only breaks, so both paths
            // leave the method.
            default:
                break;
        }
    }

    /**
     * parsing contracts info...
     */
    private void parseContracts(String response) {
        try {
            // A fresh bundle is made on each parse. allContracts is cleared first, so a reload
            // does not append to the items of an earlier parse.
            contractsArgs = new Bundle();
            allContracts.clear();

            // A response of "701" skips parsing, leaving allContracts empty and the fresh bundle
            // without a "ContractsArr" entry.
            if (response.equals("701")) {
            } else {
                JSONObject jObj = new JSONObject(response);
                // A missing "items" array throws JSONException, which the catch below logs,
                // leaving the list empty.
                JSONArray nArry = jObj.getJSONArray("items");
                if (nArry.length() > 0) {
                    for (int j = 0; j < nArry.length(); j++) {
                        JSONObject contracts = nArry.getJSONObject(j);

                        // getString and getBoolean throw when a key is absent, so one item missing
                        // any field stops the loop; items parsed before it stay in allContracts,
                        // but the bundle entry below is never written.
                        String contractNumber = contracts.getString("contractNumber")
                                .trim();
                        String qtyCurrOnRent = contracts.getString("qtyCurrOnRent")
                                .trim();
                        String estReturnDate = contracts.getString("estReturnDate")
                                .trim();
                        String purchaseOrder = contracts.getString("purchaseOrder")
                                .trim();
                        String jobName = contracts.getString("jobname").trim();
                        String orderedBy = contracts.getString("orderedBy").trim();

                        // These four flags feed the Contract's state; isOverDue and isOnPickup are
                        // the same keys parseOverdue and parsePickUp use to pick their subsets.
                        boolean isOverdue = contracts.getBoolean("isOverDue");
                        boolean isOnPickUp = contracts.getBoolean("isOnPickup");
                        boolean showExtButton = contracts.getBoolean("showExtBut");
                        boolean showRelButton = contracts.getBoolean("showRelBut");

                        String jobLocation = contracts.getString("jobLocation").trim();
                        String lastActDate = contracts.getString("lastDateUpd").trim();
                        String jobLocZip = contracts.getString("jobLocZip").trim();
                        String startDate = contracts.getString("startDate").trim();

                        Contract contract = new Contract(contractNumber, estReturnDate,
                                purchaseOrder, jobName, jobLocation, orderedBy,
                                qtyCurrOnRent, isOverdue, isOnPickUp, showExtButton,
                                showRelButton, lastActDate, jobLocZip, startDate);
                        allContracts.add(contract);
                    }
                    // Written only when at least one item was parsed, so an empty "items" array
                    // leaves the bundle without this key.
                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * parsing overdue info...
     */
    private void parseOverdue(String response) {
        try {
            // Parses the same response as parseContracts but keeps only items whose "isOverDue" is
            // true; with five items of which two are overdue, allOverdue ends with two contracts.
            overdueArgs = new Bundle();
            allOverdue.clear();

            if (response.equals("701")) {
            } else {
                JSONObject jObj = new JSONObject(response);
                JSONArray nArry = jObj.getJSONArray("items");
                if (nArry.length() > 0) {
                    for (int j = 0; j < nArry.length(); j++) {
                        JSONObject contracts = nArry.getJSONObject(j);

                        // The flag is read before any other field, so a non-overdue item is
                        // skipped even when its other fields are missing.
                        if (contracts.getBoolean("isOverDue")) {
                            String contractNumber = contracts.getString("contractNumber")
                                    .trim();
                            String qtyCurrOnRent = contracts.getString("qtyCurrOnRent")
                                    .trim();
                            String estReturnDate = contracts.getString("estReturnDate")
                                    .trim();
                            String purchaseOrder = contracts.getString("purchaseOrder")
                                    .trim();
                            String jobName = contracts.getString("jobname").trim();
                            String orderedBy = contracts.getString("orderedBy").trim();

                            boolean isOverdue = contracts.getBoolean("isOverDue");
                            boolean isOnPickUp = contracts.getBoolean("isOnPickup");
                            boolean showExtButton = contracts.getBoolean("showExtBut");
                            boolean showRelButton = contracts.getBoolean("showRelBut");

                            String jobLocation = contracts.getString("jobLocation")
                                    .trim();
                            String lastActDate = contracts.getString("lastDateUpd")
                                    .trim();
                            String jobLocZip = contracts.getString("jobLocZip").trim();
                            String startDate = contracts.getString("startDate").trim();

                            Contract contract = new Contract(contractNumber,
                                    estReturnDate, purchaseOrder, jobName, jobLocation,
                                    orderedBy, qtyCurrOnRent, isOverdue, isOnPickUp,
                                    showExtButton, showRelButton, lastActDate, jobLocZip,
                                    startDate);
                            allOverdue.add(contract);
                        }
                    }
                    if (allOverdue != null) {
                        AppLogger.debug("RENTALS_MAIN_fragment",
                                "displaySearchResults  SRI  mOverdueArrFull ,size=" + allOverdue
                                        .size());
                    }
                    // Put after the loop even when no item was overdue, so the bundle then holds
                    // an empty list rather than no key.
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * parsing pending info...
     */
    private void parsePending(String response) {
        // Unlike the other bundles, this one is reused when it exists, so entries from an earlier
        // load stay until overwritten.
        if (pendingArgs == null) {
            pendingArgs = new Bundle();
        }
        // Cleared before the response is checked, so a "701" response still empties the pending
        // list.
        allPending.clear();

        try {
            if (response.equals("701")) {
            } else {
                JSONObject jObj = new JSONObject(response);
                JSONArray nArry = jObj.getJSONArray("items");
                if (nArry.length() > 0) {
                    for (int j = 0; j < nArry.length(); j++) {
                        JSONObject contracts = nArry.getJSONObject(j);

                        String resrvNumber = contracts.getString("resrvNumber").trim();
                        String totalQtyResv = contracts.getString("totalQtyResv").trim();
                        String fStartDate = contracts.getString("startDate");
                        // The start date is stored already formatted and trimmed; the "START DATE"
                        // search compares its input against this formatted value.
                        fStartDate = DateFormatter.getFormatter().format(fStartDate).trim();
                        String fEstReturnDate = contracts.getString("estReturnDate");
                        fEstReturnDate = DateFormatter.getFormatter().format(fEstReturnDate);
                        // Builds the display range, for example "start - return" from the two
                        // formatted dates; the return date alone is not trimmed after formatting.
                        String rentalDates = fStartDate + " - " + fEstReturnDate;
                        String jobCity = contracts.getString("jobCity").trim();
                        String jobState = contracts.getString("jobState").trim();
                        // Joined as "city , state", which is the text the "JOB LOCATION" search
                        // matches for pending items.
                        String jobLoc = jobCity + " , " + jobState;
                        String totalEstRent = contracts.getString("totalEstRent")
                                .trim();

                        PendingRequest pending = new PendingRequest(resrvNumber, totalQtyResv,
                                jobLoc, rentalDates, totalEstRent, fStartDate, fEstReturnDate);
                        allPending.add(pending);
                    }
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * parsing PICK UP info...
     */
    private void parsePickUp(String response) {
        try {
            // Same response again, keeping only items whose "isOnPickup" is true; the list feeds
            // the Pick Up tab, which setupTabs adds only for ESP users.
            pickUpArgs = new Bundle();
            allPickUp.clear();

            if (response.equals("701")) {
            } else {
                JSONObject jObj = new JSONObject(response);
                JSONArray nArry = jObj.getJSONArray("items");
                if (nArry.length() > 0) {
                    for (int j = 0; j < nArry.length(); j++) {
                        JSONObject contracts = nArry.getJSONObject(j);

                        if (contracts.getBoolean("isOnPickup")) {
                            String contractNumber = contracts.getString("contractNumber")
                                    .trim();
                            String qtyCurrOnRent = contracts.getString("qtyCurrOnRent")
                                    .trim();
                            String estReturnDate = contracts.getString("estReturnDate")
                                    .trim();
                            String purchaseOrder = contracts.getString("purchaseOrder")
                                    .trim();
                            String jobName = contracts.getString("jobname").trim();
                            String orderedBy = contracts.getString("orderedBy").trim();

                            boolean isOverdue = contracts.getBoolean("isOverDue");
                            boolean isOnPickUp = contracts.getBoolean("isOnPickup");
                            boolean showExtButton = contracts.getBoolean("showExtBut");
                            boolean showRelButton = contracts.getBoolean("showRelBut");

                            String jobLocation = contracts.getString("jobLocation")
                                    .trim();
                            String lastActDate = contracts.getString("lastDateUpd")
                                    .trim();
                            String jobLocZip = contracts.getString("jobLocZip").trim();
                            String startDate = contracts.getString("startDate").trim();

                            Contract contract = new Contract(contractNumber,
                                    estReturnDate, purchaseOrder, jobName, jobLocation,
                                    orderedBy, qtyCurrOnRent, isOverdue, isOnPickUp,
                                    showExtButton, showRelButton, lastActDate, jobLocZip,
                                    startDate);

                            allPickUp.add(contract);
                        }
                    }
                    // Put after the loop even when no item is on pick-up, giving the bundle an
                    // empty list.
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * parsing search response...
     */
    private void parseSearchResponse(String response) {
        // Only the three contract lists are cleared; shownPending is left as applySearch last set
        // it.
        shownContracts.clear();
        shownOverdue.clear();
        shownPickUp.clear();
        try {
            if (response == null && response.equals("")) {
            } else {
                // "701" and "700" each show an alert with a different message resource and leave
                // the shown lists empty.
                if (response == "701" || response.equals("701")) {
                    helper.showAlert(getResources()
                                    .getString(R.string.error_title),
                            getResources().getString(R.string.server_down),
                            getActivity());

                } else if (response == "700" || response.equals("700")) {
                    helper.showAlert(getResources()
                                    .getString(R.string.error_title),
                            getResources().getString(R.string.connection_retry),
                            getActivity());

                } else {
                    // Expected form: an "items" array whose entries carry "isSuccess" and an
                    // "openRentals" array of contracts.
                    JSONObject jObj = new JSONObject(response);
                    JSONArray nArry = jObj.getJSONArray("items");
                    if (nArry.length() > 0) {
                        // Declared outside the loop, so an item without "isSuccess" reuses the
                        // value read from the previous item.
                        String isSuccess = null;
                        for (int i = 0; i < nArry.length(); i++) {
                            JSONObject jsonResponse = nArry.getJSONObject(i);
                            if (jsonResponse.has("isSuccess")) {
                                isSuccess = jsonResponse.getString("isSuccess");

                            }
                            // The comparison is case-sensitive, so only the exact text "True"
                            // counts as a hit.
                            if (isSuccess.equals("True")) {
                                JSONArray results = jsonResponse
                                        .getJSONArray("openRentals");
                                if (results.length() > 0) {
                                    for (int j = 0; j < results.length(); j++) {
                                        JSONObject contracts = results.getJSONObject(j);

                                        // Unlike the load parsers, every field here is optional: a
                                        // missing string becomes "" and a missing flag becomes
                                        // false, so one sparse record does not stop the parse.
                                        String contractNumber = contracts
                                                .has("contractNumber") ? contracts
                                                .getString("contractNumber").trim() : "";
                                        String qtyCurrOnRent = contracts
                                                .has("qtyCurrOnRent") ? contracts
                                                .getString("qtyCurrOnRent").trim() : "";
                                        String estReturnDate = contracts
                                                .has("estReturnDate") ? contracts
                                                .getString("estReturnDate").trim()
                                                : "";

                                        String purchaseOrder = contracts
                                                .has("purchaseOrder") ? contracts
                                                .getString("purchaseOrder").trim() : "";
                                        String jobName = contracts.has("jobname") ? contracts
                                                .getString("jobname").trim() : "";
                                        String jobLocation = contracts
                                                .has("jobLocation") ? contracts
                                                .getString("jobLocation").trim() : "";
                                        String jobLocationZip = contracts
                                                .has("jobLocZip") ? contracts
                                                .getString("jobLocZip").trim() : "";

                                        String orderedBy = contracts.has("orderedBy") ? contracts
                                                .getString("orderedBy").trim() : "";

                                        boolean isOverdue = contracts
                                                .has("isOverDue") ? contracts
                                                .getBoolean("isOverDue") : false;
                                        boolean isOnPickUp = contracts
                                                .has("isOnPickup") ? contracts
                                                .getBoolean("isOnPickup") : false;
                                        boolean showExtButton = contracts
                                                .has("showExtBut") ? contracts
                                                .getBoolean("showExtBut") : false;
                                        boolean showRelButton = contracts
                                                .has("showRelBut") ? contracts
                                                .getBoolean("showRelBut") : false;

                                        String lastUpdatedDate = contracts
                                                .has("lastDateUpd") ? contracts
                                                .getString("lastDateUpd").trim() : "";
                                        String startDate = contracts.has("startDate") ? contracts
                                                .getString("startDate").trim() : "";

                                        Contract contract = new Contract(contractNumber,
                                                estReturnDate, purchaseOrder, jobName,
                                                jobLocation, orderedBy, qtyCurrOnRent,
                                                isOverdue, isOnPickUp, showExtButton,
                                                showRelButton, lastUpdatedDate, jobLocationZip,
                                                startDate);
                                        // Matches from every item in "items" are appended to the
                                        // same lists; the overdue and pick-up lists are subsets of
                                        // shownContracts picked by each record's flags.
                                        shownContracts.add(contract);

                                        if (isOverdue) {
                                            shownOverdue.add(contract);
                                        }

                                        if (isOnPickUp) {
                                            shownPickUp.add(contract);
                                        }
                                    }
                                }
                                // With a UI update only the contracts tab is refreshed here; the
                                // overdue and pick-up tabs receive their lists when selected,
                                // through displayOverdueSearchResults and
                                // displayPickUpSearchResults.
                                if (updateUi) {
                                    contractsArgs.putParcelableArrayList("ContractsArr",
                                            shownContracts);
                                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);

                                    PendingContractsFragment contractsFragment = (PendingContractsFragment)
                                            getChildFragmentManager()
                                                    .findFragmentByTag("ContractsFrag");
                                    if (contractsFragment != null) {
                                        contractsFragment.displayContracts(shownContracts);
                                    }
                                } else {
                                    // Without a UI update the results reach the tabs only through
                                    // their argument bundles.
                                    contractsArgs.putParcelableArrayList("ContractsArr",
                                            shownContracts);
                                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);
                                }
                            } else {
                                // An item whose "isSuccess" is not "True" clears the bundle
                                // entries, shows the no-result message and refreshes the contracts
                                // tab with whatever matches earlier items added.
                                String message = getResources()
                                        .getString(R.string.adv_search_noresult);
                                contractsArgs.putParcelableArrayList("ContractsArr", null);
                                overdueArgs.putParcelableArrayList("OverDueArr", null);
                                pickUpArgs.putParcelableArrayList("PickUpArr", null);

                                PendingContractsFragment contractFragment = (PendingContractsFragment)
                                        getChildFragmentManager()
                                                .findFragmentByTag("ContractsFrag");
                                if (contractFragment != null) {
                                    contractFragment.displayContracts(shownContracts);
                                }
                                helper.showMessage(message, getActivity());
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * custom tab call is here...
     */
    private void setupTabs() {
        // Removing the previous children keeps a reload from stacking a second tab host under the
        // first.
        rootView.removeAllViews();

        tabHost = new FragmentTabHost(getActivity());
        // Tab fragments are children of this fragment placed in R.id.tabcontent, which is why
        // every lookup here goes through getChildFragmentManager.
        tabHost.setup(getActivity(), getChildFragmentManager(),
                R.id.tabcontent);
        tabHost.setBackgroundColor(Color.WHITE);
        // The tab tags set here are the same strings used by findFragmentByTag, currentTab and the
        // listener switch, so a tag change must be made in all those places.
        tabHost.addTab(tabHost.newTabSpec("PendingFrag")
                        .setIndicator(
                                new TextRowLayout(getActivity(), getResources()
                                        .getString(R.string.str_pending), isTablet)),
                PendingFragment.class, pendingArgs);

        tabHost.addTab(tabHost.newTabSpec("ContractsFrag")
                        .setIndicator(
                                new TextRowLayout(getActivity(), getResources()
                                        .getString(R.string.str_contracts), isTablet)),
                PendingContractsFragment.class, contractsArgs);
        tabHost.addTab(tabHost
                        .newTabSpec("OverdueFrag")
                        .setIndicator(
                                new TextRowLayout(getActivity(), getResources()
                                        .getString(R.string.str_overdue), isTablet)),
                OverdueFragment.class, overdueArgs);

        // Non-ESP users get three tabs, so for them the "PickUpFrag" lookups elsewhere return null
        // and skip the pick-up update.
        if (account.isEspUser()) {
            tabHost
                    .addTab(tabHost
                                    .newTabSpec("PickUpFrag")
                                    .setIndicator(
                                            new TextRowLayout(getActivity(),
                                                    getResources().getString(
                                                            R.string.str_pickup), isTablet)),
                            PickUpFragment.class, pickUpArgs);

        }

        // Restores the tab named by currentTab, which comes from the fragment arguments or the
        // last tab change, before the colours are applied.
        tabHost.setCurrentTabByTag(currentTab);
        highlightSelectedTab(tabHost);
        ((RentalsMainActivity) getActivity()).setFragmentTag(tabHost
                .getCurrentTabTag());
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Recolours all indicators so that only the newly selected tab shows as selected.
                highlightSelectedTab(tabHost);
                ((RentalsMainActivity) getActivity()).setFragmentTag(tabHost
                        .getCurrentTabTag());
                switch (tabId) {
                    case "PendingFrag":
                        currentTab = "PendingFrag";
                        if (updateUi) {
                            displayPendingSearchResults();
                        }
                        break;

                    // The contracts tab needs no push here because parseSearchResponse and
                    // refreshFragments update it directly.
                    case "ContractsFrag":
                        currentTab = "ContractsFrag";
                        break;

                    case "OverdueFrag":
                        currentTab = "OverdueFrag";
                        if (updateUi) {
                            displayOverdueSearchResults();
                        }
                        break;

                    case "PickUpFrag":
                        currentTab = "PickUpFrag";
                        if (updateUi) {
                            displayPickUpSearchResults();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        AppLogger.debug("RentalsMainFragment",
                "Fragment Child Count+++++++++++++++++++++++++++++++++++" + currentTab);
        // The tab host fills the width and wraps its height inside the inflated root.
        rootView.addView(tabHost, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Core of every search. For each type it fills the shown lists and the four bundles, shows the
     * no-result message when a filtered search finds nothing, and refreshes existing tabs when
     * updateUI is true. searchEnabled false restores the full lists instead of filtering.
     */
    private void applySearch(String searchType, String searchInput,
                             boolean searchEnabled, boolean updateUI) {
        AppLogger.debug("RENTALS_MAIN_fragment", "displaySearchResults  AA ,searchType="
                + searchType + "  &&searchInput=  " + searchInput);
        AppLogger.debug("RENTALS_MAIN_fragment",
                "displaySearchResults BB ****************  ,isSearchEnabled="
                                + searchEnabled + "  &&updateUI=  " + updateUI);
        // One dialog per call; it is shown per case and dismissed by a delayed task, not when
        // filtering ends.
        final ProgressDialog progressDialog = new LoadingDialog(getActivity());
        updateUi = updateUI;

        // tabHost is null until the first setupTabs, so a search before loading completes skips
        // the reselect.
        if (tabHost != null) {
            tabHost.setCurrentTabByTag(currentTab);
        }

        this.searchType = searchType;
        this.searchInput = searchInput;

        // For the contract-only types this local list becomes the pending bundle: empty when
        // filtering, all reservations when not, so those searches clear the Pending tab.
        ArrayList<PendingRequest> pending = new ArrayList<>();

        shownContracts.clear();
        shownOverdue.clear();
        shownPickUp.clear();
        shownPending.clear();

        // Created on the calling thread, so the dismiss task runs on that thread's message queue.
        final Handler handler = new Handler();
        String startDate = "";
        switch (searchType) {
            case "CONTRACT #":
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (searchEnabled) {
                    for (Contract contract : allContracts) {
                        // The equality test is also covered by the contains test; for example,
                        // input "ab12" matches contract number "XAB123" because "xab123" contains
                        // "ab12".
                        if (contract.getContractNumber().equalsIgnoreCase(searchInput)
                                || contract.getContractNumber().toLowerCase().contains(searchInput
                                .toLowerCase())) {
                            shownContracts.add(contract);
                            if (contract.isOverDue()) {
                                shownOverdue.add(contract);
                            }

                            if (contract.isOnPickup()) {
                                shownPickUp.add(contract);
                            }
                        }
                    }

                    contractsArgs.putParcelableArrayList("ContractsArr", shownContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", pending);

                    // The no-result check follows the selected tab: the pending list on the
                    // Pending tab, the contract list elsewhere.
                    if (currentTab.equalsIgnoreCase("PendingFrag")) {
                        if (shownPending != null && shownPending.size() > 0) {
                            AppLogger.debug("RentalsMainFragment", " Search results exists");
                        } else {
                            String message = getResources().getString(R.string.adv_search_noresult);
                            helper.showMessage(message, getActivity());
                        }
                    } else {
                        if (shownContracts != null && shownContracts.size() > 0) {
                            AppLogger.debug("RentalsMainFragment", " Search results exists");
                        } else {
                            String message = getResources().getString(R.string.adv_search_noresult);
                            helper.showMessage(message, getActivity());
                        }
                    }
                } else {
                    // Non-search path: the shown lists mirror the full ones and the bundles get
                    // the full lists back.
                    shownContracts.addAll(allContracts);
                    shownOverdue.addAll(allOverdue);
                    shownPickUp.addAll(allPickUp);
                    pending.addAll(allPending);

                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }
                // Filtering above is synchronous, so the dialog simply stays up for a fixed 1000
                // ms after the call.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AppLogger.debug("RENTAL", "AFter postDelayed()");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

                // Without a UI update the new lists reach the tabs only through the bundles, when
                // each tab fragment is created.
                if (updateUI) {
                    refreshFragments(searchEnabled);
                }

                break;
            case "JOB NAME":
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (searchEnabled) {
                    for (Contract contract : allContracts) {

                        // Same case-insensitive substring rule as the contract number search,
                        // applied to the job name.
                        if (contract.getJobName().equalsIgnoreCase(searchInput)
                                || contract.getJobName().toLowerCase().contains(searchInput
                                .toLowerCase())) {
                            shownContracts.add(contract);
                            if (contract.isOverDue()) {
                                shownOverdue.add(contract);
                            }

                            if (contract.isOnPickup()) {
                                shownPickUp.add(contract);
                            }
                        }
                    }

                    contractsArgs.putParcelableArrayList("ContractsArr", shownContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", pending);

                    // Only the contract list is checked, whichever tab is open.
                    if (shownContracts != null && shownContracts.size() > 0) {
                        AppLogger.debug("RentalsMainFragment", " Search results exists");
                    } else {
                        String message = getResources().getString(R.string.adv_search_noresult);
                        helper.showMessage(message, getActivity());
                    }
                } else {

                    shownContracts.addAll(allContracts);
                    shownOverdue.addAll(allOverdue);
                    shownPickUp.addAll(allPickUp);
                    pending.addAll(allPending);

                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("RENTAL", "AFter postDelayed()");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

                if (updateUI) {
                    refreshFragments(searchEnabled);
                }

                break;
            case "PO #":
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (searchEnabled) {
                    for (Contract contract : allContracts) {
                        // Purchase order match uses the same substring rule; the overdue and
                        // pick-up subsets again come from each matched contract's own flags.
                        if (contract.getPurchaseOrder().equalsIgnoreCase(searchInput)
                                || contract.getPurchaseOrder().toLowerCase().contains(searchInput
                                .toLowerCase())) {
                            shownContracts.add(contract);
                            if (contract.isOverDue()) {
                                shownOverdue.add(contract);
                            }

                            if (contract.isOnPickup()) {
                                shownPickUp.add(contract);
                            }
                        }
                    }

                    contractsArgs.putParcelableArrayList("ContractsArr", shownContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", pending);

                    if (shownContracts != null && shownContracts.size() > 0) {
                        AppLogger.debug("RentalsMainFragment", " Search results exists");
                    } else {
                        String message = getResources().getString(R.string.adv_search_noresult);
                        helper.showMessage(message, getActivity());
                    }
                } else {
                    shownContracts.addAll(allContracts);
                    shownOverdue.addAll(allOverdue);
                    shownPickUp.addAll(allPickUp);
                    pending.addAll(allPending);

                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("RENTAL", "AFter postDelayed()");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

                if (updateUI) {
                    refreshFragments(searchEnabled);
                }
                break;
            // Item-code search is remote: searchByItemCode returns at once and the three contract
            // lists are filled later by parseSearchResponse, so no progress dialog is shown here.
            case "IC #":
                if (searchEnabled) {
                    // The pending bundle is set to an empty list because the item-code service
                    // returns no reservations.
                    searchByItemCode(searchInput);
                    pendingArgs.putParcelableArrayList("PendingArr", pending);
                } else {
                    shownContracts.addAll(allContracts);
                    shownOverdue.addAll(allOverdue);
                    shownPickUp.addAll(allPickUp);

                    pending.addAll(allPending);

                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }

                // With searchEnabled true the lists were just cleared, so this refresh shows empty
                // tabs until the service response arrives and parseSearchResponse refreshes the
                // contracts tab.
                if (updateUI) {
                    refreshFragments(searchEnabled);
                }

                break;
            case "START DATE":
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (searchEnabled) {
                    for (Contract contract : allContracts) {
                        // Each contract's raw start date is formatted at search time and compared
                        // whole against the input, so the input must be in the formatter's output
                        // form; there is no substring match.
                        startDate = DateFormatter.getFormatter().format(contract.getStartDate());
                        if (startDate.equalsIgnoreCase(searchInput)) {
                            shownContracts.add(contract);
                            if (contract.isOverDue()) {
                                shownOverdue.add(contract);
                            }

                            if (contract.isOnPickup()) {
                                shownPickUp.add(contract);
                            }
                        }
                    }

                    for (PendingRequest pendings : allPending) {
                        // Pending start dates were formatted during parsePending, so both lists
                        // are compared in the same formatted form.
                        if (pendings.getStartDate().equalsIgnoreCase(searchInput)) {
                            shownPending.add(pendings);
                        }
                    }

                    contractsArgs.putParcelableArrayList("ContractsArr", shownContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", shownPending);

                    // The selected tab decides which list must be non-empty to avoid the no-result
                    // message.
                    if ("PendingFrag".equalsIgnoreCase(currentTab)) {
                        if (shownPending != null && shownPending.size() > 0) {
                            AppLogger.debug("RentalsMainFragment", " Search results exists");
                        } else {
                            String message = getResources().getString(R.string.adv_search_noresult);
                            helper.showMessage(message, getActivity());
                        }
                    } else {
                        if (shownContracts != null && shownContracts.size() > 0) {
                            AppLogger.debug("RentalsMainFragment", " Search results exists");
                        } else {
                            String message = getResources().getString(R.string.adv_search_noresult);
                            helper.showMessage(message, getActivity());
                        }
                    }

                } else {
                    // This branch fills shownPending as well, so refreshFragments restores the
                    // pending tab with every reservation.
                    shownContracts.addAll(allContracts);
                    shownOverdue.addAll(allOverdue);
                    shownPickUp.addAll(allPickUp);
                    shownPending.addAll(allPending);
                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("RENTAL", "AFter postDelayed()");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

                if (updateUI) {
                    refreshFragments(searchEnabled);
                }

                break;
            case "EST.RETURN":
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (searchEnabled) {
                    for (Contract contract : allContracts) {
                        // The variable named startDate is reused to hold the formatted estimated
                        // return date.
                        startDate = DateFormatter.getFormatter().format(contract.getEstReturnDate());
                        if (startDate.equalsIgnoreCase(searchInput)) {
                            shownContracts.add(contract);
                            if (contract.isOverDue()) {
                                shownOverdue.add(contract);
                            }

                            if (contract.isOnPickup()) {
                                shownPickUp.add(contract);
                            }
                        }
                    }

                    for (PendingRequest pendings : allPending) {
                        // Pending return dates were formatted in parsePending and are compared
                        // against the input as they stand.
                        if (pendings.getEstReturnDate().equalsIgnoreCase(searchInput)) {
                            shownPending.add(pendings);
                        }
                    }

                    contractsArgs.putParcelableArrayList("ContractsArr", shownContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", shownPending);

                    if ("PendingFrag".equalsIgnoreCase(currentTab)) {
                        if (shownPending != null && shownPending.size() > 0) {
                            AppLogger.debug("RentalsMainFragment", " Search results exists");
                        } else {
                            String message = getResources().getString(R.string.adv_search_noresult);
                            helper.showMessage(message, getActivity());
                        }
                    } else {
                        if (shownContracts != null && shownContracts.size() > 0) {
                            AppLogger.debug("RentalsMainFragment", " Search results exists");
                        } else {
                            String message = getResources().getString(R.string.adv_search_noresult);
                            helper.showMessage(message, getActivity());
                        }
                    }
                } else {
                    shownContracts.addAll(allContracts);
                    shownOverdue.addAll(allOverdue);
                    shownPickUp.addAll(allPickUp);
                    shownPending.addAll(allPending);
                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("RENTAL", "AFter postDelayed()");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

                if (updateUI) {
                    refreshFragments(searchEnabled);
                }

                break;
            case "JOB LOCATION":

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (searchEnabled) {
                    for (Contract contract : allContracts) {
                        // Job location filters both contracts and reservations; for reservations
                        // the text is "city , state", so input "tx" matches "Austin , TX".
                        if (contract.getJobLocation().equalsIgnoreCase(searchInput)
                                || contract.getJobLocation().toLowerCase().contains(searchInput
                                .toLowerCase())) {
                            shownContracts.add(contract);
                            if (contract.isOverDue()) {
                                shownOverdue.add(contract);
                            }

                            if (contract.isOnPickup()) {
                                shownPickUp.add(contract);
                            }
                        }
                    }

                    for (PendingRequest pendings : allPending) {
                        if (pendings.getJobLocation().equalsIgnoreCase(searchInput)
                                || pendings.getJobLocation().toLowerCase().contains(searchInput
                                .toLowerCase())) {
                            shownPending.add(pendings);
                        }
                    }

                    contractsArgs.putParcelableArrayList("ContractsArr", shownContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", shownPending);

                    // Both lists can hold matches here, so the check follows the selected tab like
                    // the date searches.
                    if (currentTab.equalsIgnoreCase("PendingFrag")) {
                        if (shownPending != null && shownPending.size() > 0) {
                            AppLogger.debug("RentalsMainFragment", " Search results exists");
                        } else {
                            String message = getResources().getString(R.string.adv_search_noresult);
                            helper.showMessage(message, getActivity());
                        }
                    } else {
                        if (shownContracts != null && shownContracts.size() > 0) {
                            AppLogger.debug("RentalsMainFragment", " Search results exists");
                        } else {
                            String message = getResources().getString(R.string.adv_search_noresult);
                            helper.showMessage(message, getActivity());
                        }
                    }
                } else {
                    shownContracts.addAll(allContracts);
                    shownOverdue.addAll(allOverdue);
                    shownPickUp.addAll(allPickUp);
                    pending.addAll(allPending);

                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("RENTAL", "AFter postDelayed()");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

                if (updateUI) {
                    refreshFragments(searchEnabled);
                }

                break;
            case "ORDERED BY":

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (searchEnabled) {
                    for (Contract contract : allContracts) {
                        // Matches the ordered-by text with the same substring rule; reservations
                        // are not filtered and the pending bundle gets the empty local list.
                        if (contract.getOrderedBy().equalsIgnoreCase(searchInput)
                                || contract.getOrderedBy().toLowerCase().contains(searchInput
                                .toLowerCase())) {
                            shownContracts.add(contract);
                            if (contract.isOverDue()) {
                                shownOverdue.add(contract);
                            }

                            if (contract.isOnPickup()) {
                                shownPickUp.add(contract);
                            }
                        }
                    }

                    contractsArgs.putParcelableArrayList("ContractsArr", shownContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", shownOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", shownPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", pending);

                    if (shownContracts != null && shownContracts.size() > 0) {
                        AppLogger.debug("RentalsMainFragment", " Search results exists");
                    } else {
                        String message = getResources().getString(R.string.adv_search_noresult);
                        helper.showMessage(message, getActivity());
                    }
                } else {
                    shownContracts.addAll(allContracts);
                    shownOverdue.addAll(allOverdue);
                    shownPickUp.addAll(allPickUp);
                    pending.addAll(allPending);

                    contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                    overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);
                    pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                    pendingArgs.putParcelableArrayList("PendingArr", allPending);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("RENTAL", "AFter postDelayed()");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

                if (updateUI) {
                    refreshFragments(searchEnabled);
                }

                break;
            case "Select":
                // "Select" acts only with the input "SEARCH_INPUT_NONE"; any other input returns
                // here with the shown lists already cleared and the bundles untouched.
                if (!searchInput.equals("SEARCH_INPUT_NONE")) {
                    return;
                }

                // Restores every list and bundle to the full load, with no progress dialog since
                // nothing is filtered.
                shownContracts.addAll(allContracts);
                shownOverdue.addAll(allOverdue);
                shownPickUp.addAll(allPickUp);
                shownPending.addAll(allPending);
                contractsArgs.putParcelableArrayList("ContractsArr", allContracts);
                overdueArgs.putParcelableArrayList("OverDueArr", allOverdue);

                pickUpArgs.putParcelableArrayList("PickUpArr", allPickUp);
                pendingArgs.putParcelableArrayList("PendingArr", allPending);

                if (updateUI) {
                    // Always refreshes as a non-search, matching the restore above.
                    refreshFragments(false);
                }

                break;
            // An unknown search type leaves the shown lists cleared and the bundles as they were.
            default:
                break;
        }
    }

    /**
     * updates the overdue tab. and also check the search type. if it is IC or PO
     * search type can be IC & PO
     */
    private void displayOverdueSearchResults() {
        // Called by the tab listener when the Overdue tab is selected; for item-code or PO
        // searches with a UI update it pushes shownOverdue into the tab fragment if that fragment
        // exists.
        AppLogger.debug("RENTALS_MAIN_fragment",
                "displaySearchResultsForOverdue   ,mIsUpdateUI    =  " + updateUi);
        switch (searchType) {
            case "IC #":
            case "PO #":
                if (updateUi) {
                    if (shownOverdue != null) {
                        AppLogger.debug("RENTALS_MAIN_fragment",
                                "displaySearchResultsForOverdue    111111 "
                                        + "overdueArr.zise==" + shownOverdue.size());
                    }

                    OverdueFragment overdueFragment = (OverdueFragment) getChildFragmentManager()
                            .findFragmentByTag("OverdueFrag");

                    if (overdueFragment != null) {
                        overdueFragment.showOverdueList(shownOverdue);
                    }

                    AppLogger.debug("RENTALS_MAIN_fragment",
                            "displaySearchResultsForOverdue    333333 ");
                }
            // Falls through from the IC/PO case and only breaks.
            default:
                break;
        }
    }

    /**
     * updates the PENDING tab. and also check the search type. if it is IC or PO
     * search type can be IC & PO
     */
    private void displayPendingSearchResults() {
        AppLogger.debug("RENTALS_MAIN_fragment", "displaySearchResultsForPending   ");
        // For item-code or PO searches with a UI update, the Pending tab is given null rather than
        // a list, since those searches collect no reservations.
        switch (searchType) {
            case "IC #":
            case "PO #":
                if (updateUi) {
                    PendingFragment pendingFragment = (PendingFragment) getChildFragmentManager()
                            .findFragmentByTag("PendingFrag");
                    if (pendingFragment != null) {
                        pendingFragment.showPendingList(null);
                    }

                    AppLogger.debug("RENTALS_MAIN_fragment",
                            "displaySearchResultsForOverdue    333333 ");
                }
            default:
                break;
        }
    }

    /**
     * highliting the current selected tab.
     */
    public void highlightSelectedTab(TabHost tabHost) {
        // First pass paints every custom indicator light grey and drops the tab dividers;
        // indicators that are not TextRowLayout are left alone.
        for (int i = 0;
             i < tabHost.getTabWidget().getChildCount();
             i++) {
            // setRowColor is tried first, and any exception falls back to painting the view's
            // background.
            if (tabHost.getTabWidget().getChildAt(i) instanceof TextRowLayout) {
                try {
                    tabHost.getTabWidget().setDividerDrawable(null);
                    ((TextRowLayout) tabHost.getTabWidget().getChildAt(i))
                            .setRowColor(ContextCompat.getColor(getContext(), R.color.lightgrey), false);
                } catch (Exception e) {
                    tabHost.getTabWidget().getChildAt(i)
                            .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightgrey));
                }
            }
        }
        // Second pass marks the current tab white with the selected flag; if the cast or call
        // fails, only the background is set.
        try {
            ((TextRowLayout) tabHost.getTabWidget().getChildAt(tabHost
                    .getCurrentTab())).setRowColor(Color.parseColor("#FFFFFF"), true);
        } catch (Exception e) {
            tabHost
                    .getTabWidget()
                    .getChildAt(tabHost.getCurrentTab())
                    .setBackgroundColor(
                            Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Pushes the four shown lists into each tab fragment that already exists; a missing fragment
     * is skipped and will read its bundle when created.
     */
    public void refreshFragments(boolean searchEnabled) {
        PendingFragment pendingFragment = (PendingFragment) getChildFragmentManager()
                .findFragmentByTag("PendingFrag");
        if (pendingFragment != null) {
            pendingFragment.showPendingList(shownPending);
        }

        OverdueFragment overdueFragment = (OverdueFragment) getChildFragmentManager()
                .findFragmentByTag("OverdueFrag");
        if (overdueFragment != null) {
            overdueFragment.showOverdueList(shownOverdue);
        }

        // setting content to the contract fragment tabs...
        PendingContractsFragment contractFragment = (PendingContractsFragment) getChildFragmentManager()
                .findFragmentByTag("ContractsFrag");
        if (contractFragment != null) {
            contractFragment.displayContracts(shownContracts);
        }

        PickUpFragment pickUp = (PickUpFragment) getChildFragmentManager()
                .findFragmentByTag("PickUpFrag");
        if (pickUp != null) {
            pickUp.setListItems(shownPickUp);
        }
    }

    /**
     * Public entry for callers outside this fragment; it needs a completed load, since the
     * argument bundles are created by the parse methods.
     */
    public void search(String searchType, String searchInput, boolean searchEnabled,
                       boolean updateUI) {
        applySearch(searchType, searchInput, searchEnabled, updateUI);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session is fetched before the URLs are built, since every URL part below comes from it.
        account = UserSession.getInstance(getActivity());

        helper = new DialogHelper();
        // The fragment must be created with arguments; the tab, search type and input read here
        // drive the first tab choice and the search re-run after loading.
        Bundle bundle = getArguments();
        currentTab = bundle.getString("SELECT_TAB");
        searchType = bundle.getString("RENTAL_SEARCH_TYPE");
        searchInput = bundle.getString("RENTAL_SEARCH_INPUT");

        isTablet = getResources().getBoolean(R.bool.isTabletRes);

        String cDetailkey = null, reservationKey = null;
        // Each service gets its own key signed for the current time, using the service name that
        // also goes into the appid parameter.
        cDetailkey = RequestSigner
                .signForCurrentTime("getUniqueContractDetailService");
        reservationKey = RequestSigner
                .signForCurrentTime("uniqueReservationNumbersService");

        // ESP users are identified by pickup location sent as customerNumber; if that is null or
        // empty, both URLs end at "customerNumber=" with no appid or key.
        if (account.isEspUser()) {
            contractDetailUrl = contractDetailUrl + "customerInfo?companyCode="
                    + account.getCountry() + "&customerNumber=";
            reservationUrl = reservationUrl + "companyCode=" + account.getCountry()
                    + "&customerNumber=";
            if (account.getPickupLocation() != null
                    && !account.getPickupLocation().equalsIgnoreCase("")) {
                contractDetailUrl = contractDetailUrl + account.getPickupLocation()
                        + "&appid=getUniqueContractDetailService&key=" + cDetailkey;
                reservationUrl = reservationUrl + account.getPickupLocation()
                        + "&appid=uniqueReservationNumbersService&key="
                        + reservationKey;
            }
        } else {
            // Other users are identified by license state and the session's getDuration value as
            // licenseNumber; both must be non-null or the URLs stop at "licenseState=".
            contractDetailUrl = contractDetailUrl + "licenseInfo?companyCode="
                    + account.getCountry() + "&licenseState=";
            reservationUrl = reservationUrl + "companyCode=" + account.getCountry()
                    + "&licenseState=";
            if (account.getState() != null && account.getDuration() != null) {
                contractDetailUrl = contractDetailUrl + account.getState()
                        + "&licenseNumber=" + account.getDuration()
                        + "&appid=getUniqueContractDetailService&key=" + cDetailkey;
                // Only the reservation URL upper-cases these values: state "tx" with value "a1"
                // gives "licenseState=tx&licenseNumber=a1" for contracts but "TX" and "A1" for
                // reservations.
                reservationUrl = reservationUrl + account.getState().toUpperCase()
                        + "&licenseNumber=" + account.getDuration().toUpperCase()
                        + "&appid=uniqueReservationNumbersService&key="
                        + reservationKey;
            }
        }

        // Gives the analytics Config the activity context and turns its debug logging on.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new root is inflated each time the view is created, and loadContracts is started each
        // time, so recreating the view reloads all rentals.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_rental_main,
                container, false);
        loadContracts();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * searching with IC :)
     */
    public void searchByItemCode(String value) {
        // Each item-code search replaces the callback; its response is parsed by
        // parseSearchResponse, which fills the shown contract lists and updates the contracts tab.
        icSearchCallback = new StringCallback() {

            @Override
            public void onResult(String response) {
                parseSearchResponse(response);
            }
        };
        String url = "";
        // ESP users query the customer-info service by pickup location; the parameter is left out
        // when the location is null or empty.
        if (account.isEspUser()) {
            url = "https://aemweb.equipco.example/c/web/servlets/services/equipco.searchOpenRentalsByItemServiceCustomerInfo.json"
                    + "?companyCode=" + account.getCountry();
            if (account.getPickupLocation() != null
                    && !account.getPickupLocation().equalsIgnoreCase("")) {
                url = url + "&customerNumber=" + account.getPickupLocation();
            }
        } else {
            url = "https://aemweb.equipco.example/c/web/servlets/services/equipco.searchOpenRentalsByItemServiceLicenseInfo.json"
                    + "?companyCode=" + account.getCountry();
            // Other users query the license-info service, adding state and the getDuration value
            // only when both are non-null.
            if (account.getState() != null && account.getDuration() != null) {
                url = url + "&licenseState=" + account.getState()
                        + "&licenseNumber=" + account.getDuration();
            }
        }
        // The search value is encoded by the dialog helper before being appended as the last
        // parameter.
        url = url + "&itemSearch=" + helper.encode(value);
        AppLogger.debug("RentalsMainFragment", "search by IC value URL == " + url);
        new HertzServiceLoader(null, url, icSearchCallback, getActivity());
    }

    /**
     * loading rental overview: first the pending reservations, then the contracts.
     */
    public void loadContracts() {
        // Runs after the contract details arrive: the same response is parsed into all, overdue
        // and pick-up lists, which also creates their bundles before setupTabs hands them to the
        // tabs.
        contractsCallback = new StringCallback() {

            @Override
            public void onResult(String response) {
                parseContracts(response);
                parseOverdue(response);
                parsePickUp(response);
                setupTabs();

                // A search type and input passed in the arguments are applied once tabs exist,
                // filtering and refreshing the UI, unless the input is "SEARCH_INPUT_NONE".
                if (searchType != null && searchInput != null
                        && !searchInput.equals("SEARCH_INPUT_NONE")) {
                    applySearch(searchType, searchInput, true, true);
                }
            }
        };

        // Reservations are parsed first, so pendingArgs exists before the contracts callback
        // builds the tabs; only then is the contract detail request started.
        pendingCallback = new StringCallback() {

            @Override
            public void onResult(String response) {
                parsePending(response);
                contractDetailTask = new HertzServiceLoader(null,
                        contractDetailUrl, contractsCallback, getActivity());
            }
        };

        // The reservation request starts the chain; nothing is shown until the contract detail
        // response reaches contractsCallback.
        new HertzServiceLoader(null, reservationUrl, pendingCallback,
                getActivity());
    }

}
