/*
 * Shows the signed-in user's favorite equipment as a list on phones or a two-column grid on
 * tablets, and lets the user select items and add them to a local SQLite cart. onCreate opens the
 * cart database and, for a logged-in user, looks up the nearest branch for the selected zip code.
 * A successful branch reply stores the first branch record and then loads the favorites, whose
 * items each get a seven-day rental window and placeholder rates. A batch rate request then fills
 * in the real rates and redraws the list. The Select All and Add to Cart buttons change the
 * selected flags in itemList, which is shared by the adapter, the button coloring and the database
 * writes.
 */
package com.lansara.hercmobileapp.favorites.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.common.HomeActivity;
import com.lansara.hercmobileapp.favorites.adapter.FavoritesAdapter;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.LoadingDialog;
import com.lansara.hercmobileapp.network.RequestBatch;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the Select All and Add to Cart buttons; the header back
 * image uses its own listener instead.
 */
public class FavoriteListFragment extends Fragment implements View.OnClickListener {


    /**
     * Holds either the GridView or the ListView, picked in onCreateView; every adapter change in
     * the fragment goes through this one reference.
     */
    AbsListView absListView = null;
    private HertzDINNextLTProBoldButton fav_select_all;
    private HertzDINNextLTProBoldButton fav_add_to_cart;
    private FavoritesAdapter adapter;
    Dialog mDialog = null;
    private StringCallback responseCallback = null;
    Dialog alertDialog = null;
    private DialogHelper mAlertHelper = null;
    UserSession mUserSession = null;
    /**
     * Shared by the adapter, the selection logic, the rate matching and the cart writes;
     * parseNearbyItems only ever appends to it.
     */
    private ArrayList<CartItem> itemList = new ArrayList<>();
    /**
     * Rebuilt from scratch on each addSelectedToCart call, so it only ever holds the selection of
     * that one click.
     */
    private ArrayList<CartItem> selectedItems = new ArrayList<>();
    /**
     * Branch code from the first nearby-branch record; stays null when no record was parsed, and
     * items then get no branch code and no rate request.
     */
    private String mBranch = null;
    private ProgressDialog progressDialog = null;
    /**
     * Passed to each RequestBatch as its parameter map, and cleared once a complete set of rates
     * has been applied.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String brand = AppUrls.BRAND_CODE;
    /**
     * Formats the rental start and end dates as six digits: two for the month, then the day, then
     * the year.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("MMddyy");
    /**
     * Captured when the fragment is created and never moved forward, so it serves as the rental
     * start date for every item and every inserted cart row.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Reset to calendar and moved seven days ahead for each parsed item, so it always ends up as
     * the start date plus seven days; insertCartItem stores it as the end date.
     */
    Calendar calendar1 = Calendar.getInstance();
    private RequestBatch.ResultCallback callback;
    /**
     * Kept so that a new favorites parse can cancel the previous batch, and so the rate callback
     * can cancel it when the map comes back null.
     */
    private RequestBatch rateReq;
    private ImageView backButtonImage;
    private CartDbManager cartDb = null;
    /**
     * Opened once in onCreate; addOrUpdateCartItem and insertCartItem run their transactions on
     * this handle.
     */
    private SQLiteDatabase db = null;
    /**
     * Set in addItemToCart just before the row is written; insertCartItem stores it as the
     * job-site address.
     */
    private String selectedBranchAdd;
    /**
     * Filled by parseBranchRecord and read by addItemToCart and insertCartItem when they build the
     * job-site fields.
     */
    private BranchInfo selectedBranchInfo;
    private ArrayList<CartItem> itemsToBeAddedToCart = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics Config needs a context before onResume starts lifecycle collection.
        Config.setContext(getActivity());
        mAlertHelper = new DialogHelper();
        cartDb = new CartDbManager();
        // The database is opened only here, so every later cart read and write depends on onCreate
        // having run first.
        db = cartDb.openDatabase(getActivity().getBaseContext());
        mUserSession = UserSession.getInstance(getActivity());

        // Drops any items from an earlier load, because parseNearbyItems appends and never
        // replaces.
        if (!itemList.isEmpty()) {
            itemList.clear();
        }
        // The branch lookup, which in turn starts the favorites load, runs only for a logged-in
        // user; a guest sees an empty list.
        if (mUserSession != null && mUserSession.isLoggedIn()) {
            fetchNearestBranch(mUserSession.getSelectedZipCode());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        // The header image acts as a back button and hands the press to the host activity's back
        // handling.
        backButtonImage = (ImageView) view.findViewById(R.id.header_leftimage);
        backButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Tablets show a two-column grid, phones a list
        boolean isTablet = getResources().getBoolean(R.bool.isTabletRes);
        // The isTabletRes boolean resource picks the view type, and the view that is not used is
        // hidden, so only one of the two is ever visible.
        if (isTablet) {
            absListView = (GridView) view.findViewById(R.id.favorite_gridView);
            if (absListView instanceof GridView) {
                ((GridView) absListView).setNumColumns(2);
            }
            ((ListView) view.findViewById(R.id.favorite_list)).setVisibility(View.GONE);
        } else {
            absListView = (ListView) view.findViewById(R.id.favorite_list);
            ((GridView) view.findViewById(R.id.favorite_gridView)).setVisibility(View.GONE);
        }

        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        fav_select_all = (HertzDINNextLTProBoldButton) view.findViewById(R.id.fav_select_all);
        fav_add_to_cart = (HertzDINNextLTProBoldButton) view.findViewById(R.id.fav_add_to_cart);

        fav_select_all.setOnClickListener(this);
        fav_add_to_cart.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter on return only when favorites are already loaded, so rates and
        // selections that were already fetched show again without a network call.
        if (!itemList.isEmpty()) {
            refreshList();
        }
        // Paired with pauseCollectingLifecycleData in onPause.
        Config.collectLifecycleData();
    }

    /**
     * Builds a new adapter over itemList on every call and passes the fragment itself to it, then
     * recolors the buttons from the current selection state.
     */
    public void refreshList() {
        absListView.setVisibility(View.VISIBLE);
        adapter = new FavoritesAdapter(getActivity(), itemList, this);
        absListView.setAdapter(adapter);
        updateSelectAllButtons(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Empties the list of items waiting to be added when the view goes away.
        itemsToBeAddedToCart.clear();
    }

    private void fetchNearestBranch(String zipCode) {

        // Handles the nearest-branch reply; the exact strings 701 and 700 show the server_down and
        // connection_retry alerts, and any other text must contain "Status Code" to be parsed as
        // JSON.
        responseCallback = new StringCallback() {

            @Override
            public void onResult(String response) {
                // A null reply is ignored, so no alert appears and the favorites are never loaded.
                if (response != null) {

                    try {
                        if (response == "701" || response.equals("701")) {
                            (mAlertHelper).showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                        } else if (response == "700" || response.equals("700")) {
                            (mAlertHelper).showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                        } else if (response.contains("Status Code")) {
                            JSONObject jResponse = new JSONObject(response);
                            // A status of 200 loads the favorites even when the records key is
                            // missing; in that case mBranch stays null and items get no branch.
                            if (jResponse.getString("Status Code").equals("200")) {
                                if (jResponse.has("records")) {
                                    // This must run before fetchFavorites, because each item
                                    // copies mBranch at the moment it is parsed.
                                    parseBranchRecord(jResponse);
                                }
                                fetchFavorites();
                            } else {
                                (mAlertHelper).showAlert(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.branchstatus_errormessage) + jResponse.getString("Status Code"), getActivity());
                            }
                        } else {
                            (mAlertHelper).showAlert(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.branch_errormessage), getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        // A null zip code sends no request, so neither the branch nor the favorites load.
        if (zipCode != null) {
            // Removes all whitespace before formatting, so for example "1 2 3" becomes "123".
            zipCode = zipCode.replaceAll("\\s+", "");

            JSONObject zipobj = new JSONObject();
            try {
                zipobj.put("DeviceType", "android");
                zipobj.put("Zipcode", mAlertHelper.formatZipCode(zipCode));
                // The account number is sent only for a logged-in account user.
                if(mUserSession.isLoggedIn() && mUserSession.isAccountUser()) {
                    zipobj.put("Account", mUserSession.getAccountNumber());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Building the loader is the only call here; its reply arrives in responseCallback.
            new HertzServiceLoader(zipobj, "https://aemweb.tools.example/c/aem/servlets/services/app.getNearByBranchNew.json?", responseCallback, getActivity());
        }

    }

    /**
     * The three dialog listeners stay null until fetchFavorites runs, and both BranchCallBack and
     * addToFavorites pass them to dialogs.
     */
    private View.OnClickListener goToCatList;
    private View.OnClickListener goToHomeList;
    private View.OnClickListener goToListener;
    StringCallback favCallback;

    @Override
    public void onPause() {
        super.onPause();
        // Stops the lifecycle collection that onResume started.
        Config.pauseCollectingLifecycleData();
    }

    private void fetchFavorites() {
        // Only dismisses the error dialog and leaves the user on this screen.
        goToCatList = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                } catch (Exception localException1) {

                }
            }
        };

        // The "Add" choice of the empty-favorites dialog opens HomeActivity with the catalog
        // option selected.
        goToHomeList = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.putExtra("OPTION_SELECTED", "catalog");
                        startActivity(intent);
                    }
                } catch (Exception localException2) {

                }
            }
        };

        // The other choice of the empty-favorites dialog closes the host activity.
        goToListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        getActivity().finish();
                    }
                } catch (Exception localException3) {

                }
            }
        };


        favCallback = new BranchCallBack();


        // The favorites request sends no body; only the country code goes in the query string.
        String favUrl = "https://aemweb.tools.example/c/mobile/servlets/myaccservices/app.getFavorites.json?country=" + AppUrls.COUNTRY_CODE;
        new HertzServiceLoader(null, favUrl, favCallback, getActivity());
    }


    /**
     * Handles the favorites reply. Every exception is caught and only printed, so a bad reply
     * leaves the list as it was.
     */
    private class BranchCallBack implements StringCallback {

        @Override
        public void onResult(String response) {
            try {
                // The same 701 and 700 codes as the branch reply, but these dialogs use
                // goToCatList, which only dismisses.
                if (response == "701" || response.equals("701")) {
                    (alertDialog) = (mAlertHelper).showActionDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity(), goToCatList);
                } else if (response == "700" || response.equals("700")) {
                    (alertDialog) = (mAlertHelper).showActionDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity(), goToCatList);
                } else if (!response.contains("size")) {
                    (alertDialog) = (mAlertHelper).showActionDialog(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.server_down), getActivity(), goToCatList);
                } else {
                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(response);
                    // A reply without an items key shows nothing at all.
                    if (jsonObj.has("items")) {
                        JSONArray items = jsonObj.getJSONArray("items");
                        if (items.length() > 0) {
                            AppLogger.error("suggestion value", "" + items.toString());

                            parseNearbyItems(jsonObj);

                        } else {
                            // With no favorites the list is empty, so this colors both buttons
                            // with the #a7a7a7 color before the dialog offers to add equipment or
                            // leave.
                            updateSelectAllButtons(false);
                            (alertDialog) = (mAlertHelper).showTwoButtonDialog(getResources().getString(R.string.favorite_title), getResources().getString(R.string.add_favorite_equipment), "Add", getActivity(), goToHomeList, goToListener);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each favorites record into a CartItem with fixed dates, placeholder rates and quantity
     * 1, appends it to itemList, and then starts the rate batch and shows the list at once.
     */
    public void parseNearbyItems(JSONObject jsonObj) {
        try {
            CartItem item;
            String startDate;
            String endDate;
            JSONArray items = jsonObj.getJSONArray("items");

            for (int itr1 = 0; itr1 < items.length(); itr1++) {

                JSONObject record = items.getJSONObject(itr1);
                item = new CartItem();

                record.has("ITEMTYPE");
                if (record.has("EQUIPNAME")) {
                    item.setEquipmentTitle(record.getString("EQUIPNAME"));
                }
                record.has("CATEGORY_NAME");
                if (record.has("SPEC1")) {
                    item.setSpec1(record.getString("SPEC1"));
                }
                if (record.has("SPEC2")) {
                    item.setSpec2(record.getString("SPEC2"));
                }
                // SPEC3 is split on hyphens: for example "123-4567" gives category "123", class
                // "4567" and catClass "1234567". It must contain at least one hyphen, or the
                // exception ends the whole parse.
                if (record.has("SPEC3")) {
                    String spec3Data = record.getString("SPEC3");
                    item.setSpec3(spec3Data);
                    String[] SPEC3CName = spec3Data.split("-");
                    item.setCategoryCode(SPEC3CName[0]);
                    item.setClassCode(SPEC3CName[1]);
                    item.setCatClass(SPEC3CName[0] + SPEC3CName[1]);
                    // Each parsed item is marked as a favorite in the shared favorite state.
                    DialogHelper.updateFavoriteState(item.getSpec3(), getActivity(), true);
                }
                if (record.has("EQUIPIMAGE")) {
                    item.setImageUrl("https://aemweb.tools.example" + record.getString("EQUIPIMAGE"));
                }
                // The item's branch code drops the first character of mBranch, while the actual
                // code keeps it; for example "0123" gives "123" and "0123".
                if (mBranch != null) {
                    item.setBranchCode(mBranch.substring(1));
                    item.setActualBranchCode(mBranch);
                }
                // Every item gets the same window: the fragment's creation time as the start and
                // that time plus seven days as the end.
                calendar1.setTime(calendar.getTime());
                calendar1.add(Calendar.DAY_OF_YEAR, 7);

                startDate = formatter.format(calendar.getTime());
                endDate = formatter.format(calendar1.getTime());

                item.setZipCode(mUserSession.getSelectedZipCode());
                item.setStartDate(startDate);
                item.setEndDate(endDate);
                // Zero rates and an amount of "NA" mark the item as having no rate yet. Select All
                // skips such items, and the button logic counts them as unavailable.
                item.setDayRate("0");
                item.setWeekRate("0");
                item.setMonthRate("0");
                item.setRentalAmount("NA");
                item.setQuantity(1);
                item.setBrand(brand);
                item.setAccountUser(mUserSession.isAccountUser() + "");
                if(mUserSession.isAccountUser()) {
                    item.setAccountNumber(mUserSession.getAccountNumber());
                }
                itemList.add(item);

            }
            // Any earlier batch is cancelled before the new one starts; the list is shown right
            // away with placeholders and redrawn when the rates arrive.
            if (itemList != null && itemList.size() > 0) {
                if (rateReq != null) {
                    rateReq.cancelAllRequests();
                }
                requestRentalRates();
                refreshList();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestRentalRates() {
        // Gets a map from equipment index to a JSON string of rates. Rates are applied only when
        // the map has as many entries as itemList has items.
        callback = new RequestBatch.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> map) {
                // A null map shows the rates error and cancels the batch, but only while the
                // loading dialog is still visible; otherwise it is ignored.
                if (map == null) {
                    AppLogger.debug("FavoriteListFragment", "ENTER makeRentalManServiceCall****  MAP==null() ");
                    if (progressDialog.isShowing()) {
                        (mAlertHelper).showAlert("", getResources().getString(R.string.rateserror_message), getActivity());
                        rateReq.cancelAllRequests();
                    } else {
                        return;
                    }
                } else {
                    AppLogger.debug("FavoriteListFragment", "ENTER makeRentalManServiceCall**** map.size() == itemList.size() " + map.size() + " && " + itemList.size());

                    // A full map closes the loader, then each item is matched to its entry by
                    // equipment index, and only entries whose isSuccess is "True" (any case)
                    // change the item.
                    if (map.size() == itemList.size()) {
                        AppLogger.debug("FavoriteListFragment", "ENTER makeRentalManServiceCall****  DISMISSED  as map.size() == itemList.size()");
                        progressDialog.dismiss();
                        try {
                            JSONObject jResponse;
                            for (CartItem equipItem : itemList) {
                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                    if (equipItem.getEquipmentIndex().equals(entry.getKey())) {
                                        String jsonAsString = map.get(equipItem.getEquipmentIndex());
                                        if (jsonAsString != null) {
                                            jResponse = new JSONObject(jsonAsString);
                                            if (jResponse.has("isSuccess")) {
                                                boolean isSuccess = jResponse.getString("isSuccess").equalsIgnoreCase("True");
                                                if (isSuccess) {
                                                    if (jResponse.has("dayRate")) {
                                                        equipItem.setDayRate(jResponse.getString("dayRate"));
                                                    }
                                                    if (jResponse.has("weekRate")) {
                                                        equipItem.setWeekRate(jResponse.getString("weekRate"));
                                                    }
                                                    if (jResponse.has("monthRate")) {
                                                        equipItem.setMonthRate(jResponse.getString("monthRate"));
                                                    }
                                                    if (jResponse.has("rentalAmt")) {
                                                        // An amount of "0.00" is stored as "NA", so that
                                                        // item can't be chosen by Select All; for example
                                                        // "125.00" is kept as it is.
                                                        equipItem.setRentalAmount(!jResponse.getString("rentalAmt").equals("0.00") ? jResponse.getString("rentalAmt") : "NA");
                                                    }
                                                    // The discount flag is set only for a non-zero
                                                    // amount, and a discountRates value of "Y" in any
                                                    // case counts as discounted.
                                                    if (jResponse.has("discountRates"))
                                                        if (!jResponse.getString("rentalAmt").equals("0.00")) {
                                                            equipItem.setDiscounted(jResponse.getString("discountRates").equalsIgnoreCase("Y"));
                                                        }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            refreshList();
                        } catch (JSONException e) {
                            // A JSON error part way through still redraws, so items matched before
                            // the error keep their new rates.
                            refreshList();
                            e.printStackTrace();
                        }
                        params.clear();
                    } else {
                        // With a partial map, a showing loader falls through to the dismiss below
                        // without applying any rate; with no loader showing, the result is
                        // ignored.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {

                            } else
                                return;
                        } else
                            return;
                    }
                }
                progressDialog.dismiss();
            }
        };
        AppLogger.debug("FavoriteListFragment", "started makeRentalManServiceCall**************  itemList.size= " + itemList.size());
        if (itemList.size() > 0) {
            // Rates are requested only when the first item has a branch code, which depends on a
            // branch record having been parsed.
            if (itemList.get(0).getBranchCode() != null) {

                // Reuses a loader that is already showing, so repeated parses don't stack dialogs.
                if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                    progressDialog = new LoadingDialog(getActivity());
                    progressDialog.show();
                }
                rateReq = new RequestBatch(params, callback, "RENTAL_RATES");
                rateReq.startRequests(itemList, getActivity());
            }
        }
    }

    /**
     * Returns true when calling is allowed. On API 23 and up, when permission is missing it asks
     * with request code 1 and returns false; onRequestPermissionsResult then dials if the user
     * grants it.
     */
    public boolean checkCallPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {

                AppLogger.warn("TAG", "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Only the first record is used. A missing key throws part way through, which can leave
     * mBranch set but selectedBranchInfo only partly filled.
     */
    public void parseBranchRecord(JSONObject jsonObj) {
        try {
            JSONArray jsonArray = jsonObj.getJSONArray("records");

            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject BranchObj = jsonArray.getJSONObject(0);
                mBranch = BranchObj.getString("BRANCH_CODE");
                selectedBranchInfo = new BranchInfo();
                selectedBranchInfo.setZipCode((BranchObj.getString("ZIP_CODE")));
                selectedBranchInfo.setBranchCode((BranchObj.getString("BRANCH_CODE")));
                selectedBranchInfo.setBranchName((BranchObj.getString("BRANCH_NAME")));
                selectedBranchInfo.setCity((BranchObj.getString("CITY")));
                selectedBranchInfo.setState((BranchObj.getString("STATE")));
                selectedBranchInfo.setAddress1((BranchObj.getString("ADRESS1")));
                selectedBranchInfo.setAddress2((BranchObj.getString("ADRESS2")));
                selectedBranchInfo.setPhone((BranchObj.getString("PHONE1")));
                selectedBranchInfo.setDescription((BranchObj.getString("BRANCH_DESCRIPTION")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The button id decides what happens; any other view is ignored.
        int id = view.getId();
        switch (id) {
            case R.id.fav_select_all:
                // The toggle direction comes from the button's current label, and items still
                // marked "NA" are left as they are in both directions.
                if (itemList.size() != 0) {
                    boolean refreshList = false;
                    for (CartItem item : itemList) {
                        if (!(item.getRentalAmount()).equalsIgnoreCase("NA")) {
                            if(fav_select_all.getText().toString().equalsIgnoreCase("Select All")) {
                                item.setSelected(true);
                            } else {
                                item.setSelected(false);
                            }
                            refreshList = true;
                        }
                    }
                    if (refreshList) {
                        refreshList();
                    }
                    // Recolors and relabels the button, so a second press does the opposite.
                    updateSelectAllButtons(true);
                }
                break;

            case R.id.fav_add_to_cart:
                if (itemList.size() != 0) {
                    // The refresh flag is set on every press with a non-empty list, even when
                    // nothing is selected.
                    AppSession.refreshRequired = true;
                    boolean isAnyItemSelected = false;
                    for (CartItem item : itemList) {
                        if (item.isSelected()) {
                            isAnyItemSelected = true;
                        }
                    }
                    // The database write happens only when at least one item is selected, but the
                    // buttons are recolored either way.
                    if (isAnyItemSelected) {
                        addSelectedToCart();
                    }
                    updateSelectAllButtons(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the key that cart rows are stored and looked up under: the encoded email for a
     * logged-in user, otherwise the encoded "GUEST".
     */
    public String getUserMailKey() {
        String userMail;
        if (mUserSession.isLoggedIn()) {
            userMail = mUserSession.getEmail();
        } else {
            userMail = "GUEST";
        }
        return new DialogHelper().encodeUserKey(userMail);
    }

    /**
     * Writes each selected item to the cart, refreshes the cart count from the database sum, and
     * shows a success message only when every write succeeded; that message closes itself after
     * 1500 ms.
     */
    public void addSelectedToCart() {

        selectedItems.clear();

        for (CartItem item : itemList) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        boolean isValidAdded = true;
        int selectedItemCount = selectedItems.size();
        if (selectedItemCount > 0) {
            for (CartItem item : selectedItems) {
                if (!addItemToCart(item)) {
                    isValidAdded = false;
                }
            }
        }

        // The cart count is reread from the database rather than counted up, so it matches
        // whatever rows now exist for this user key.
        AppSession.setCartItemCount(cartDb.sumEquipQty(getUserMailKey()));
        ((HeaderCallbacks) getActivity()).navigateTo(null);
        if (adapter != null) {
            // Items stay selected after adding, so the adapter is given the same list and its
            // selection state.
            adapter.setItems(itemList);
        }
        if (isValidAdded) {
            mDialog = (mAlertHelper).showMessage(getResources().getString(R.string.cart_success), getActivity(), false);
       }

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        };
        // The delayed dismiss is posted whether or not a message was shown, and it checks that the
        // dialog is still up.
        handler.postDelayed(runnable, 1500);
    }

    /**
     * Builds the job-site address from the branch, rewrites the location of an existing cart, and
     * then inserts or updates the item row; it returns whether that write succeeded.
     */
    private boolean addItemToCart(CartItem item) {
        boolean isItemAdded = false;

        // A second address line is joined with "|". For example, "12 Main St|Suite 4", or just
        // "12 Main St" when the second line is empty. This assumes a branch record was parsed,
        // because selectedBranchInfo is used here without a null check.
        String address2 = selectedBranchInfo.getAddress2().isEmpty() ? "" : "|" + selectedBranchInfo.getAddress2();
        selectedBranchAdd = selectedBranchInfo.getAddress1() + address2;
        // If the cart already has items, update the cart's job-site location
        // with the selected branch before adding or updating the item.
        if (AppSession.getCartItemCount() > 0) {
            // Only a cart that already has items gets its location rewritten to the nearest
            // branch.
            String mJobSiteCity = selectedBranchInfo.getCity() + ", " + selectedBranchInfo.getState() + "-" + selectedBranchInfo.getZipCode();
            String zipcode = mUserSession.getSelectedZipCode();
            cartDb.updateLocation(zipcode, mJobSiteCity, item.getActualBranchCode(), item.getBranchCode(), selectedBranchAdd);
        }
        isItemAdded = addOrUpdateCartItem(item);
        return isItemAdded;
    }

    /**
     * Deselects every item whose equipment index matches the given one and resets its quantity to
     * 1. It needs refreshList to have built the adapter first.
     */
    public void unselectItem(CartItem item) {
        if (item != null) {
            for (CartItem l : itemList) {
                if (l.getEquipmentIndex().equals(item.getEquipmentIndex())) {
                    l.setQuantity(1);
                    l.setSelected(false);
                }
            }
            adapter.setItems(itemList);
            updateSelectAllButtons(false);
        }
    }

    /**
     * Copies the given item's quantity onto every item with the same equipment index and selects
     * them.
     */
    public void selectItem(CartItem item) {
        if (item != null) {
            for (CartItem l : itemList) {
                if (l.getEquipmentIndex().equals(item.getEquipmentIndex())) {
                    l.setQuantity(item.getQuantity());
                    l.setSelected(true);
                }
            }
            adapter.setItems(itemList);
            updateSelectAllButtons(false);
        }
    }

    /**
     * Sends update=2 for the item's SPEC3 value; a reply with updated equal to "1" clears its
     * favorite state and removes it from the list.
     */
    public void addToFavorites(CartItem item) {

        StringCallback favResultCallback = new StringCallback() {

            @Override
            public void onResult(String response) {
                if (response != null) {

                    try {
                        if (response == "701" || response.equals("701")) {
                            (mAlertHelper).showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                        } else if (response == "700" || response.equals("700")) {
                            (mAlertHelper).showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                        } else {
                            JSONObject jResponse = new JSONObject(response);
                            // Only the value "200" counts as success; other codes show the
                            // server's Status Message, or a generic error when there is none.
                            if (jResponse.get("Status Code").equals("200")) {


                                if (jResponse.has("updated")) {
                                    if (jResponse.getString("updated").equalsIgnoreCase("1")) {
                                        if (itemList.size() != 0) {
                                            DialogHelper.updateFavoriteState(item.getSpec3(), getActivity(), false);
                                            AppSession.refreshRequired = true;
                                            itemList.remove(item);
                                            // Both branches push the shorter list to the adapter;
                                            // an empty list also shows the same add-equipment
                                            // dialog as an empty favorites load.
                                            if (itemList.size() > 0) {
                                                adapter.setItems(itemList);
                                                updateSelectAllButtons(false);
                                            } else {
                                                adapter.setItems(itemList);
                                                updateSelectAllButtons(false);
                                                alertDialog = (mAlertHelper).showTwoButtonDialog(getResources().getString(R.string.favorite_title), getResources().getString(R.string.add_favorite_equipment), "Add", getActivity(), goToHomeList, goToListener);
                                            }
                                        }
                                    }
                                } else if (jResponse.has("Status Message")) {
                                    (mAlertHelper).showAlert(getResources().getString(R.string.accountdashboard_errortitle), jResponse.get("Status Message").toString(), getActivity());
                                }
                            } else {
                                if (jResponse.has("Status Message")) {
                                    (mAlertHelper).showAlert(getResources().getString(R.string.accountdashboard_errortitle), jResponse.get("Status Message").toString(), getActivity());
                                } else {
                                    (mAlertHelper).showAlert(getResources().getString(R.string.accountdashboard_errortitle), getResources().getString(R.string.alert_oops), getActivity());
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        };

        // The user id and SPEC3 value are placed into the query string as they are.
        String user = mUserSession.getUserId();
        String itemName = item.getSpec3();
        String favUrl = "https://aemweb.tools.example/c/mobile/servlets/myaccservices/app.addToFavorites.json?user=" + user + "&update=2&details=" + itemName + "&source=mobile&country=" + AppUrls.COUNTRY_CODE;
        new HertzServiceLoader(null, favUrl, favResultCallback, getActivity());

    }

    /**
     * Sets the label and colors of the two buttons from three counts: items marked "NA", selected
     * items, and whether every item is selected.
     */
    private void updateSelectAllButtons(boolean selectUnselect) {
        if ((itemList != null) && (itemList.size() != 0)) {
            if ((itemList != null) && (itemList.size() != 0)) {
                boolean selectAllNAs = true;
                boolean allItemsSelected = true;
                boolean buttonShouldSelectable = false, unavailableItemExist = false;
                int unavailableItemCounter = 0, selectedItemCounter = 0;
                for (CartItem item : itemList) {
                    if (item.getRentalAmount().equalsIgnoreCase("NA")) {
                        unavailableItemCounter++;
                        unavailableItemExist = true;
                    }
                    if (item.isSelected()) {
                        selectedItemCounter++;
                        buttonShouldSelectable = true;
                    }

                    if(!item.isSelected()) {
                        allItemsSelected = false;
                    }

                }

                // When some items are "NA", the label becomes "Unselect All" when every available
                // item is selected. For example, with 3 items, 1 "NA" and 2 selected, available 2
                // equals selected 2, so the label flips.
                if (unavailableItemExist) {
                    int availableItemCount = itemList.size() - unavailableItemCounter;
                    if (availableItemCount == 0) {
                        selectAllNAs = allItemsSelected;
                    } else if (availableItemCount != selectedItemCounter) {
                        selectAllNAs = allItemsSelected;
                        buttonShouldSelectable = true;
                    }
                } else {
                    selectAllNAs = allItemsSelected;
                }

                {
                    if (selectAllNAs) {
                        fav_select_all.setBackgroundColor(Color.parseColor("#ffc20f"));
                        fav_select_all.setText("Unselect All");
                        fav_add_to_cart.setBackgroundColor(Color.parseColor("#ffc20f"));
                    } else {
                        if (buttonShouldSelectable) {
                            fav_select_all.setBackgroundColor(Color.parseColor("#ffc20f"));
                            fav_add_to_cart.setBackgroundColor(Color.parseColor("#ffc20f"));
                        } else if (!buttonShouldSelectable) {
                            fav_select_all.setBackgroundColor(Color.parseColor("#ffc20f"));
                            if (unavailableItemExist) {
                                fav_select_all.setBackgroundColor(Color.parseColor("#a7a7a7"));
                            }
                            fav_add_to_cart.setBackgroundColor(Color.parseColor("#a7a7a7"));
                        }
                            fav_select_all.setText("Select All");

                    }
                    return;
                }

            }


        } else {
            // An empty list colors both buttons #a7a7a7 and leaves the label as it was.
            fav_select_all.setBackgroundColor(Color.parseColor("#a7a7a7"));
            fav_add_to_cart.setBackgroundColor(Color.parseColor("#a7a7a7"));
        }
    }

    /**
     * Begins a transaction that is always ended inside: insertCartItem ends it for a new row, and
     * this method ends it after an update. A row matches on equipment index, both specs, class
     * code and user key.
     */
    private boolean addOrUpdateCartItem(CartItem item) {
        boolean isSuccess = false;
        int equipQty;
        Cursor cursor = null;
        int itemQty = 0;
        String itemName = item.getEquipmentIndex();
        itemName = escapeQuotes(itemName);
        db.beginTransaction();
        equipQty = item.getQuantity();

        itemName = item.getEquipmentIndex();

        itemName = escapeQuotes(itemName);
        String selection = "select * from HertzCartTable where equipmentnameindex = ? AND itemspec1 = ? AND  itemspec2 = ? AND equipClass = ? AND loggedinusermailid = ?";
        String equipClass = item.getClassCode();
        cursor = db.rawQuery(selection,
                new String[]{itemName, item.getSpec1(), item.getSpec2(), equipClass, getUserMailKey()});
        AppLogger.debug("Sug", "updateDBValue cursor Count  ==" + cursor.getCount());
        if (cursor == null || cursor.getCount() <= 0) {
            isSuccess = insertCartItem(item);
        } else {
            try {
                while (cursor.moveToNext()) {
                    // With several matching rows, only the last row's quantity is used.
                    itemQty = cursor.getInt(cursor.getColumnIndex("equipQty"));
                }
                equipQty = (equipQty + itemQty);
                // Adds the existing quantity to the new one and allows at most 99; for example 1
                // plus 98 is stored as 99, while 1 plus 99 shows the cart error and returns false.
                if (equipQty > 99) {
                        (mAlertHelper).showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.cart_errormsg), getActivity());
                } else {
                    ContentValues values = new ContentValues();
                    values.put("equipQty", equipQty);

                    // The update matches on the same index, spec, class and user columns as the
                    // query above, with the values bound as arguments.
                    if (db.update("HertzCartTable", values,
                            "equipmentnameindex = ? AND itemspec1 = ? AND itemspec2 = ? AND equipClass = ? AND loggedinusermailid = ?",
                            new String[]{itemName, item.getSpec1(), item.getSpec2(), equipClass, getUserMailKey()}) != -1) {
                        isSuccess = true;
                    }
                }

            } catch (Exception e) {
                AppLogger.debug("FavoriteListFragment", " crash in update = " + e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // The transaction is marked successful even when the limit blocked the update, so
            // nothing is rolled back here.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return isSuccess;
    }

    /**
     * Inserts a new cart row for the item. It must be called inside a transaction that is already
     * open, because its finally block marks that transaction successful and ends it.
     */
    private boolean insertCartItem(CartItem item) {

        boolean valuesInsertedSuccessfully = false;

        try {
            ContentValues values;
            values = new ContentValues();
            values.put("branchCode", item.getBranchCode());
            values.put("locationbranchCodeactual", item.getActualBranchCode());
            values.put("equipmentnameindex", item.getEquipmentIndex());
            values.put("loggedinusermailid", getUserMailKey());
            values.put("itemspec1", item.getSpec1());
            values.put("itemspec2", item.getSpec2());
            values.put("itemspec3", item.getSpec3());
            values.put("itemprice", item.getRentalAmount());
            values.put("equipQty", item.getQuantity());
            // The start and end times are stored as epoch milliseconds from the shared calendars,
            // not as the formatted strings on the item.
            values.put("startDate", calendar.getTimeInMillis());
            values.put("endDate", calendar1.getTimeInMillis());
            // Depends on addItemToCart having set selectedBranchAdd just before this call.
            values.put("jobSiteAddress", selectedBranchAdd);
            if (selectedBranchInfo != null) {
                // The job-site city takes the form "City, ST-zip", the same format addItemToCart
                // uses for the location update.
                values.put("jobSiteCity", selectedBranchInfo.getCity() + ", " + selectedBranchInfo.getState() + "-" + selectedBranchInfo.getZipCode());
                values.put("jobSitePhone", selectedBranchInfo.getPhone());
            }
            values.put("jobSiteZip", mUserSession.getSelectedZipCode());
            values.put("equipClass", item.getClassCode());
            values.put("equipCatg", item.getCategoryCode());
            values.put("ismEspUser", item.getAccountUserFlag());
            values.put("elementID", item.getElementId());
            values.put("usercountrycode", item.getCountryCode());
            // insertOrThrow throws on failure; the exception is caught and logged, and the method
            // returns false.
            if (db.insertOrThrow("HertzCartTable", null, values) != -1) {
                valuesInsertedSuccessfully = true;
            }
        } catch (Exception e) {
            AppLogger.debug("EXe", "Exc in DB" + e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return valuesInsertedSuccessfully;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call.
     */
    @SuppressLint("MissingPermission")
    public void dialPhone() {
        try {
            Intent call = new Intent(Intent.ACTION_DIAL);
            call.setData(Uri.parse("tel:800-555-0100"));
            startActivity(call);
        } catch (ActivityNotFoundException e) {
            // Shown when no app on the device can handle the dial intent.
            Toast.makeText(getContext(), "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Doubles single quotes so the value can be used inside an SQL string literal
    public String escapeQuotes(String str) {
        String replace = str;
        // For example "a'b" becomes "a''b"; a string without a quote comes back unchanged.
        if (str.contains("'")) {
            replace = str.replaceAll("'", "''");
        }
        return replace;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only request code 1 from checkCallPermission is handled; other codes are ignored.
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();
                } else {

                    // After a denial, a false rationale means the user chose not to be asked
                    // again, so an alert about the phone permission being off is shown.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        DialogHelper.showPermissionDeniedAlert(getActivity(), getString(R.string.alert_permission_off_phone));
                    }

                }
                return;
            }
        }
    }
}
