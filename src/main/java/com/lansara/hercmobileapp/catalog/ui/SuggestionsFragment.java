/*
 * Fetches equipment suggestions for one selected cart item, lists them, and writes a chosen
 * suggestion into the local cart database. onCreate opens the database and reads the selected
 * item, location, postal code, address and date strings from the fragment arguments. It then calls
 * fetchSuggestions, whose callback turns a status-200 JSON "List" into CartItem rows through
 * parseSuggestions and shows them through SuggestionsAdapter. When a pick arrives through
 * onSuggestionSelected, the item goes through addSuggestionToCart and saveCartRows inside one
 * database transaction, and then the cart count and header are refreshed. setTravelDates must be
 * called before any pick, because saveCartRows reads both calendars.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.e.a.SuggestionsAdapter;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DialogHelper;

import com.adobe.mobile.Config;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * SuggestionsFragment - Fragment class
 *
 */
public class SuggestionsFragment extends CatalogBaseFragment {
    /**
     * Rows shown by the adapter. onSuggestionSelected marks entries by adapter position, so this
     * list's order must match what the adapter was given.
     */
    private ArrayList<CartItem> suggestions = new ArrayList<CartItem>();
    private SuggestionsAdapter adapter;
    ListView suggestionsList = null;
    private DialogHelper dialogHelper = null;
    Dialog dialog = null;
    UserSession userSession = null;
    /**
     * Starts at the brand default and is replaced by the session's country code when one exists.
     * It is sent as a query parameter and copied onto each parsed item.
     */
    private String countryCode = AppUrls.BRAND_CODE;
    /**
     * The item the suggestions are for, read from the "suggestions" argument. fetchSuggestions
     * dereferences it, so that argument must be present.
     */
    CartItem selectedSuggestion = null;
    Bundle fragmentArgs;
    /**
     * Items picked in the current selection. saveCartRows inserts every entry whose name equals
     * the picked name. The list is cleared at the start of each selection and when the view is
     * destroyed.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
    private CartDbManager dbHelper = null;
    /**
     * Opened once in onCreate and shared by every cart read and write here. A transaction begun in
     * addSuggestionToCart is ended either there or in saveCartRows.
     */
    private SQLiteDatabase database = null;
    private BranchInfo locationDetails = null;
    private String postalCode = "";
    /**
     * The address is stored as the job-site address. The date strings are copied onto parsed
     * items, while stored rows use startCalendar and endCalendar instead.
     */
    String address = "", startDate = "", endDate = "";
    Calendar startCalendar, endCalendar;
    private View.OnClickListener retryClickListener;
    /**
     * Kept as a field so the same callback instance handles the response to the request started in
     * fetchSuggestions.
     */
    StringCallback listener;

    /**
     * Shows the success dialog first, then inserts one HertzCartTable row per matching item, owned
     * by the encoded user key from getUserEmail. Dates are stored as epoch milliseconds from the
     * calendars set by setTravelDates. It must run inside the transaction opened by
     * addSuggestionToCart; the finally block marks that transaction successful and ends it
     * whatever the loop does.
     */
    private void saveCartRows(String equipName) {
        try {
            dialog =  dialogHelper.showSuccessDialog( getResources().getString(R.string.cart_success), getActivity(), false);
            for (CartItem item : cartItems) {
                if (item.getEquipmentName().equals(equipName)) {
                    ContentValues values = new ContentValues();
                    values.put("branchCode", item.getBranchCode());
                    values.put("locationbranchCodeactual", item.getLocationBranchCode());
                    values.put("equipmentnameindex", item.getEquipmentName());
                    values.put("loggedinusermailid", getUserEmail());
                    values.put("itemspec1", item.getSpec1());
                    values.put("itemspec2", item.getSpec2());
                    values.put("itemspec3", item.getSpec3());
                    values.put("itemprice", item.getPrice());
                    values.put("equipQty", item.getQuantity());
                    values.put("startDate", startCalendar.getTimeInMillis());
                    values.put("endDate", endCalendar.getTimeInMillis());
                    values.put("jobSiteAddress", address);
                    if (locationDetails != null) {
                        // The job-site city is built as "city, state-zip", e.g. "Austin,
                        // TX-78701". Without location details, the city and phone columns are left
                        // out of the row.
                        values.put("jobSiteCity", locationDetails.getCity() + ", " + locationDetails.getState() + "-" + locationDetails.getZipCode());
                        values.put("jobSitePhone", locationDetails.getPhone());
                    }
                    values.put("jobSiteZip", postalCode);
                    values.put("equipClass", item.getEquipClass());
                    values.put("equipCatg", item.getEquipCategory());
                    values.put("ismEspUser", item.getEspUser());
                    values.put("elementID", item.getCustomerNumber());
                    values.put("usercountrycode", item.getUserCountryCode());
                    //Add Item to DB
                    database.insertOrThrow("HertzCartTable", null, values);
                }
            }

        } catch (Exception e) {
            // An insert failure is only logged, and the success dialog is already showing by this
            // point.
            AppLogger.debug("EXe", "Exc in DB" + e);
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Method to call the suggested cart list service for Suggestions
     */
    private void fetchSuggestions() {

        // Shared by every error dialog below. It closes the current dialog and passes the fixed
        // code 1001 to the hosting activity's header handler. Any exception, such as a host that
        // isn't HeaderCallbacks, is swallowed.
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    HeaderCallbacks callback = (HeaderCallbacks) getActivity();
                    callback.onHeaderItemSelected(1001, null);
                } catch (Exception e) {
                }
            }
        };

        listener = new StringCallback() {
            @Override
            public void onResult(String response) {
                JSONObject responseObject;
                try {
                    // Response "701" selects the server-down alert and "700" the connection-retry
                    // alert. Any other string containing "Status Code" is parsed as JSON, and
                    // anything else shows the server-issue alert.
                    if (response == "701" || response.equals("701")) {
                        dialog = dialogHelper.showAlertDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity(), retryClickListener);

                    } else if (response == "700" || response.equals("700")) {
                        dialog = dialogHelper.showAlertDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity(), retryClickListener);
                    } else if (response.contains("Status Code")) {
                        responseObject = new JSONObject(response);
                        // Only status "200" with a "List" key is handled; other statuses and a
                        // missing list show nothing. An empty list shows the "No Data" dialog.
                        if (responseObject.getString("Status Code").equals("200")) {
                            if (responseObject.has("List")) {
                                JSONArray equipmentsListArray = responseObject.getJSONArray("List");
                                if (equipmentsListArray.length() > 0) {
                                    AppLogger.info("suggestion value", "" + equipmentsListArray.toString());
                                    parseSuggestions(responseObject);
                                } else {
                                    dialog = dialogHelper.showMessageDialog("No Data", getActivity(), retryClickListener);
                                }
                            }
                        }
                    } else {
                        dialog = dialogHelper.showAlertDialog(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.server_down), getActivity(), retryClickListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // For a logged-in user, the session's country code, when present, replaces the current
        // value before the URL is built.
        if (userSession.isLoggedIn()) {
            if (userSession.getCountryCode() != null) {
                countryCode = userSession.getCountryCode();
            }
        }
        String equipName = selectedSuggestion.getEquipmentName();
        String url = "https://rentals.example/c/aem/servlets/myaccservices/catalog.getSuggestedCartList.json?";
        // Without an equipment name the URL still ends in "?", so the next parameter is appended
        // as "?&countryCode=...".
        if (equipName != null) {
            equipName = selectedSuggestion.getEquipmentName();
            // The query value is URL encoded, so characters such as spaces, quotes and "&" are
            // sent safely.
            equipName = Uri.encode(equipName);
            url = "https://rentals.example/c/aem/servlets/myaccservices/catalog.getSuggestedCartList.json?" + "equipName=" + equipName;
        }
        if (countryCode != null) {
            url = url + "&countryCode=" + countryCode;
        }
        if (selectedSuggestion.getLocationBranchCode() != null) {
            String branchCode = selectedSuggestion.getLocationBranchCode();
            // Codes longer than three characters lose their first character, e.g. "A123" becomes
            // "123", while "123" is sent unchanged.
            if (!TextUtils.isEmpty(branchCode) && branchCode.length() > 3) {
                branchCode = branchCode.substring(1);
            }
            url = url + "&branchNumber=" + branchCode;
        }
        if (selectedSuggestion.getStartDate() != null) {
            url = url + "&startDate=" + selectedSuggestion.getStartDate();
        }
        if (selectedSuggestion.getEndDate() != null) {
            url = url + "&endDate=" + selectedSuggestion.getEndDate();
        }
        if (selectedSuggestion.getEquipCategory() != null) {
            url = url + "&equipCatg=" + selectedSuggestion.getEquipCategory();
        }
        if (selectedSuggestion.getEquipClass() != null) {
            url = url + "&equipClass=" + selectedSuggestion.getEquipClass();
        }
        // Quantity is always sent. The other values around it are appended as-is, and only when
        // non-null.
        url = url + "&equipQty=" + selectedSuggestion.getQuantity();
        if (selectedSuggestion.getCustomerNumber() != null) {
            url = url + "&customerNumber=" + selectedSuggestion.getCustomerNumber();
        }

        //Calling suggested cart list webservice for Suggestions
        new HertzServiceLoader(null, url, listener, getActivity());
    }

    /**
     * Method to add selected Suggestion to Cart
     * @param item CartItem
     */
    private void addSuggestionToCart(CartItem item) {
        //Save this item into DB for Cart
        String equipName = item.getEquipmentName();
        // The escaped name, e.g. "O'Brien" becoming "O''Brien", is stored back on the item. It is
        // also used as the lookup key below and matched by saveCartRows against the same item in
        // cartItems.
        equipName = escapeQuotes(equipName);
        item.setEquipmentName(equipName);
        // Quantity is reset to one, so each pick adds a single unit.
        item.setQuantity(1);
        cartItems.add(item);
        // Opened here and closed on both branches: directly when a matching row exists, or by
        // saveCartRows otherwise.
        database.beginTransaction();
        // A row counts as a duplicate when the name, first two specs, equipment class and user key
        // all match. A duplicate leaves the cart unchanged and shows no success dialog.
        Cursor cr = database.rawQuery("select * from HertzCartTable where equipmentnameindex = ? AND itemspec1 = ? AND  itemspec2 = ? AND equipClass = ? AND loggedinusermailid = ?", new String[]{equipName,
                item.getSpec1(), item.getSpec2(), item.getEquipClass(), getUserEmail()});
        AppLogger.debug("Sug", "updateDBValue cursor Count  ==" + cr.getCount());
        if (cr != null && cr.getCount() > 0) {
            // Item is existing in Cart
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } else {
            //Item is not existing in Cart, So we should insert new row into DB for Cart
            saveCartRows(equipName);
        }
    }

    /**
     * Method to escape the quotes for DB
     * @param replacedItem String
     * @return String
     */
    @Override
    public String escapeQuotes(String replacedItem) {
        // Each single quote is doubled. A null argument throws.
        if (replacedItem.contains("'")) {
            replacedItem = replacedItem.replaceAll("'", "''");
        }
        return replacedItem;
    }

    /**
     * Method to add the selected suggestion to the Cart and refresh the list
     * @param suggestion Object
     * @param position int
     */
    public void onSuggestionSelected(Object suggestion, int position) {
        // Cart location details are updated only when the cart already has items, and that path
        // needs locationDetails to be non-null.
        cartItems.clear();
        if (AppSession.getCartItemCount() > 0) {
            String locDetails = locationDetails.getCity() + ", " + locationDetails.getState() + "-" + locationDetails.getZipCode();
            dbHelper.updateLocation(postalCode, locDetails, ((CartItem) suggestion).getLocationBranchCode(), ((CartItem) suggestion).getBranchCode(), address);
        }
        addSuggestionToCart((CartItem) suggestion);
        // The cart count becomes the summed quantity of this user's rows, not the number of rows,
        // and is cached in AppSession for the header.
        int cartTotalQuantity = dbHelper.sumEquipQty(getUserEmail());
        AppSession.setCartItemCount(cartTotalQuantity);
        //Update Header
        ((HeaderCallbacks) getActivity()).navigateTo(null);
        // position indexes the suggestions list handed to the adapter, so the adapter can show
        // that row as added.
        suggestions.get(position).setAddedToCart(true);
        if(adapter!=null) {
            adapter.updateItems(suggestions);
        }
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // The success dialog stays up for 1.5 seconds. The runnable checks the dialog field, which
        // by then holds whichever dialog was shown last.
        handler.postDelayed(runnable, 1500);

    }

    /**
     * Delegates to CartDbManager.countMatchingItems with the current user key; any positive count
     * means the item is in the cart.
     */
    public boolean isInCart(CartItem item) {
        boolean inCart = false;
        int count = dbHelper.countMatchingItems(item, getUserEmail());
        if (count > 0) {
            inCart = true;
        }
        return inCart;
    }

    public void showSuggestions() {
        suggestionsList.setVisibility(View.VISIBLE);
        // A new adapter is built on each call, using the host's thumbnailSize for both image
        // dimensions, so the host must be a HercBaseActivity.
        adapter = new SuggestionsAdapter(getActivity(), suggestions, this, ((HercBaseActivity)getActivity()).thumbnailSize, ((HercBaseActivity)getActivity()).thumbnailSize);
        suggestionsList.setAdapter(adapter);
    }

    /**
     * Exposes the branch location supplied in the arguments, which stays null when no arguments
     * were passed.
     */
    public BranchInfo getLocationDetails() {
        return locationDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the activity to the Adobe Mobile SDK config, whose lifecycle collection is paused
        // and resumed in onPause and onResume.
        Config.setContext(getActivity());
        dialogHelper = new DialogHelper();
        dbHelper = new CartDbManager();
        // The database opens before fetchSuggestions because the parse step queries it through
        // isInCart.
        database = dbHelper.openDatabase(getActivity().getBaseContext());
        userSession = UserSession.getInstance(getActivity());
        if (userSession != null && userSession.getCountryCode() != null) {
            countryCode = userSession.getCountryCode();
        }
        fragmentArgs = getArguments();

        // Everything except the country code comes only from the arguments; without them
        // selectedSuggestion stays null.
        if (fragmentArgs != null && !fragmentArgs.isEmpty()) {
            selectedSuggestion = (CartItem) fragmentArgs.getParcelable("suggestions");
            locationDetails = fragmentArgs.getParcelable("location_details");
            postalCode = fragmentArgs.getString("postal_code");
            address = fragmentArgs.getString("Address");
            startDate = fragmentArgs.getString("startDate");
            endDate = fragmentArgs.getString("endDate");
        }
        // Clears rows left from an earlier creation so the new response does not append
        // duplicates.
        if (!suggestions.isEmpty()) {
            suggestions.clear();
        }
        fetchSuggestions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_suggestions_list, container, false);
        // suggestionsList is assigned only here, so showSuggestions depends on the view already
        // existing.
        suggestionsList = (ListView) view.findViewById(R.id.suggestions_list);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the picks, but fetched suggestions survive, so onResume can show them again.
        cartItems.clear();

    }

    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1 matches the code sent by checkCallPermission.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callBranch();
                } else {
                    // When the user has denied and the system will not show a rationale again, an
                    // alert says the phone permission is off.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        DialogHelper.showPermissionAlert(getActivity(), getString(R.string.alert_permission_off_phone));
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redisplays rows already fetched, e.g. after the view is recreated. An empty list waits
        // for the fetch callback instead.
        if (!suggestions.isEmpty()) {
            showSuggestions();
        }
        Config.collectLifecycleData();
    }

    public boolean checkCallPermission() {
        // Below API 23 the manifest grant applies at install time. From 23 on, a missing grant
        // triggers a runtime request with code 1 and returns false, leaving the call to
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                AppLogger.verbose("TAG", "Permission is granted");
                return true;
            } else {

                AppLogger.verbose("TAG", "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            AppLogger.verbose("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Method to parse the Webservice Response
     * @param responseObject JSONObject
     */
    public void parseSuggestions(JSONObject responseObject) {
        try {
            CartItem item;
            // Each list entry becomes a CartItem, and optional keys are copied only when present.
            JSONArray equipmentsListArray = responseObject.getJSONArray("List");
            for (int i = 0; i < equipmentsListArray.length(); i++) {
                JSONObject object = equipmentsListArray.getJSONObject(i);
                item = new CartItem();
                if (object.has("title"))
                    item.setEquipmentName(object.getString("title"));
                if (object.has("spec1"))
                    item.setSpec1(object.getString("spec1"));
                if (object.has("spec2"))
                    item.setSpec2(object.getString("spec2"));
                if (object.has("catClass")) {
                    String catClass = object.getString("catClass");
                    // catClass is split on "-", e.g. "310-4500" gives category "310" and class
                    // "4500". A value without "-" throws, the outer catch ends parsing, and the
                    // rows added so far are not shown.
                    String categoryArray[] = catClass.split("-");
                    item.setCategoryClass(catClass);
                    item.setEquipCategory(categoryArray[0]);
                    item.setEquipClass(categoryArray[1]);
                }
                if (object.has("imgUrl")) {
                    String imgUrl = object.getString("imgUrl");
                    imgUrl = "https://rentals.example" + imgUrl;
                    item.setImageUrl(imgUrl);
                }
                if (object.has("isPriceFetched")) {
                    item.setPriceFetched(object.getBoolean("isPriceFetched"));
                }
                if (object.has("price")) {
                    item.setPrice(object.getString("price"));
                }
                item.setUserCountryCode(countryCode);
                item.setPostalCode(postalCode);
                item.setStartDate(startDate);
                item.setEndDate(endDate);
                if (locationDetails != null) {
                    String branchNumber = locationDetails.getBranchCode();
                    item.setLocationBranchCode(branchNumber);
                    // Unlike in fetchSuggestions, the branch code always loses its first character
                    // here, e.g. "0456" becomes "456". The full code is kept as the location
                    // branch code.
                    branchNumber = branchNumber.substring(1);
                    item.setBranchCode(branchNumber);
                }
                // The ESP flag is stored as the text "true" or "false", and only ESP users carry a
                // customer number.
                item.setEspUser("" + userSession.isEspUser());
                if (userSession.isEspUser()) {
                    item.setCustomerNumber(userSession.getCustomerNumber());
                }
                // Items that match a cart row start as added.
                if (isInCart(item)) {
                    item.setAddedToCart(true);
                } else {
                    item.setAddedToCart(false);
                }
                if (!item.isPriceFetched()) {
                    //Items with No price will set as added to cart
                    item.setAddedToCart(true);
                }
                suggestions.add(item);
            }
            // Shows the list only when at least one row was parsed; suggestions is never null.
            if (suggestions != null && suggestions.size() > 0) {
                showSuggestions();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @SuppressLint("MissingPermission")
    public void callBranch() {

        try {
            // Opens the dialer with a fixed branch number. ACTION_DIAL only prefills the number,
            // and the user places the call.
            String branchNumber="800-555-0100";
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + branchNumber));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the dial intent.
            Toast.makeText(getContext(), "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public String getUserEmail() {
        // Guests share the key "GUEST", and a logged-in user is keyed by account id. Either value
        // passes through encodeEmail, and the result is the owner column for cart rows and
        // queries.
        String registeredMail = "GUEST";

        if (userSession.isLoggedIn()) {
            registeredMail = userSession.getAccountId();
        }
        DialogHelper helper = new DialogHelper();
        return helper.encodeEmail(registeredMail);
    }

    /**
     * Method to pass the rental StartDate and EndDate
     * @param startCalendar Calendar
     * @param endCalendar Calendar
     */
    public void setTravelDates(Calendar startCalendar, Calendar endCalendar) {
        // Stored by reference. saveCartRows reads them when a suggestion is added, so they must be
        // set before then.
        this.startCalendar = startCalendar;
        this.endCalendar = endCalendar;
    }
}
