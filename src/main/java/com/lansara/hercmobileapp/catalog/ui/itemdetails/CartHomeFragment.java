/*
 * Shows the user's rental cart and keeps the screen, the in-memory item list and the local cart
 * table in step. onCreate opens the database, loads the items stored under the encoded user id and
 * starts the interval and rate requests. onCreateView binds the views and paints the stored dates
 * and branch, and populateCartItems then lays each item out as a row in two alternating columns.
 * Date picks, branch lookups and account replies write new values onto every item and the table,
 * then call fetchRentalRates, whose batch reply resets item amounts and quantities before the rows
 * are rebuilt. The rounded total is mirrored into LocationStore so onResume can tell when the cart
 * was summed elsewhere, and the remove and confirm listeners call back into this fragment through
 * its package-visible members.
 */
package com.lansara.hercmobileapp.catalog.ui.itemdetails;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.network.LoadingDialog;
import com.lansara.hercmobileapp.network.RequestBatch;
import com.lansara.hercmobileapp.network.RequestBatch.ResultCallback;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.catalog.ui.CatalogBaseFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogContainerFragment;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.cart.listener.CartSearch;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.solutions.ui.SolutionsContainerFragment;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseLightTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the account header and the checkout button, which onClick tells
 * apart by view id; each item row gets its own anonymous listeners inside populateCartItems
 * instead. The onItemClick body is empty.
 */
public class CartHomeFragment extends CatalogBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CartSearch {

    private ImageView deleteQuantityImage;
    private LayoutInflater inflater = null;
    private LinearLayout itemListLayout = null;
    private LinearLayout itemListLayoutOne = null;
    private LinearLayout itemListLayoutTwo = null;
    private LinearLayout listHeaderLayout = null;
    private LinearLayout cartHeaderLayout = null;
    private RelativeLayout scrollViewLayout = null;
    private RelativeLayout homeScreenLayout = null;
    /**
     * Items loaded for the current user id; index 0 supplies the cart-wide dates and branch text,
     * and list order decides which column a row lands in. The whole list is replaced whenever
     * onResume reloads from the store.
     */
    private ArrayList<CartItem> itemList = new ArrayList<>();
    /**
     * Writable handle opened in onCreate; the direct writes in this class each begin and end their
     * own transaction on it.
     */
    private SQLiteDatabase database = null;
    private CartDbManager cartStore = null;
    private HertzGothamNarrowBookTxtView itemDetailDesc1Text;
    private HertzGothamNarrowBookTxtView itemDetailDesc2Text;
    HertzDINNextLTProBoldButton checkoutButton;
    private HertzVitesseMediumTextView itemTypeNameText;
    private HertzVitesseMediumTextView estRentalRateValue;
    private HertzDINNextLTProRegularEditText quantityEdit;
    private DialogHelper errorDialogHelper;
    private BranchInfo branchInfo = null;
    private CheckBox favoriteCheckBox;
    /**
     * Set by a favorite checkbox just before its request goes out, and read by the reply handler
     * to decide whether an "updated" value of 1 means the item became a favorite or stopped being
     * one. One flag serves every row, so it reflects whichever box was clicked last.
     */
    private boolean favoriteUpdated = false;
    /**
     * Base points shown in the points banner; updateEarnedPoints scales it by balance tier, e.g.
     * 200 × 1.5 = 300 for a balance from 5000 to 9999.
     */
    private double pointsEarned = 200;
    private HertzDINNextLTProBoldTxtView cartListCloseText;
    private ImageView locationIcon;
    private ImageView addQuantityImage;
    /**
     * Maps each item's view id to its inflated row; refilled by populateCartItems and read by the
     * quantity buttons, removal and refreshTotalAfterRemove to find a row without inflating it
     * again.
     */
    HashMap<String, Object> cartViews = new HashMap<String, Object>();
    private HertzGothamNarrowBookTxtView noItemErrorText;
    UserSession userSession = null;
    /**
     * Rental start; begins at the current moment and is overwritten from the first item's stored
     * millis by loadCartDates and updateUiFromDb.
     */
    Calendar startCalendar = Calendar.getInstance();
    /**
     * Rental end; stays null until loadCartDates or updateUiFromDb creates it, while
     * saveCartDates, the end picker and updateBranchViews read it, so one of those two must run
     * first.
     */
    Calendar endCalendar = null;

    private DatePickerDialog.OnDateSetListener startDateListener;
    private DatePickerDialog.OnDateSetListener endDateListener;
    private StringCallback zipCallback = null;
    private StringCallback intervalCallback;
    /**
     * Date text carried on each item: month, day and two-digit year with no separators, six digits
     * in all. The three formats below split a date into the day number, short month name and short
     * weekday shown in the date tiles.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("MMddyy");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");
    /**
     * Start and end the user last accepted; the start picker checks against the end, the end
     * picker against the start.
     */
    private Date selectedStartDate;
    private Date selectedEndDate;
    /**
     * Start and end read from the first stored item by updateUiFromDb; validateDateFields compares
     * the stored start against the earliest allowed start.
     */
    Date dbStartDate = null;
    Date dbEndDate = null;
    private ProgressDialog progressDialog = null;
    private HertzVitesseBoldTextView accountNameText;
    /**
     * Batch most recently started by fetchRentalRates; onResume cancels it before reloading items,
     * and a null reply cancels its remaining requests.
     */
    private RequestBatch rentalRatesTask;
    HertzVitesseBoldTextView estTotalRateValue;
    private ResultCallback rentalRatesCallback;
    private HertzVitesseMediumTextView fromDateText;
    private HertzVitesseMediumTextView fromDateDayText;
    private HertzVitesseMediumTextView toDateText;
    private HertzVitesseMediumTextView toDateDayText;
    private HertzVitesseLightTextView fromDateMonthText;
    private HertzVitesseLightTextView toDateMonthText;
    private HertzDINNextLTProBoldTxtView removeFromCartText;
    private HertzVitesseMediumTextView accountNumberText;
    /**
     * Map handed to each RequestBatch; cleared once a complete set of replies has been applied so
     * the next batch starts from an empty map.
     */
    private HashMap<String, String> rentalRates = new HashMap<String, String>();
    private HertzVitesseMediumTextView itemCountText;
    DateFormatter dateHelper;
    private String zipCode = null;
    private HertzGothamNarrowBookTxtView branchDetailText;
    /**
     * Rounded total last computed by getTotalPrice; onResume compares it with the copy kept in
     * LocationStore.
     */
    private long totalPrice = 0;
    /**
     * Days between today and the earliest selectable start, kept as text and parsed with
     * Integer.parseInt wherever used; holds 2 until the interval service answers.
     */
    private String reservationInterval = "2";
    private HertzGothamNarrowBookTxtView pointsText;
    private HertzDINNextLTProBoldTxtView assistanceText;
    private HertzGothamNarrowBookTxtView estTotalRateLabel;
    /**
     * Value of the "CART_PREVIOUS" argument; "solutioncartscreen" routes navigation through
     * SolutionsContainerFragment, anything else through CatalogContainerFragment. The handlers
     * call equals on it, so the argument has to be supplied.
     */
    private String previousScreen = null;
    private HertzGothamNarrowBookTxtView locationLabel;
    private HertzDINNextLTProBoldTxtView zipCodeText;
    private LocationStore locationStore = null;
    /**
     * Pickup location captured when the account header is tapped; onResume compares it with the
     * current one to tell whether the user switched accounts.
     */
    private String lastAccountNumber = null;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; inputs
     * arrive through the arguments bundle read in onCreate.
     */
    public CartHomeFragment() {
    }

    /**
     * Rebuilds both item columns from itemList, binding each row's texts, favorite box, quantity
     * buttons and estimate, then sums the estimates to turn checkout on or off. Row n goes to
     * column one when n is even and column two when odd, e.g. five items put rows 0, 2 and 4 in
     * column one and rows 1 and 3 in column two. Fields such as quantityEdit and
     * estRentalRateValue are reassigned per row, so afterwards they refer to the last row's views.
     * It needs onCreateView to have set inflater and the layouts.
     */
    private void populateCartItems() {
        // Clearing both columns and the map first lets the method run again after any change
        // without duplicating rows.
        itemListLayoutOne.removeAllViews();
        itemListLayoutTwo.removeAllViews();
        cartViews.clear();
        // Local double that shadows the long field of the same name; it accumulates unrounded row
        // estimates, which are rounded only for display.
        double totalPrice = 0.00;
        AppLogger.debug("CartHomeTabFragment", "addViewsToLayout  = " + itemList.size());
        int mViewIndex = 0;
        double installedPrice = 0.0d;
        for (final CartItem b : itemList) {
            AppLogger.debug("CartHomeTabFragment", "ENTER index value = " + mViewIndex);
            View v = inflater.inflate(R.layout.cart_single_item, null);
            itemTypeNameText = (HertzVitesseMediumTextView) v
                    .findViewById(R.id.cart_item_type_name);
            itemTypeNameText.setText(b.getItemTypeName());
            itemDetailDesc1Text = (HertzGothamNarrowBookTxtView) v
                    .findViewById(R.id.cart_item_details_desc1);
            itemDetailDesc1Text.setText(b.getDesc1());
            itemDetailDesc2Text = (HertzGothamNarrowBookTxtView) v
                    .findViewById(R.id.cart_item_details_desc2);
            itemDetailDesc2Text.setText(b.getDesc2());

            favoriteCheckBox = (CheckBox) v.findViewById(R.id.fav_cat_class);
            // The favorite box appears only for logged-in users and starts checked when the stored
            // item is already a favorite.
            if (userSession != null && userSession.isLoggedIn()) {
                favoriteCheckBox.setVisibility(View.VISIBLE);
                if (b.isFavorite()) {
                    favoriteCheckBox.setChecked(true);
                } else {
                    favoriteCheckBox.setChecked(false);
                }
                // Built per row so the reply updates the item this row shows. The parsed "Status
                // Code" has to be the string "200"; a reply without "updated" but with "Status
                // Message" shows that message instead.
                final StringCallback favoriteCallback = new StringCallback() {
                    @Override
                    public void onResult(String resultVal) {
                        try {
                            if (resultVal != null) {
                                // Replies of exactly 701 or 700 are shown as the server-down and
                                // connection-retry alerts; any other text is parsed as JSON, and a
                                // parse failure is only printed.
                                if (resultVal == "701" || resultVal.equals("701")) {
                                    errorDialogHelper
                                            .showAlert(getResources().getString(R.string.error_title), getResources()
                                                            .getString(R.string.server_down),
                                                    getActivity());
                                } else if (resultVal == "700" || resultVal.equals("700")) {
                                    errorDialogHelper
                                            .showAlert(getResources().getString(R.string.error_title), getResources()
                                                            .getString(R.string.connection_retry),
                                                    getActivity());
                                } else {
                                    JSONObject obj = null;
                                    obj = new JSONObject(resultVal);
                                    if (obj.get("Status Code").equals("200")) {
                                        if (obj.has("updated")) {
                                            String updatedStatus = obj
                                                    .getString("updated");
                                            if (updatedStatus
                                                    .equalsIgnoreCase("1")) {
                                                // An "updated" value of 1 confirms the last request,
                                                // and favoriteUpdated tells which one it was.
                                                // Setting AppSession.enableFeatureD makes the next
                                                // onResume reload the items from the store.
                                                if (favoriteUpdated) {
                                                    b.setFavorite(true);
                                                    AppSession.enableFeatureD = true;
                                                    DialogHelper
                                                            .showFavoriteMessage(
                                                                    b.getDesc2(),
                                                                    getActivity(),
                                                                    true);
                                                } else {
                                                    b.setFavorite(false);
                                                    DialogHelper
                                                            .showFavoriteMessage(
                                                                    b.getDesc2(),
                                                                    getActivity(),
                                                                    false);
                                                    AppSession.enableFeatureD = true;
                                                }
                                            }

                                        } else if (obj.has("Status Message")) {
                                            errorDialogHelper
                                                    .showAlert(
                                                            getResources()
                                                                    .getString(R.string.accountdashboard_errortitle),
                                                            obj.get("Status Message")
                                                                    .toString(),
                                                            getActivity());
                                        }
                                    } else if (obj.has("Status Message")) {
                                        errorDialogHelper
                                                .showAlert(
                                                        getResources()
                                                                .getString(R.string.accountdashboard_errortitle),
                                                        obj.get("Status Message")
                                                                .toString(),
                                                        getActivity());
                                    } else {
                                        errorDialogHelper
                                                .showAlert(
                                                        getResources()
                                                                .getString(R.string.accountdashboard_errortitle),
                                                        getResources()
                                                                .getString(R.string.alert_oops),
                                                        getActivity());
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                };

                favoriteCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // By the time onClick runs the box has already toggled, so isChecked is
                        // the new state: checked sends update=1 and records favoriteUpdated true,
                        // unchecked sends update=2 and records false.
                        boolean checked = ((CheckBox) v).isChecked();
                        if (checked) {
                            favoriteUpdated = true;
                            JSONObject mParams = null;
                            String url = "https://backend.example/c/mobile/servlets/myaccservices/app.addToFavorites.json?user="
                                    + userSession.getEmail() + "&update=1&details="
                                    + b.getDesc2()+"&source=mobile&country=" + com.lansara.hercmobileapp.common.AppUrls.COUNTRY_CODE;
                            // The request is issued through this constructor call alone; the
                            // loader is not kept, and the reply reaches favoriteCallback.
                            HertzServiceLoader mFavoritesTasks = new HertzServiceLoader(
                                    mParams, url, favoriteCallback, getActivity());

                        } else {

                            favoriteUpdated = false;
                            JSONObject mParams = null;
                            String url = "https://backend.example/c/mobile/servlets/myaccservices/app.addToFavorites.json?user="
                                    + userSession.getEmail() + "&update=2&details="
                                    +  b.getDesc2()+"&source=mobile&country=" + com.lansara.hercmobileapp.common.AppUrls.COUNTRY_CODE;
                            HertzServiceLoader mFavoritesTasks = new HertzServiceLoader(
                                    mParams, url, favoriteCallback, getActivity());
                        }

                    }
                });

            } else {
                favoriteCheckBox.setVisibility(View.GONE);

            }
            // The stored quantity picks the two button images: the minus image has one state above
            // 1 and another at 1 or less, and the plus image switches to a third state at 99, the
            // cap incrementQuantity enforces.
            int quantityAdded = b.getQuantity();
            AppLogger.debug("CartHomeTabFragment", "edit text qty ->" + quantityAdded);
            quantityEdit = (HertzDINNextLTProRegularEditText) v
                    .findViewById(R.id.cart_item_quantity);
            quantityEdit.setText("" + quantityAdded);
            deleteQuantityImage = (ImageView) v.findViewById(R.id.cart_delete_image);
            if (quantityAdded > 1) {
                deleteQuantityImage
                        .setImageResource(2131231111);
            } else {
                deleteQuantityImage.setImageResource(2131231112);
            }

            addQuantityImage = (ImageView) v
                    .findViewById(R.id.cart_add_image);
            if (quantityAdded >= 99) {

                addQuantityImage.setImageResource(2131231114);

            } else {
                addQuantityImage
                        .setImageResource(2131231113);

            }

            // The plus listener is left off only when the item has zero quantity and a "0.00"
            // price together, so such a row cannot be increased.
            if (quantityAdded > 0 || !b.getItemPrice().equals("0.00")) {
                addQuantityImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        incrementQuantity(b);

                        // The total is recomputed from every item's stored estimate, not just this
                        // row, and checkout is greyed and loses its listener when it comes to
                        // zero.
                        long mTotalPriceNew = getTotalPrice();
                        estTotalRateValue.setText("$" + mTotalPriceNew);
                        if (mTotalPriceNew == 0) {

                            checkoutButton.setBackgroundColor(Color.LTGRAY);

                            checkoutButton.setOnClickListener(null);
                        }

                    }
                });
            }
            // The minus view found earlier for its image is fetched again to receive its listener;
            // decrementQuantity reads the quantity from the row's text field, not from the item.
            deleteQuantityImage = (ImageView) v.findViewById(R.id.cart_delete_image);
            deleteQuantityImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    decrementQuantity(b);

                    long mTotalPriceNew = getTotalPrice();
                    estTotalRateValue.setText("$" + mTotalPriceNew);
                    if (mTotalPriceNew == 0) {

                        checkoutButton.setBackgroundColor(Color.LTGRAY);
                        checkoutButton.setOnClickListener(null);

                    }
                }
            });
            HertzGothamNarrowBookTxtView estRentalRateText = (HertzGothamNarrowBookTxtView) v
                    .findViewById(R.id.cart_est_rental_rate);
            estRentalRateValue = (HertzVitesseMediumTextView) v
                    .findViewById(R.id.cart_est_rental_rate_value);

            // Row estimate is unit price times quantity, stored on the item so getTotalPrice can
            // sum it later; e.g. "45.50" with quantity 3 gives 136.5, shown as $137 because
            // Math.round rounds halves up. A price that cannot be parsed skips setEstTotal for
            // this item.
            try {
                installedPrice = Double.parseDouble(b.getItemPrice());
                installedPrice = installedPrice * quantityAdded;
                b.setEstTotal(installedPrice);
            } catch (Exception ee) {

            }

            // Zero quantity or a "0.00" price marks the row unavailable: the quantity shows 0 in
            // red with the error text, the plus image takes its limit state, and the stored
            // equipQty for the row is written as 1.
            if (quantityAdded == 0 || b.getItemPrice().equals("0.00")) {
                quantityEdit.setTextColor(Color.RED);

                noItemErrorText = (HertzGothamNarrowBookTxtView) v
                        .findViewById(R.id.cart_noitem_error);
                noItemErrorText.setVisibility(View.VISIBLE);

                addQuantityImage.setImageResource(2131231114);
                quantityEdit.setText("0");
                updateQuantityInDb(b.getViewId(), 1);

            } else {

                // Available rows revert to black and hide the error text with INVISIBLE rather
                // than GONE, so the row keeps its height.
                quantityEdit.setTextColor(Color.BLACK);

                noItemErrorText = (HertzGothamNarrowBookTxtView) v
                        .findViewById(R.id.cart_noitem_error);

                noItemErrorText.setVisibility(View.INVISIBLE);

            }
            // The row shows the rounded estimate, e.g. 20.49 shows as $20.
            estRentalRateValue.setText("$" + Math.round(installedPrice));

            removeFromCartText = (HertzDINNextLTProBoldTxtView) v
                    .findViewById(R.id.remove_from_cart);

            // Removal asks for confirmation first through RemoveItemClickListener, which is given
            // this fragment and the row's item.
            removeFromCartText.setOnClickListener(new RemoveItemClickListener(this, b));

            View dividerLine = v.findViewById(R.id.divider_line);

            if (mViewIndex % 2 == 0) {

                AppLogger.debug("CartHomeTabFragment", " index value = " + mViewIndex);

                itemListLayoutOne.addView(v);

            } else {

                itemListLayoutTwo.addView(v);
            }

            // Keyed by view id, so two items with the same id would leave only the later row
            // reachable through the map.
            cartViews.put(b.getViewId(), v);
            totalPrice = totalPrice + installedPrice;
            mViewIndex++;
        }

        // Checkout is enabled, yellow and wired to onClick only when the unrounded sum is
        // non-zero; a cart of unavailable items sums to 0 and leaves the button grey with no
        // listener.
        if (totalPrice == 0.00d) {
            AppLogger.debug("CartHomeTabFragment", "addviewstolayout, cart_total_rate=0.00d");

            checkoutButton.setBackgroundColor(Color.LTGRAY);
            checkoutButton.setOnClickListener(null);


        } else {
            checkoutButton.setBackgroundColor(getResources().getColor(R.color.yellow));

            checkoutButton.setOnClickListener(this);
        }
        estTotalRateValue.setText("$" + Math.round(totalPrice));
    }

    /**
     * Deletes the stored rows for the encoded user id, zeroes the session item count and strips
     * the header, points banner, checkout button and totals from the screen, then reports 1001
     * with "cartmainscreen" to the host activity's header callback. The activity must implement
     * HeaderCallbacks or the cast throws.
     */
    private void clearCart() {

        cartStore.deleteByEmail(getUserId());
        AppSession.setCartItemCount(0);
        if (itemListLayout != null) {
            itemListLayout.removeAllViews();
        }
        // removeView on a parent that does not hold the view changes nothing, so the totals are
        // removed from both layouts to cover whichever one contains them.
        scrollViewLayout.removeView(listHeaderLayout);
        homeScreenLayout.removeView(pointsText);
        homeScreenLayout.removeView(checkoutButton);
        homeScreenLayout.removeView(estTotalRateLabel);
        homeScreenLayout.removeView(estTotalRateValue);
        scrollViewLayout.removeView(estTotalRateLabel);
        scrollViewLayout.removeView(estTotalRateValue);
        ((HeaderCallbacks) getActivity()).onHeaderItemSelected(
                1001, "cartmainscreen");

    }

    /**
     * Looks up the branch nearest a zip code; the reply lands in zipCallback, so
     * initBranchCallback has to have run first. A null zip sends nothing and leaves the stored zip
     * unchanged.
     */
    private void loadNearbyBranch(String zipCode) {
        if (zipCode != null) {
            this.zipCode = zipCode;
            // Whitespace is stripped before formatting, e.g. "A1B 2C3" becomes "A1B2C3".
            String zipValue = zipCode.replaceAll("\\s+", "");
            JSONObject mBranchParam = new JSONObject();
            try {
                mBranchParam.put("DeviceType", "android");
                String zipToSend = errorDialogHelper.formatZipCode(zipValue);
                mBranchParam.put("Zipcode", zipToSend);
                // Only logged-in ESP users send their pickup location as the Account value.
                if(userSession.isLoggedIn() && userSession.isEspUser()) {
                    mBranchParam.put("Account", userSession.getPickupLocation());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String url = "https://backend.example/c/aem/servlets/services/app.getNearByBranchNew.json?";
            // The request goes out through the constructor; the loader object is not kept.
            HertzServiceLoader mBranchServiceTask = new HertzServiceLoader(
                    mBranchParam, url, zipCallback, getActivity());
        }
    }



    /**
     * Fetches the reservation interval; on a "200" reply it stores the new day count and reruns
     * updateUiFromDb(true) so stored dates earlier than the new minimum are moved forward. Null,
     * empty, non-JSON or non-200 replies leave the current value.
     */
    private void requestReservationInterval() {
        intervalCallback = new StringCallback() {
            @Override
            public void onResult(String resultVal) {
                try {
                    if (resultVal != null && !resultVal.equals("")) {
                    // Text without "Status Code", such as the bare 700 and 701 codes, is skipped
                    // before parsing.
                    if (resultVal.contains("Status Code")) {
                        JSONObject serviceJson = new JSONObject(resultVal);
                        if (serviceJson.getString("Status Code").equals(
                                "200")) {
                            reservationInterval = serviceJson.getString("ReservationInterval");
                            AppLogger.
                                    debug("CartHomeTabFragment", " getReservationIntervalService result = " + reservationInterval);
                            updateUiFromDb(true);
                        }
                    }

                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        AppLogger.debug("CartHomeTabFragment", "ENTER getReservationIntervalService ");
        JSONObject branchParm = null;
        String url = "https://backend.example/c/web/servlets/services/app.getReservationInterval.json";
        HertzServiceLoader mReservationService = new HertzServiceLoader(branchParm, url, intervalCallback, getActivity());

    }

    /**
     * Sums the estimates stored on each item instead of re-parsing prices, rounds once at the end,
     * and keeps the result both in totalPrice and as the LocationStore timestamp; e.g. 136.5 +
     * 20.25 = 156.75 rounds to 157. Package-visible so ConfirmRemoveListener can call it after a
     * removal.
     */
    final long getTotalPrice() {
        double totalPriceNew = 0.00;
        for (CartItem obj : itemList) {
            totalPriceNew += obj.getEstTotal();
        }

        totalPrice = Math.round(totalPriceNew);
        locationStore.setTimestamp(totalPrice);
        return totalPrice;

    }

    /**
     * Fetches the user's accounts and, on success, rebuilds two session maps: account number to
     * name and account number to the user's country. It then looks up the branch for the selected
     * zip and refreshes the account labels. A "200" reply whose "Status Message" lacks "Success"
     * shows that message and stops; a reply without "Status Code" shows the server-down alert.
     */
    private void fetchAccountInfo() {
        StringCallback switchServiceCallback = new StringCallback() {
            @Override
            public void onResult(String resultVal) {
                if (resultVal != null) {

                    JSONObject serviceJson = null;
                    try {

                        if (resultVal == "701" || resultVal.equals("701")) {
                            errorDialogHelper
                                    .showAlert(getResources().getString(R.string.error_title), getResources()
                                                    .getString(R.string.server_down),
                                            getActivity());
                        } else if (resultVal == "700" || resultVal.equals("700")) {
                            errorDialogHelper
                                    .showAlert(getResources().getString(R.string.error_title), getResources()
                                                    .getString(R.string.connection_retry),
                                            getActivity());
                        } else {

                            if (resultVal.contains("Status Code")) {
                                serviceJson = new JSONObject(resultVal);
                                if (serviceJson.getString("Status Code").equals(
                                        "200")) {
                                    if (serviceJson.has("Status Message")
                                            && !serviceJson.getString(
                                            "Status Message").contains(
                                            "Success")) {
                                        errorDialogHelper
                                                .showAlert(
                                                        getResources()
                                                                .getString(R.string.serverissue_title),
                                                        serviceJson.getString("Status Message"),
                                                        getActivity());
                                    } else {
                                        // getJSONArray throws when "Data" is missing, which lands
                                        // in the catch and shows no alert.
                                        JSONArray jsonArray = serviceJson
                                                .getJSONArray("Data");
                                        if (jsonArray != null
                                                && jsonArray.length() > 0) {

                                            // LinkedHashMap keeps the order of the Data array; a
                                            // repeated account number overwrites the earlier name
                                            // but keeps its original position.
                                            LinkedHashMap<String, String> mPageParams = new LinkedHashMap<String, String>();
                                            LinkedHashMap<String, String> mUserParam = new LinkedHashMap<String, String>();
                                            for (int i = 0; i < jsonArray
                                                    .length(); i++) {

                                                JSONObject accountInfo = jsonArray.getJSONObject(i);

                                                String name = accountInfo.getString("AccountName");
                                                String number = accountInfo.getString("AccountNumber");

                                                mPageParams.put(number, name);
                                                mUserParam.put(number, userSession.getCountry());
                                            }

                                            userSession.setPageParams(mPageParams);
                                            userSession.setUserParams(mUserParam);

                                        }

                                        // Runs even when Data is empty, so the branch and labels
                                        // refresh whenever the reply carries no error message.
                                        loadNearbyBranch(userSession.getSelectedZipCode());

                                        updateAccountLabels();

                                    }
                                } else if (serviceJson.has("Status Message")) {
                                    errorDialogHelper.showAlert(
                                            getResources().getString(R.string
                                                    .serverissue_title),
                                            serviceJson.getString("Status Message"),
                                            getActivity());
                                } else {
                                    errorDialogHelper
                                            .showAlert(
                                                    getResources()
                                                            .getString(R.string.serverissue_title),
                                                    getResources()
                                                            .getString(R.string.alert_oops),
                                                    getActivity());
                                }

                            } else {
                                errorDialogHelper
                                        .showAlert(
                                                getResources()
                                                        .getString(R.string.serverissue_title),
                                                getResources()
                                                        .getString(R.string.server_down),
                                                getActivity());
                            }
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                } else {
                    AppLogger.debug("Switch Account Response", "no response");
                }
            }
        };
        String url = "https://backend.example/c/mobile/servlets/myaccservices/app.getUserAccountInfo.json?";
        JSONObject mParams = null;
        HertzServiceLoader userAccountServiceTask = new HertzServiceLoader(
                mParams,
                url,
                switchServiceCallback,
                getActivity());
    }

    /**
     * Accepts an end date only when it is after the start and not the same day; otherwise an alert
     * is shown and nothing changes. An accepted date is written into endCalendar, pushed to the
     * tiles and items, and followed by a rate request that rebuilds the rows.
     */
    private void initEndDateListener() {
        endDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // A fresh calendar keeps the current time of day, so the picked date carries the
                // present clock time into the comparison.
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(Calendar.YEAR, year);
                selectedCalendar.set(Calendar.MONTH, monthOfYear);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                Date selectedDate = selectedCalendar.getTime();
                AppLogger.debug("DATEEE", "curDate," +
                        "mSelectedStartDate=" + selectedStartDate + "selectedEndDate="
                        + selectedDate);

                // The same-day test compares day of month (getDate) and weekday (getDay) of both
                // dates, not their full timestamps.
                if (selectedDate.before(selectedStartDate)
                        || ((selectedDate.getDate() == selectedStartDate
                        .getDate())
                        && (selectedDate.getDay() == selectedStartDate
                        .getDay()))) {
                    errorDialogHelper
                            .showAlert("",
                                    getResources().getString(R.string.todate_fromdate),
                                    getActivity());
                } else {

                    // Only year, month and day change, so endCalendar keeps its previous time of
                    // day; setEndDate then copies its millis onto the items.
                    endCalendar.set(Calendar.YEAR, year);
                    endCalendar.set(Calendar.MONTH, monthOfYear);
                    endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    selectedEndDate = endCalendar.getTime();
                    setEndDate(selectedEndDate);
                    fetchRentalRates(true);
                }
            }
        };
    }

    private void initStartDateListener() {
        startDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(Calendar.YEAR, year);
                selectedCalendar.set(Calendar.MONTH, monthOfYear);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date selectedDate = selectedCalendar.getTime();
                Calendar selectedDateModified = Calendar.getInstance();
                // The minimum is the start of the day two days from now, not the picked date,
                // so a pick on an earlier day is rejected.
                selectedDateModified.add(Calendar.DAY_OF_YEAR, 2);
                selectedDateModified.set(Calendar.HOUR_OF_DAY, 0);
                selectedDateModified.set(Calendar.MINUTE, 0);
                selectedDateModified.set(Calendar.SECOND, 0);
                selectedDateModified.set(Calendar.MILLISECOND, 0);
                Date newDate = selectedDateModified.getTime();

                AppLogger.debug("DATEESTART  normal111", "mSelectedStartDate="
                        + selectedStartDate + "selectedDate="
                        + selectedDate);
                // The picked date carries the current clock time, so picking exactly two days
                // ahead passes and picking tomorrow fails. This check uses a fixed two days, while
                // the picker's minimum uses reservationInterval.
                if (newDate.after(selectedDate)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            getActivity());
                    dialog.setMessage(R.string.fromdate_currentdate);
                    dialog.setPositiveButton(R.string.okay,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {

                    // A start after the current end is rejected too; with no end selected yet this
                    // check is skipped.
                    if (selectedEndDate != null && selectedDate.after(selectedEndDate)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                getActivity());
                        dialog.setMessage(R.string.fromdate_enddate);
                        dialog.setPositiveButton(R.string.okay,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {

                        // As with the end picker, only the date fields change, and setStartDate
                        // must follow because it copies startCalendar's millis onto the items.
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        selectedStartDate = startCalendar.getTime();
                        setStartDate(selectedStartDate);
                        fetchRentalRates(true);
                    }
                }
            }
        };
    }

    /**
     * Starts one RequestBatch for the items and applies the replies, keyed by view id, once all
     * have arrived. A null reply shows the rates error and cancels the batch, but only while the
     * loading dialog is still up, so a late null after dismissal is ignored. A reply map whose
     * size differs from the item count just dismisses the dialog. repopulateViews decides whether
     * rows are rebuilt; the dates are saved to the table either way.
     */
    private void fetchRentalRates(final boolean repopulateViews) {
        rentalRatesCallback = new ResultCallback() {

            @Override

            public void onResult(HashMap<String, String> responses) {
                if (responses == null) {
                    if (!progressDialog.isShowing()) {
                        return;
                    }
                    errorDialogHelper
                            .showAlert("",
                                    getResources().getString(R.string.rateserror_message),
                                    getActivity());
                    rentalRatesTask.cancelAllRequests();
                    progressDialog.dismiss();

                } else if (responses.size() != itemList.size()) {

                    if (progressDialog == null
                            || !progressDialog.isShowing()) {
                        return;
                    } else {
                        progressDialog.dismiss();
                    }
                } else {


                    try {
                        for (CartItem b : itemList) {
                            // Items are matched to replies by view id; a reply for an id no longer
                            // in itemList is ignored.
                            for (Map.Entry<String, String> entry : responses.entrySet()) {

                                if (b.getViewId().equals(entry.getKey())) {
                                    String ratesString = responses.get(b.getViewId());
                                    JSONObject ratesJson = null;
                                    if (ratesString != null) {
                                        ratesJson = new JSONObject(ratesString);
                                        // Only replies with isSuccess "True" in any case and a
                                        // rentalAmt change an item; failed replies leave its
                                        // amount and quantity as they were.
                                        if (ratesJson.has("isSuccess")
                                                && ratesJson
                                                .getString("isSuccess")
                                                .equalsIgnoreCase("True")) {
                                            if (ratesJson.has("rentalAmt")) {
                                                AppLogger.debug("CartHomeTabFragment", " rentalAmt enter");
                                                // An amount of "0.00" sets the quantity to 0 as
                                                // well, which populateCartItems then shows as an
                                                // unavailable row.
                                                if (!ratesJson.getString("rentalAmt").equals("0.00")) {
                                                    b.setRentalAmount(ratesJson.getString("rentalAmt"));
                                                    AppLogger.debug("CartHomeTabFragment", " rentalAmt update");
                                                } else {

                                                    b.setRentalAmount("0.00");
                                                    b.setQuantity(0);

                                                }

                                            }
                                        }

                                    }

                                }
                            }
                        }

                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (repopulateViews) {
                            populateCartItems();

                        }

                        saveCartDates();

                    } catch (JSONException e) {
                        // A malformed reply still rebuilds the rows from whatever items were
                        // updated before the parse failed.
                        populateCartItems();

                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();

                    }

                    // Clearing the shared map keeps replies from this batch out of the next one.
                    rentalRates.clear();
                    if (progressDialog != null
                            && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                }

            }
        };
        // An empty cart sends nothing and shows no dialog; a dialog that is still showing is
        // reused instead of stacking a second one.
        if (itemList.size() > 0) {
            if (progressDialog == null
                    || (progressDialog != null && !progressDialog
                    .isShowing())) {
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.show();
            }
            AppLogger.debug("CartHomeTabFragment", "started makeRentalManServiceCall**************"
                    + "  itemList.ITEM= " + itemList.get(0).getItemName());
            // Each call replaces the field with a new batch; an earlier batch is cancelled only in
            // onResume or on a null reply.
            rentalRatesTask = new RequestBatch(rentalRates, rentalRatesCallback, "RENTAL_RATES");
            rentalRatesTask.startRequests(itemList, getActivity());
        }

    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL leaves placing the call to the user,
     * so no call permission is used. A null number does nothing, and a failure to start the dialer
     * is shown as a toast with the exception message.
     */
    @SuppressLint("MissingPermission")
    private void dialPhone(String phoneNumber) {
        if (phoneNumber == null){
            return;
        }
        try {
            AppLogger.warn("Within", "OnClick>>>>");
            Intent intent = new Intent(Intent.ACTION_DIAL);

            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(
                    getActivity(),
                    "Error in your phone call" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Key under which cart rows are stored and queried: the account id for logged-in users or
     * "GUEST" otherwise, passed through encodeUserId. Guest and account carts therefore stay
     * separate in the table.
     */
    private String getUserId() {
        String encodedEmailID = null;
        if (userSession.isLoggedIn()) {
           encodedEmailID = userSession.getAccountId();
        } else {
            encodedEmailID = "GUEST";
        }
        encodedEmailID = errorDialogHelper.encodeUserId(encodedEmailID);
        return encodedEmailID;
    }

    /**
     * Deletes the rows whose equipmentnameindex equals the view id, with the id bound as a query
     * argument; the transaction is committed unconditionally.
     */
    private void deleteCartRow(String viewID) {
        database.beginTransaction();
        String sqlIndex = "equipmentnameindex = ?";

        database.delete(
                "HertzCartTable", sqlIndex,
                new String[]{viewID});

        database.setTransactionSuccessful();
        database.endTransaction();
    }


    /**
     * Handle callback for branch information response
     */
    private void initBranchCallback() {
        // Handles the nearest-branch reply. A "200" whose "Status Message" lacks "Success" shows
        // the typed zip and the generic branch label and requests no rates; otherwise the first
        // record becomes branchInfo and updateBranchViews(zip, true) stamps it on the items and
        // refetches rates. Non-200 replies and replies without "Status Code" change nothing.
        zipCallback = new StringCallback() {

            @Override
            public void onResult(String resultVal) {

                if (resultVal != null) {

                    JSONObject serviceJson = null;
                    try {

                        if (resultVal == "701" || resultVal.equals("701")) {
                            errorDialogHelper
                                    .showAlert(getResources().getString(R.string.error_title), getResources()
                                                    .getString(R.string.server_down),
                                            getActivity());
                        } else if (resultVal == "700" || resultVal.equals("700")) {
                            errorDialogHelper
                                    .showAlert(getResources().getString(R.string.error_title), getResources()
                                                    .getString(R.string.connection_retry),
                                            getActivity());
                        } else {
                            if (resultVal.contains("Status Code")) {
                                JSONObject mBranchObj = new JSONObject(
                                        resultVal);
                                if (mBranchObj.getString("Status Code").equals(
                                        "200")) {
                                    if (mBranchObj.has("Status Message")
                                            && !mBranchObj.getString(
                                            "Status Message").contains(
                                            "Success")) {
                                        if (zipCodeText != null) {
                                            zipCodeText.setText(zipCode);
                                        }
                                        if (branchDetailText != null) {
                                            branchDetailText.setText(getResources()
                                                            .getString(R.string.item_detail_your_branch));

                                        }
                                    } else {

                                        parseBranchInfo(mBranchObj);
                                        updateBranchViews(zipCode, true);
                                        AppLogger.debug("CartHomeTabFragment", "start makeRentalManServiceCall from ZIPCODE  "
                                                + "branch ");
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    /**
     * Makes the account header visible and shows the selected account's number and name. The
     * pickup location is kept when it is one of the known accounts; otherwise the first entry of
     * the user params becomes the pickup location and its value the country.
     */
    private void updateAccountLabels() {
        cartHeaderLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> mPageParams = userSession.getPageParams();
        String selectedAccountNumber = null;
        String selectedAccountName = null;
        if (userSession.
                getPickupLocation() != null &&
                mPageParams.containsKey(userSession.
                        getPickupLocation())) {

            selectedAccountNumber = userSession.getPickupLocation();
        }  else if (userSession.getUserParams() != null && userSession.getUserParams().size() > 0) {
            // fall back to the first account
            userSession.setPickupLocation(userSession.getFirstKey());
            userSession.setCountry(userSession.getFirstValue());
            selectedAccountNumber = userSession.getFirstKey();
        }
        accountNumberText.setText("Account " + selectedAccountNumber);

        if (mPageParams != null) {
            selectedAccountName = mPageParams.get(selectedAccountNumber);
        }
        // The name is looked up by the chosen number in the page params that fetchAccountInfo
        // fills.
        accountNameText.setText(selectedAccountName);

    }

    /**
     * Re-adds the remaining rows from cartViews after a removal so the two columns reflow, e.g.
     * removing the first of A, B, C puts B in column one and C in column two. The total it writes
     * is replaced straight after by ConfirmRemoveListener with the value from getTotalPrice.
     */
    private void refreshTotalAfterRemove() {
        AppLogger.debug("CartHomeTabFragment", " ENter updateCartLayoutAfterRemove +itemList.size()  ="
                + itemList.size());
        itemListLayoutOne.removeAllViews();
        itemListLayoutTwo.removeAllViews();

        double totalPrice = 0.00;
        AppLogger.debug("CartHomeTabFragment",
                "addViewsToLayout  = " + itemList.size());
        int mViewIndex = 0;
        double installedPrice = 0.0d;
        for (final CartItem b : itemList) {
            AppLogger.debug("CartHomeTabFragment", "ENTER index value = " + mViewIndex);
            // Rows are reused from the map rather than inflated, so their quantity text and
            // listeners survive.
            View v = (View) cartViews.get(b.getViewId());
            try {
                installedPrice = Double
                        .parseDouble(b.getItemPrice());
                installedPrice = installedPrice
                        * 0;
            } catch (Exception ee) {

            }
            if (mViewIndex % 2 == 0) {

                AppLogger.debug("CartHomeTabFragment", " index value = " + mViewIndex);

                itemListLayoutOne.addView(v);

            } else {

                itemListLayoutTwo.addView(v);
            }

            totalPrice = totalPrice + installedPrice;
            mViewIndex++;
        }

        estTotalRateValue.setText("$" + Math.round(totalPrice));
    }

    /**
     * Writes the current start and end millis and each item's price into that item's row, so every
     * row gets the same dates; escaped view ids are spliced into the where clause. An exception is
     * logged and the transaction is still marked successful in finally, so updates made before the
     * failure are committed.
     */
    private void saveCartDates() {
        database.beginTransaction();
        AppLogger.debug("CartHomeTabFragment", "updateDBDateandPriceValue  start() pricee=");
        try {
            for (CartItem b : itemList) {
                String viewID = escapeQuotes(b.getViewId());
                AppLogger.debug("CartHomeTabFragment", "updateDBDateandPriceValue  start() pricee valu="
                        + b.getItemPrice());
                ContentValues values = new ContentValues();
                values.put("startDate", startCalendar.getTimeInMillis());
                values.put("endDate", endCalendar.getTimeInMillis());
                values.put("itemprice", b.getItemPrice());
                String sqlIndex = "equipmentnameindex = '" + viewID + "'";
                database.update("HertzCartTable", values, sqlIndex, null);
            }

        } catch (Exception e) {
            AppLogger.error("CartHomeTabFragment", "Exception in updateDBDateVlaue =" + e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Checks for any row belonging to the user, then updates the quantity of the row for viewID.
     * The transaction is begun and ended unconditionally, whether or not rows exist.
     */
    private void updateQuantityInDb(String viewID, int quantity) {
        database.beginTransaction();
        viewID = escapeQuotes(viewID);
        String[] userIdParams = new String[1];
        userIdParams[0] = getUserId();
        // The query only checks that the user has at least one row; the update itself is keyed by
        // view id alone.
        Cursor cursor = database.query("HertzCartTable",
                new String[]{"equipQty"},
                "loggedinusermailid=?", userIdParams,
                null, null, null);
        AppLogger.debug("CartHomeTabFragment", "updateDBValue cursor Count  ==" + cursor.getCount());
        // With no rows for the user the update is skipped, and the transaction still ends as
        // successful with nothing written.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                AppLogger.debug("CartHomeTabFragment", " updateDBValue FINAL cursor1 count = ");
                ContentValues values = new ContentValues();
                values.put("equipQty", quantity);
                String sqlIndex = "equipmentnameindex" +
                        " = '" + viewID + "'";
                database.update("HertzCartTable", values, sqlIndex, null);
            } catch (Exception e) {
                AppLogger.debug("CartHomeTabFragment", " crash in update = " + e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // Needed because the finally above runs only when rows were found.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Creates endCalendar and copies the first item's stored start and end into the two calendars,
     * then stamps the formatted dates on every item. An empty cart leaves both calendars at the
     * current moment.
     */
    private void loadCartDates() {

        endCalendar = Calendar.getInstance();
        CartItem b;
        if (itemList != null && itemList.size() > 0) {
            b = itemList.get(0);
            Long startDate = b.getStartDateMillis();
            Long endDate = b.getEndDateMillis();
            startCalendar.setTimeInMillis(startDate);

            endCalendar.setTimeInMillis(endDate);

            // apply the formatted dates to every cart item
            formatItemDates();

        }

    }

    /**
     * Formats both calendars once and gives every item the same start and end text.
     */
    private void formatItemDates()  {

        String formattedStart = apiDateFormat.format(startCalendar.getTime());
        String formattedEnd = apiDateFormat.format(endCalendar.getTime());


        for (final CartItem item : itemList) {
                item.setStartDateText(formattedStart);
                item.setEndDateText(formattedEnd);
        }

    }

    /**
     * Marks each item with the ESP flag as the text "true" or "false"; only ESP users also get the
     * pickup location as the item's account number.
     */
    private void applyUserToItems()  {
        for (final CartItem item : itemList) {
            item.setEspUserFlag(userSession.isEspUser() + "");
            if(userSession.isEspUser()) {
                item.setAccountNumber(userSession.getPickupLocation());
            }
        }
    }

    /**
     * Updates the start tiles and items, then records the date in LocationStore as its updatedAt
     * value, which onResume logs.
     */
    private void setStartDate(Date date) {
        updateFromDateViews(date, apiDateFormat.format(date), true);
        locationStore.setUpdatedAt(date);
    }

    /**
     * Items receive startCalendar's millis, not the date argument, so callers must update
     * startCalendar before passing shouldCommitDb true; false only repaints the tiles.
     */
    private void updateFromDateViews(Date date, String apiDateResult, boolean shouldCommitDb) {
        String day = dayFormat.format(date);
        String weekday = weekdayFormat.format(date);
        String month = monthFormat.format(date);
        fromDateText.setText(day);
        fromDateDayText.setText(weekday);
        fromDateMonthText.setText(month);

        if (shouldCommitDb) {
            AppLogger.debug("CartHomeTabFragment", "before updating db date =" + startCalendar.getTime());
            for (CartItem b : itemList) {
                b.setStartDateMillis(startCalendar.getTimeInMillis());
                b.setStartDateText(apiDateResult);
            }
        }
    }

    /**
     * Stamps a branch on the screen and every item. With callCreateTable true the values come from
     * the freshly parsed branchInfo; with false they come from userSession.getBillingZip,
     * getDeviceId and getPromoCode. A branch code leads to saving the location and refetching
     * rates, while a null code resets every item to quantity 0 and amount "0.00" and rebuilds the
     * rows. Nothing happens when the session has no selected zip.
     */
    private void updateBranchViews(String zipcode, boolean callCreateTable) {

        String locCode = null;
        String branchName = null;
        String address = null;
        if(userSession.getSelectedZipCode() != null) {
            this.zipCode = zipcode;
            if (callCreateTable) {

                String address2 = branchInfo.getAddressLine2();
                // A second address line is joined to the branch name with "|", which
                // updateUiFromDb turns back into a line break, e.g. "North" and "Unit 4" become
                // "North|Unit 4".
                if (address2.isEmpty()) {
                    address2 = "";
                } else {
                    address2 = "|" + address2;
                }

                locCode = branchInfo.getBranchCode();
                // The address reads city, state and zip as "City, ST-ZIP".
                address = branchInfo.getCity() + ", "
                        + branchInfo.getState() +
                        "-" + branchInfo.getZipCode();

                branchName = branchInfo.getBranchName() + address2;

            } else {
                locCode = userSession.getBillingZip();
                address = userSession.getDeviceId();
                branchName = userSession.getPromoCode();
                if (locCode != null) {
                    // In this branch the zip text is refreshed only when the session holds a
                    // branch code.
                    zipCodeText.setText(zipCode);
                }
            }
            if (locCode != null) {

                branchDetailText
                        .setText(getResources().getString(R.string.item_detail_your_branch_prefix) +
                                " \n"
                                + branchName
                                + "\n" + address);

                String updatedStart = apiDateFormat.format(startCalendar.getTime());
                String updatedEnd = apiDateFormat.format(endCalendar.getTime());
                for (final CartItem item : itemList) {
                        item.setStartDateText(updatedStart);
                        item.setEndDateText(updatedEnd);
                        // The item's location code drops the first character of the branch code,
                        // e.g. "X123" becomes "123"; the store receives both forms.
                        item.setLocationCode(locCode.substring(1));
                        item.setZipCode(zipcode);
                        item.setAddress(address);
                        item.setBranchName(branchName);
                        item.setEspUserFlag(userSession.isEspUser() + "");
                        if(userSession.isEspUser()) {
                            item.setAccountNumber(userSession.getPickupLocation());
                        }
                }
                AppLogger.debug("CartHomeTabFragment", "updateLocationViews =" + locCode);
                cartStore.updateLocation(zipcode, address, locCode, locCode.substring(1), branchName);
                // A new branch can change every item's amount, so rates are refetched and the
                // reply rebuilds the rows.
                fetchRentalRates(true);

            } else {
                //reset everything to zero as there is no available branch

                zipCodeText.setText(zipcode);
                branchDetailText.setText(getResources().getString(R.string.item_detail_your_branch));
                // The store keeps the zip and address but gets null for the branch code, location
                // code and name.
                cartStore.updateLocation(zipcode, address, null, null, null);
                for (final CartItem item : itemList) {
                        item.setLocationCode("");
                        item.setZipCode(zipcode);
                        item.setAddress("NA");
                        item.setRentalAmount("0.00");
                        item.setQuantity(0);
                }
                populateCartItems();
            }

        }
    }

    /**
     * Reads the points balance from userSession.getLanguage, parses it as a double and scales
     * pointsEarned by tier: 20000 or more gives 200 × 2.5 = 500, 10000 or more gives 400, 5000 or
     * more gives 300, and less keeps 200. The field is scaled in place, so a second call would
     * compound; onCreate calls it once. A non-numeric balance throws NumberFormatException.
     */
    private void updateEarnedPoints()  {
        String balance = userSession.getLanguage();
        AppLogger.debug("CartHomeTabFragment", "EARN pts  1111= " + balance);
        double balanceNew = Double.parseDouble(balance);
        if (balanceNew >= 20000) {
            pointsEarned = pointsEarned * 2.5;
        } else if (balanceNew >= 10000) {
            pointsEarned = pointsEarned * 2;
        } else if (balanceNew >= 5000) {
            pointsEarned = pointsEarned * 1.5;
        }
    }



    /**
     * Mirror of setStartDate for the end, recorded as LocationStore's fetchedAt value.
     */
    private void setEndDate(Date date) {
        updateToDateViews(date, apiDateFormat.format(date), true);
        locationStore.setFetchedAt(date);
    }

    /**
     * As in updateFromDateViews, items take endCalendar's millis rather than the argument, so
     * endCalendar must already hold the new end.
     */
    private void updateToDateViews(Date date, String apiDateResult, boolean shouldCommitDb) {
        String day = dayFormat.format(date);
        String weekday = weekdayFormat.format(date);
        String month = monthFormat.format(date);
        toDateText.setText(day);
        toDateDayText.setText(weekday);
        toDateMonthText.setText(month);
        if (shouldCommitDb) {
            for (CartItem b : itemList) {
                b.setEndDateMillis(endCalendar.getTimeInMillis());
                b.setEndDateText(apiDateResult);
            }
        }
    }

    /**
     * Restores the date and branch views from the stored cart values.
     */

    private void updateUiFromDb(boolean runChecks) {
        // The earliest allowed start is now plus reservationInterval days at the current time of
        // day; with 2 it is this moment two days ahead. It becomes selectedStartDate, which
        // validateDateFields compares the stored start against.
        endCalendar = Calendar.getInstance();
        Calendar mCurrentDate = Calendar.getInstance();

        mCurrentDate.add(Calendar.DAY_OF_YEAR, Integer.parseInt(reservationInterval));
        selectedStartDate = mCurrentDate.getTime();
        CartItem b;

        if (itemList != null && itemList.size() > 0) {
            b = itemList.get(0);
            Long startDate = b.getStartDateMillis();
            Long endDate = b.getEndDateMillis();
            zipCode = userSession.getSelectedZipCode();
            zipCodeText.setText(zipCode);
            String location = b.getBranchDescription();
            // "|" separators in the stored description become line breaks, matching the join made
            // in updateBranchViews.
            if (location != null
                    && !b.getBranchDescription().equals("")) {
                location = location.replace('|', '\n');
            }


            branchDetailText
                    .setText(getResources().getString(R.string.item_detail_your_branch_prefix) + "\n"
                            + location
                            + "\n" + b.getAddressLine());

            startCalendar.setTimeInMillis(startDate);
            endCalendar.setTimeInMillis(endDate);
            dbStartDate = startCalendar.getTime();
            dbEndDate = endCalendar.getTime();
            AppLogger.debug("CartHomeTabFragment", "updateUIViewsWithDBValues,dbStartdate = "
                    + dbStartDate);
            AppLogger.debug("CartHomeTabFragment", "updateUIViewsWithDBValues,dbEnddate = "
                    + dbEndDate);
            selectedEndDate = endCalendar.getTime();
            // runChecks false only repaints the tiles; true may move stored dates that fall before
            // the minimum and write them back.
            if (runChecks) {
                if (validateDateFields(mCurrentDate)) {

                    // The span is computed in days with integer division. The cast to int happens
                    // after the division, so the millisecond difference stays a long.
                    int diff = (int) ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));

                    // The end is rebuilt as the normalized start plus the same whole-day span,
                    // e.g. a stored span of 3 days stays 3 days after the start is normalized.
                    dateHelper.normalizeDate(startCalendar);

                    endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    endCalendar.add(Calendar.DAY_OF_YEAR, diff);
                    dateHelper.normalizeDate(endCalendar);
                    try {
                        database.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("startDate",
                                startCalendar.getTimeInMillis());
                        values.put("endDate",
                                endCalendar.getTimeInMillis());

                        // A null where clause updates every row in the table, not only this user's
                        // rows.
                        database.update("HertzCartTable", values, null, null);
                        database.setTransactionSuccessful();
                        database.endTransaction();

                        setStartDate(startCalendar.getTime());
                        setEndDate(endCalendar.getTime());
                    } catch (Exception e) {
                        AppLogger.debug("Exception in Condiion of greyout weekends>>", e.getMessage());
                    }
                } else {

                    setStartDate(startCalendar.getTime());
                    setEndDate(endCalendar.getTime());
                }
            } else {
                updateFromDateViews(startCalendar.getTime(), apiDateFormat.format(startCalendar.getTime()), false);
                updateToDateViews(endCalendar.getTime(), apiDateFormat.format(endCalendar.getTime()), false);
            }

        }

    }

    /**
     * Checks the stored start against the earliest allowed start. Equal returns false and changes
     * nothing; earlier moves the start to the minimum and the end by the same whole-day span and
     * writes both to every row; later keeps the stored dates. Returns true whenever a stored start
     * exists and differs, and false when there is none.
     */
    private boolean validateDateFields(Calendar mCurrentDate) {
        boolean commitDB = false;
        AppLogger.debug("CartHomeTabFragment", "validateDateFields  start() dbStartdate==" + dbStartDate);
        AppLogger.debug("CartHomeTabFragment", "validateDateFields  start() mSelectedStartDate==" + selectedStartDate);
        if (dbStartDate != null) {
            if (dbStartDate.equals(selectedStartDate)) {
                AppLogger.debug("CartHomeTabFragment", "validateDateFields  dbStartdate.equals(mSelectedStartDate)()");
                return false;
            } else if (dbStartDate.before(selectedStartDate)) {

                database.beginTransaction();
                // Whole days by integer division, e.g. a stored span of 3 days 20 hours gives 3,
                // so the moved end drops the partial day.
                int diffindays = (int) ((dbEndDate.getTime() - dbStartDate.getTime()) / (1000 * 60 * 60 * 24));
                AppLogger.debug("CartHomeTabFragment", "validateDateFields  3333333333)   diffDays=" + diffindays);
                startCalendar.setTime(selectedStartDate);
                endCalendar.setTime(selectedStartDate);
                endCalendar.add(Calendar.DAY_OF_YEAR, diffindays);
                selectedEndDate = endCalendar.getTime();
                ContentValues values = new ContentValues();
                // mCurrentDate and selectedStartDate hold the same instant, so the stored start
                // matches startCalendar.
                values.put("startDate",
                        mCurrentDate.getTimeInMillis());
                values.put("endDate",
                        endCalendar.getTimeInMillis());

                database.update("HertzCartTable", values, null, null);
                database.setTransactionSuccessful();
                database.endTransaction();

                setStartDate(selectedStartDate);
                setEndDate(selectedEndDate);

            } else {
                AppLogger.debug("CartHomeTabFragment", "validateDateFields  2222222222)");
                selectedStartDate = dbStartDate;
                setStartDate(selectedStartDate);
                setEndDate(dbEndDate);
            }
            commitDB = true;
        }


        return commitDB;
    }

    /**
     * Renders the scroll layout onto a single PDF page and saves it as "cart" plus the encoded
     * user id plus ".pdf" in the app's own external downloads folder. Returns false when storage
     * permission is missing, in which case a request has been sent and the export has to be
     * started again, or when writing fails.
     */
    public boolean exportCartPdf() {
        if (!checkStoragePermission()) {
            return false;
        }
        PdfDocument document = new PdfDocument();
        View viewToRender = null;
        if (itemListLayout != null) {
            viewToRender = scrollViewLayout;
        }
        // The page is the view's size plus 40 px in width and 30 px in height, so a taller cart
        // gives a taller single page rather than more pages.
        int pageWidth = viewToRender.getWidth() + 40;
        int pageHeight = viewToRender.getHeight() + 30;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();

        PdfDocument.Page page = document.startPage(pageInfo);
        // draw paints the view at its laid-out size; before layout its width and height are 0.
        viewToRender.draw(page.getCanvas());
        document.finishPage(page);

        //Code to get the downloads directory
        String clicky = "cart";
        // getExternalFilesDir points inside the app's own storage area, which is removed with the
        // app.
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdir();
        }

        String userId = getUserId();
        String pdfName = clicky + userId + ".pdf";
        AppLogger.debug("CartHomeTabFragment", "pdfName = " + pdfName);
        File file = new File(dir, pdfName);
        try {
            // createNewFile returns false for an existing file and FileOutputStream then
            // overwrites it, so exporting again replaces the earlier PDF.
            file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);
            document.writeTo(fOut);
            document.close();
            fOut.close();
        } catch (IOException ioe) {
            AppLogger.debug("CartHomeTabFragment", "IO error = " + ioe.getMessage());
            return false;
        }
        return true;
    }
    // Checks the storage permission and requests it when missing

    public boolean checkStoragePermission() {
        // Runtime permission checks apply from API 23; earlier versions grant storage access at
        // install. When missing, the request uses code 3, which onRequestPermissionsResult
        // handles, and false is returned so the caller stops.
        if (Build.VERSION.SDK_INT >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.
                    WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {
                AppLogger.warn("TAG", "Permission is revoked");
                this.requestPermissions(new String[]{Manifest.permission.
                        WRITE_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else {
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }
    }


    /**
     * Raises the matching row's quantity by one, up to 99, reading the current value from the
     * row's text field rather than from the item. The new value goes to the item, the text field
     * and the table, and the row estimate is redone unless the price is "0.00"; e.g. 98 becomes 99
     * and the plus image takes its limit state, while 99 stays 99. The loop checks every item, so
     * any item sharing the view id is changed too.
     */
    public void incrementQuantity(Object modelobj) {
        for (final CartItem b : itemList) {
            if (((CartItem) modelobj).getViewId().equals(b.getViewId())) {
                View modelIdView = (View) cartViews.get(b.getViewId());
                EditText quantityform = (EditText) modelIdView
                        .findViewById(R.id.cart_item_quantity);
                String qtyString = quantityform.getText().toString();
                int itemQty = Integer.parseInt(qtyString);
                // After the increment the quantity is at least 2, so the minus image takes the
                // state populateCartItems uses above 1.
                if (itemQty >= 1) {

                    ImageView quantityminusForm = (ImageView) modelIdView
                            .findViewById(R.id.cart_delete_image);
                    quantityminusForm
                            .setImageResource(2131231111);
                }

                ImageView quantityplusForm = (ImageView) modelIdView
                        .findViewById(R.id.cart_add_image);
                if (itemQty >= 99) {

                    quantityplusForm.setImageResource(2131231114);


                } else {
                    itemQty++;
                    quantityplusForm
                            .setImageResource(2131231113);

                    quantityform.setText("" + itemQty);
                    b.setQuantity(itemQty);
                    updateQuantityInDb(b.getViewId(), itemQty);
                    if (itemQty == 99) {
                        quantityplusForm
                                .setImageResource(2131231114);

                    }
                    if (!b.getItemPrice().equals("0.00")) {
                        double installedPriceInAdd = Double.parseDouble(b.getItemPrice());
                        installedPriceInAdd = installedPriceInAdd * itemQty;
                        b.setEstTotal(installedPriceInAdd);
                        estRentalRateValue = (HertzVitesseMediumTextView) modelIdView
                                .findViewById(R.id.cart_est_rental_rate_value);
                        estRentalRateValue
                                .setText("$" + Math.round(installedPriceInAdd));
                    }

                }
            }
        }
    }

    /**
     * Lowers the matching row's quantity by one, down to 1; at 1 or less only the minus image is
     * reset. Going from 2 to 1 puts the minus image in its state for 1 or less, and a value of 99
     * or more restores the plus image's normal state. The estimate is redone from the new
     * quantity, e.g. "45.50" at 2 gives 45.5, shown as $46.
     */
    public void decrementQuantity(Object modelobj) {
        AppLogger.debug("CartHomeTabFragment", " Enter onItemAdded ");
        for (CartItem b : itemList) {
            if (((CartItem) modelobj).getViewId().equals(b.getViewId())) {
                AppLogger.debug("CartHomeTabFragment", "modelobj.getmViewId() = "
                        + b.getViewId());
                View modelIdView = (View) cartViews.get(b.getViewId());
                EditText quantityform = (EditText) modelIdView
                        .findViewById(R.id.cart_item_quantity);
                String temp = quantityform.getText().toString();
                int itemQty = Integer.parseInt(temp);
                AppLogger.debug("CartHomeTabFragment", " DEl itemQty = " + temp);

                ImageView quantityminusForm = (ImageView) modelIdView
                        .findViewById(R.id.cart_delete_image);

                if (itemQty >= 2) {
                    if (itemQty == 2) {
                        quantityminusForm
                                .setImageResource(2131231112);

                    } else {

                        quantityminusForm
                                .setImageResource(2131231111);
                    }

                    if (itemQty >= 99) {
                        AppLogger.debug("CartHomeTabFragment", " ******* reverting the plus to active ");
                        ImageView quantityplusForm = (ImageView) modelIdView
                                .findViewById(R.id.cart_add_image);
                        quantityplusForm
                                .setImageResource(2131231113);
                    }


                    itemQty--;
                    quantityform.setText("" + itemQty);
                    if (!b.getItemPrice().equals("0.00")) {
                        double installedPriceInAdd = Double.parseDouble(b.getItemPrice());
                        installedPriceInAdd = installedPriceInAdd * itemQty;
                        b.setEstTotal(installedPriceInAdd);
                        estRentalRateValue = (HertzVitesseMediumTextView) modelIdView
                                .findViewById(R.id.cart_est_rental_rate_value);
                        estRentalRateValue
                                .setText("$" + Math.round(installedPriceInAdd));
                    }
                    b.setQuantity(itemQty);
                    updateQuantityInDb(b.getViewId(), itemQty);
                } else {
                    quantityminusForm
                            .setImageResource(2131231112);

                }
            }
        }
    }


    /**
     * Replaces branchInfo with a new object filled from the first record alone; later records are
     * ignored. A missing key throws inside the loop and leaves the object partly filled, and an
     * empty "records" array leaves it empty.
     */
    public void parseBranchInfo(JSONObject jObj) {

        branchInfo = new BranchInfo();

        JSONArray branchArray;
        try {
            branchArray = jObj.getJSONArray("records");
            if (branchArray != null && branchArray.length() > 0) {
                for (int i = 0; i < 1; i++) {
                    JSONObject branch = branchArray.getJSONObject(i);
                    branchInfo.setZipCode(branch.getString("ZIP_CODE"));
                    branchInfo.setBranchCode(branch.getString("BRANCH_CODE"));
                    branchInfo.setBranchName(branch.getString("BRANCH_NAME"));
                    branchInfo.setCity(branch.getString("CITY"));
                    branchInfo.setState(branch.getString("STATE"));
                    branchInfo.setAddressLine1(branch.getString("ADRESS1"));
                    branchInfo.setAddressLine2(branch.getString("ADRESS2"));
                    branchInfo.setPhone(branch.getString("PHONE1"));
                    branchInfo
                            .setDescription(branch.getString("BRANCH_DESCRIPTION"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Removes the item whose view id matches: drops its row view, deletes it from the list and the
     * table, recounts the session total through cartStore.sumEquipQty and refreshes the host
     * header. The item label is then updated and, when the list is empty, clearCart tears the
     * screen down.
     */
    public void removeCartItem(Object modelobj) {
        boolean removedFlag = false;
        AppLogger.debug("CartHomeTabFragment", " Enter removeCartItem ");
        for (CartItem b : itemList) {
            if (((CartItem) modelobj).getViewId().equals(b.getViewId())) {

                itemListLayout.removeView((View) cartViews.get(b.getViewId()));

                removedFlag = true;
            }
        }

        if (removedFlag == true) {

            // Removal happens after the loop, because removing from itemList inside the for-each
            // would throw ConcurrentModificationException.
            itemList.remove(modelobj);
            deleteCartRow(((CartItem) modelobj).getViewId());
            int itemCount = cartStore.sumEquipQty(getUserId());
            AppSession.setCartItemCount(itemCount);
            AppLogger.debug("CartHomeTabFragment", " final cnt frm D  =" + itemCount);
            ((HeaderCallbacks) getActivity()).navigateTo
                    (null);
            if (itemList.size() > 0) {
                refreshTotalAfterRemove();
            }

        }
        // e.g. 2 items read "2 ITEMS", while 1 or 0 read "1 ITEM" or "0 ITEM".
        itemCountText.setText(itemList.size() + (itemList.size() > 1 ? " ITEMS" : " ITEM"));

        if (itemList.size() == 0) {
            clearCart();
        }
    }

    /**
     * The account header opens the account switcher; checkout goes to the review screen for
     * logged-in users and to the account screen for guests. Each target is reached through
     * SolutionsContainerFragment when previousScreen is "solutioncartscreen" and
     * CatalogContainerFragment otherwise, and the parent fragment must be that type for the cast
     * to work.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.cart_hdr_layout) {
            // Remembered so onResume can tell whether the user came back with a different account.
            lastAccountNumber = userSession.getPickupLocation();
            if (previousScreen.equals("solutioncartscreen")) {
                ((SolutionsContainerFragment) getParentFragment())
                        .navigateTo("switchUserAccount", null, "solutioncartscreen");
            } else {
                ((CatalogContainerFragment) getParentFragment())
                        .launchCatalogSubScreens("cartmainscreen", "switchUserAccount", null, null, null);
            }
        } else if (id == R.id.cart_next_btn) {
            if (userSession.isLoggedIn()) {
                if (previousScreen.equals("solutioncartscreen")) {
                    ((SolutionsContainerFragment) getParentFragment())
                            .navigateTo("cartreviewrequest", null, "solutioncartscreen");
                } else {
                    ((CatalogContainerFragment) getParentFragment())
                            .navigateToCatalogScreens("cartreviewrequest", null, "cartmainscreen");
                }

            } else {
                if (previousScreen.equals("solutioncartscreen")) {
                    ((SolutionsContainerFragment) getParentFragment())
                            .navigateTo("AccountOnLaunchfromCart", null, "solutioncartscreen");
                } else {
                    ((CatalogContainerFragment) getParentFragment())
                            .navigateToCatalogScreens("AccountOnLaunchfromCart", null, "cartmainscreen");
                }
            }
        }
    }

    /**
     * Order matters here: getUserId reads userSession and errorDialogHelper, so both are set
     * before the items are loaded; initBranchCallback runs before any branch request;
     * loadCartDates creates endCalendar before the rate reply calls saveCartDates. Resetting
     * AppSession.enableFeatureD starts the screen with no pending reload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        userSession = UserSession.getInstance(getActivity());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            previousScreen = bundle.getString("CART_PREVIOUS");
        }

        AppLogger.debug("CartHomeTabFragment", "ENTER onCreate CART TAB");

        errorDialogHelper = new DialogHelper();
        dateHelper = DateFormatter.getInstance();
        cartStore = new CartDbManager();
        AppSession.enableFeatureD = false;
        database = cartStore.openDatabase(getActivity().getBaseContext());
        itemList = cartStore.getCartItems(this, getUserId());
        applyUserToItems();

        locationStore = LocationStore.getInstance(getActivity());

        initBranchCallback();
        requestReservationInterval();
        loadCartDates();

        // The rate reply calls populateCartItems, which needs the views bound in onCreateView.
        fetchRentalRates(true);

        // Points are scaled only when a balance string is present.
        if(userSession.getLanguage().equals("") || userSession.getLanguage() == null) {
            AppLogger.debug("CartHomeTabFragment", "no balance points");
        } else {
            updateEarnedPoints();
        }




    }

    /**
     * Binds the views, sets up the header, branch label, item count, date tiles and their pickers,
     * the clear-cart dialog and the assistance link, then paints the stored dates and branch with
     * updateUiFromDb(false).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cart_home, container, false);

        AppLogger.debug("CartHomeTabFragment", "onCreateView ");

        homeScreenLayout = (RelativeLayout) view.findViewById(R.id.carthomescreen);

        scrollViewLayout = (RelativeLayout) view.findViewById(R.id.carthomescreen_scrollview);

        itemListLayout = (LinearLayout) view.findViewById(R.id.cart_itemlist_layout);

        itemListLayoutOne = (LinearLayout) view.findViewById(R.id.cart_itemlist_layoutone);
        itemListLayoutTwo = (LinearLayout) view.findViewById(R.id.cart_itemlist_layouttwo);
        listHeaderLayout = (LinearLayout) view.findViewById(R.id.list_view_hdr);
        cartHeaderLayout = (LinearLayout) view.findViewById(R.id.cart_hdr_layout);
        cartHeaderLayout.setOnClickListener(this);

        // populateCartItems inflates rows with this field, so rows cannot be built before this
        // line runs.
        this.inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        accountNameText = (HertzVitesseBoldTextView) view.findViewById(R.id.acct_name_cart);

        accountNumberText = (HertzVitesseMediumTextView) view.findViewById(R.id.acct_number_cart);

        // Only logged-in ESP users see the account header, and it is filled only once the session
        // holds accounts.
        if (userSession.isLoggedIn() && userSession.isEspUser()){
            if(userSession.getUserParams() != null && userSession.getUserParams().size() > 0) {
                updateAccountLabels();
            }
        } else {
            cartHeaderLayout.setVisibility(View.GONE);
        }

        locationLabel = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.cart_loc_text1);

        // The location label has a separate string for the "CA" country code.
        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            locationLabel.setText(getResources().getString(R.string.item_detail_branchloc_ca));
        } else {
            locationLabel.setText(getResources().getString(R.string.item_detail_branchloc));
        }

        zipCodeText = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.cart_loc_text3);

        branchDetailText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.cart_loc_text2);

        fromDateText = (HertzVitesseMediumTextView) view.findViewById(R.id.from_date_text);

        fromDateDayText = (HertzVitesseMediumTextView) view.findViewById(R.id.from_date_day);
        fromDateMonthText = (HertzVitesseLightTextView) view.findViewById(R.id.from_date_month);
        toDateText = (HertzVitesseMediumTextView) view.findViewById(R.id.to_date_text);

        toDateDayText = (HertzVitesseMediumTextView) view.findViewById(R.id.to_date_day);
        toDateMonthText = (HertzVitesseLightTextView) view.findViewById(R.id.to_date_month);

        itemCountText = (HertzVitesseMediumTextView) view.findViewById(R.id.cart_itemcount);

        if (itemList.size() > 1) {
            itemCountText.setText(itemList.size() + " ITEMS");
        } else {
            itemCountText.setText(itemList.size() + " ITEM");
        }

        locationIcon = (ImageView) view
                .findViewById(R.id.cart_loc_icon);


        locationIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (previousScreen.equals("solutioncartscreen")) {
                    ((SolutionsContainerFragment) getParentFragment())
                            .navigateTo("cataloglocationsearch", null, "solutioncartscreen");
                } else {
                    ((CatalogContainerFragment) getParentFragment())
                            .launchCatalogSubScreens("cartmainscreen", "cataloglocationsearch", null, null, null);
                }

            }
        });

        cartListCloseText = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.cart_list_close);


        cartListCloseText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Confirming clears the whole cart and records the clearCart analytics action;
                // cancelling only dismisses. Touching outside the dialog does not close it.
                View view1 = LayoutInflater.from(getContext()).inflate(R.layout.custom_cart_dialog, null);

                HertzGothamNarrowBookTxtView alertDialogTV = (HertzGothamNarrowBookTxtView) view1.findViewById(R.id.dialog_description);
                alertDialogTV.setText(R.string.cart_clear);
                HertzDINNextLTProMediumTxtView negativeBtn = (HertzDINNextLTProMediumTxtView) view1.findViewById(R.id.negative_text);
                negativeBtn.setText(R.string.negative_text);


                HertzDINNextLTProMediumTxtView positiveBtn = (HertzDINNextLTProMediumTxtView) view1.findViewById(R.id.positive_text);
                positiveBtn.setText(R.string.clear_cart_btn);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setView(view1);
                final AlertDialog deleteCartConfirmation = alertDialogBuilder.create();
                deleteCartConfirmation.show();
                deleteCartConfirmation.setCanceledOnTouchOutside(false);


                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearCart();
                        Analytics.trackAction("catalog:cart:clearCart", null);
                        deleteCartConfirmation.dismiss();
                    }
                });


                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCartConfirmation.dismiss();
                    }
                });

            }
        });

        try {
            assistanceText = (HertzDINNextLTProBoldTxtView) homeScreenLayout
                    .findViewById(R.id.immediateassistance_text);

            // The assistance phone number is made tappable inside the text; any exception is
            // logged so the rest of the view still builds.
            final String phone = getResources().getString(R.string.immediate_assistance_mobile_no);



            assistanceText.setLinkTextColor(Color.RED);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    dialPhone(phone);

                }
            };

            errorDialogHelper.makeLinksClickable(assistanceText,
                    new String[]{
                            phone},
                    new ClickableSpan[]{
                            clickableSpan});
        } catch (Exception e) {
            AppLogger.warn("CartHomeTabFragment", "Exception in making assistance text clickable" +
                    e.getMessage());
        }

        pointsText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.cart_points);
        // pointsEarned is a double, so the banner reads e.g. "300.0 pts".
        pointsText.setText(Html.fromHtml("<font color=\"#ffffff\">You will earn </font>"
                + "<font color=\"#ffc20f\">" + pointsEarned + " pts</font><font color=\"#ffffff\"> !</font>"));

        checkoutButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.cart_next_btn);
        estTotalRateLabel = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.est_total_rate);
        estTotalRateValue = (HertzVitesseBoldTextView) view.findViewById(R.id.est_total_rate_value);

        // Runs after the tiles and zip views are bound because it writes to them; false leaves the
        // stored dates unmoved.
        updateUiFromDb(false);

        initStartDateListener();



        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        R.style.datePickerTheme, startDateListener, startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        dateHelper.applyPickerChange(view, year, month, day, true);
                    }
                };
                // The day count is multiplied in int arithmetic before being added to the long
                // clock, so the product stays exact up to 24 days (24 × 86,400,000 = 2,073,600,000
                // ms, under the int limit); e.g. 2 days adds 172,800,000 ms.
                long minTimeMillis = System.currentTimeMillis() + Integer.parseInt(reservationInterval) * 24 * 60 * 60 * 1000;

                DatePicker datePickerView = dialog.getDatePicker();
                datePickerView.setMinDate(minTimeMillis);


                dialog.show();

            }
        });

        initEndDateListener();
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        R.style.datePickerTheme, endDateListener, endCalendar.get(Calendar.YEAR),
                        endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        dateHelper.applyPickerChange(view, year, month, day, false);
                    }
                };

                // The end picker's minimum is one day (86,400,000 ms) later than the start
                // picker's.
                long minTimeMillis = System.currentTimeMillis() + Integer.parseInt(reservationInterval) * 24 * 60 * 60 * 1000
                        + 86400000L;

                DatePicker datePickerView = dialog.getDatePicker();
                datePickerView.setMinDate(minTimeMillis);

                dialog.show();


            }
        });


        return view;
    }

    /**
     * Empties the layouts when the view is torn down; the fields keep pointing at the detached
     * views until onCreateView binds new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemListLayout.removeAllViews();
        scrollViewLayout.removeAllViews();
        homeScreenLayout.removeAllViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Adobe lifecycle collection is paused here and resumed by collectLifecycleData in
        // onResume.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // storage permission request
        if (requestCode == 3) {
            // Code 3 comes from checkStoragePermission. After a denial, the permission-off dialog
            // appears only when shouldShowRequestPermissionRationale returns false, as it does
            // once the user has chosen not to be asked again.
            if (!(grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED)) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.
                        WRITE_EXTERNAL_STORAGE)) {
                    DialogHelper.showPermissionOffDialog(getActivity(), getString(R.string.alert_permission_off_storage));
                }
            }
        }
    }

    /**
     * Picks one of three refresh paths and then, for logged-in users, refreshes the count and
     * accounts; analytics state is tracked on every path. A set isGuest flag leads to cancelling
     * pending rates, clearing the flag, reloading items and re-stamping the branch from session
     * values. Otherwise a LocationStore total that differs from the local one reloads and
     * rebuilds, a zero session count clears the cart, and any other case rebuilds the rows,
     * reloading first when enableFeatureD is set.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppLogger.debug("CartHomeTabFragment", "CART onResume    ModuleData.getCartItemCount()="
                + AppSession.getCartItemCount());
        AppLogger.debug("CartHomeTabFragment", "ROBIN CART  onResume ==>single ton price value = "
                + locationStore.getTimestamp() +
                "&&Local mTotalPrice=" + totalPrice);

        AppLogger.debug("CartHomeTabFragment", "ROBIN CART updateJobSiteLocation singleton start= "
                + locationStore.getUpdatedAt() + " && exndate = " +
                locationStore.getFetchedAt());
        AppLogger.debug("CartHomeTabFragment", "ROBIN CART DATE mSelectedStartDate= "
                + selectedStartDate + " && mSelectedEndDate = " + selectedEndDate);


        boolean isJobsiteUpdated = userSession.isGuest();
        AppLogger.warn("CartHomeTabFragment", "inside onResume,    isJobsiteUpdated== "
                + isJobsiteUpdated);
        if (isJobsiteUpdated) {

            zipCode = userSession.getSelectedZipCode();

            if (rentalRatesTask != null) {
                rentalRatesTask.cancelAllRequests();
            }
            userSession.setGuest(false);
            // Items are reloaded before updateBranchViews(…, false) so the session's branch values
            // are stamped on what the store holds now.
            itemList = cartStore.getCartItems(this, getUserId());
            updateBranchViews(userSession.getSelectedZipCode(), false);

        } else {
            // getTotalPrice sets both values together, so a difference points to a total written
            // to LocationStore outside this screen or before it first summed the cart.
            if (locationStore.getTimestamp() != totalPrice) {
                itemList = cartStore.getCartItems(this, getUserId());
                totalPrice = locationStore.getTimestamp();
                populateCartItems();
            } else {
                if (AppSession.getCartItemCount() == 0) {
                    AppLogger.
                            debug("CartHomeTabFragment", "CART onResume    clearCompleteCart() as " +
                                    "itemcont = 0 ");
                    clearCart();
                } else {
                    if (AppSession.enableFeatureD) {
                        if (itemList != null) {
                            // A confirmed favorite change sets enableFeatureD, so it leads to one
                            // reload here before the flag is reset.
                            itemList.clear();
                            itemList = cartStore.getCartItems(this, getUserId());
                            AppSession.enableFeatureD = false;
                        }
                    }
                    populateCartItems();
                }

            }
        }

        if (userSession.isLoggedIn()) {
            int itemCount = cartStore.sumEquipQty(getUserId());
            AppSession.setCartItemCount(itemCount);
            ((HeaderCallbacks) getActivity()).navigateTo(null);
            if (userSession.isEspUser()) {
                fetchAccountInfo();
                // Within this branch the user is logged in, so the early return happens only when
                // an account was recorded and still matches the pickup location. With nothing
                // recorded, or a different account, the current one is recorded and the pending
                // rate batch cancelled.
                if(lastAccountNumber != null || !userSession.isLoggedIn()) {
                    if(lastAccountNumber == null ||
                            lastAccountNumber.equals(userSession.getPickupLocation())) {
                        Config.collectLifecycleData();
                        Analytics.trackState("catalog:cart:View",
                                UserSession.getInstance(getActivity()).getContextData("catalog:cart:View"));
                        return;
                    }

                }
                AppLogger.debug("CartHomeTabFragment", " onResume    Fetching hte rates again for account switch=");
                lastAccountNumber = userSession.getPickupLocation();
                if (rentalRatesTask != null) {
                    rentalRatesTask.cancelAllRequests();
                }
            }
        }
        Config.collectLifecycleData();
        Analytics.trackState("catalog:cart:View",
                UserSession.getInstance(getActivity()).getContextData("catalog:cart:View"));
    }
}
