/*
 * Shows the stored rental cart for the current account and keeps the screen, the cart database
 * table and the app-wide session in step. onCreate loads the items by account key and starts the
 * reservation-interval and rates lookups. onCreateView binds the header, branch, date and total
 * views, and renderCartItems rebuilds one row per entry of cartItems. Row buttons, date pickers
 * and network replies change the CartItem objects first, then write them back through
 * updateItemQuantityInDb, saveDatesAndPricesToDb or the location store, and refresh the total
 * through computeTotalPrice. startCalendar and endCalendar hold one date range shared by every
 * item, and branch and date changes end in fetchRentalRates, which re-prices all items and
 * re-renders.
 */
package com.lansara.hercmobileapp.catalog.ui;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.cart.listener.CartSearch;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.LoadingDialog;
import com.lansara.hercmobileapp.network.RequestBatch;
import com.lansara.hercmobileapp.network.StringCallback;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * Listens for clicks on the checkout button and the account header through onClick; the per-row
 * buttons call incrementItemQuantity, decrementItemQuantity and removeItem, and
 * RemoveItemClickListener reaches removeItem, computeTotalPrice, estTotalRateValue and
 * checkoutButton from the same package.
 */
public class CartHomeFragment extends CatalogBaseFragment implements OnClickListener, AdapterView.OnItemClickListener, CartSearch {


    /**
     * Taken from the activity's layout-inflater service in onCreateView and used by
     * renderCartItems to build rows; inside onCreateView the parameter of the same name hides it.
     */
    private LayoutInflater inflater = null;
    private LinearLayout itemListLayout = null;
    private LinearLayout listHeaderLayout = null;
    private RelativeLayout headerLayout = null;
    /**
     * In-memory copy of this account's cart rows, reloaded from CartDbManager in onCreate and
     * onResume; list order is screen order, and the first item supplies the shared dates and
     * branch shown at the top.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<>();
    private RelativeLayout homeLayout = null;
    private RelativeLayout scrollLayout = null;
    private SQLiteDatabase database = null;
    private CartDbManager cartDbHelper = null;
    /**
     * Holds whether the latest favorite checkbox tap checked (true) or unchecked (false) a row;
     * the favorite reply reads it to decide which state to apply, so it reflects only the most
     * recent tap across all rows.
     */
    private boolean favoriteUpdated = false;
    /**
     * Base points for the banner; applyPointsMultiplier may scale it in onCreate, before
     * onCreateView builds the banner text from it.
     */
    private double pointsEarned = 200.00;
    private LocationStore cartPriceHelper = null;
    /**
     * Maps each item's view id to its inflated row; cleared and refilled on every renderCartItems,
     * and the quantity and remove methods find a row's views through it.
     */
    private HashMap<String, Object> itemViews = new HashMap<String, Object>();
    private UserSession userSession = null;
    private BranchInfo branchInfo = null;
    /**
     * The one rental start date shared by all cart items; the start picker, loadCartDates,
     * updateUiWithDbValues and validateDateFields move it, and saveDatesAndPricesToDb writes it to
     * every row.
     */
    private Calendar startCalendar = Calendar.getInstance();
    /**
     * Shared end date; null until loadCartDates runs in onCreate, and replaced by a fresh instance
     * at the start of each updateUiWithDbValues before being set from the first item.
     */
    private Calendar endCalendar = null;
    private StringCallback rentalRatesCallback = null;
    /**
     * Pickup location captured when the account header is tapped; onResume compares it with the
     * current pickup location to tell whether the user switched accounts.
     */
    private String previousAccount = null;
    /**
     * Two-digit month, day and year with no separators; this six-character form is what the items
     * carry as their start and end date strings.
     */
    private SimpleDateFormat dateFormatMMddyy = new SimpleDateFormat("MMddyy");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");
    /**
     * Earliest bookable start (today plus reservationInterval days) until a start is picked or
     * validateDateFields replaces it; the end-date listener rejects ends that are not after it.
     */
    private Date selectedStartDate;
    private Date selectedEndDate;
    private boolean dateSelected;
    /**
     * Copied from the first item's stored millis in updateUiWithDbValues so validateDateFields can
     * compare them with the earliest bookable start and keep the span between them.
     */
    Date dbStartDate = null, dbEndDate = null;
    private DatePickerDialog.OnDateSetListener fromDatePickerListener;
    private DatePickerDialog.OnDateSetListener toDatePickerListener;
    /**
     * Replaced on each fetchRentalRates call; onResume cancels the running batch when the branch
     * or account changed so an older reply does not overwrite newer prices.
     */
    private RequestBatch ratesRequest;
    private RequestBatch.ResultCallback ratesCallback;
    private String zipCode = null;
    /**
     * Rounded whole-dollar cart total; computeTotalPrice also hands it to the location store, and
     * onResume reloads the items when the two differ.
     */
    private long cartTotal = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Parameter map given to every RequestBatch; it is cleared after a reply that carried one
     * entry per item.
     */
    private HashMap<String, String> ratesParams = new HashMap<String, String>();
    private DialogHelper dialogHelper;
    private StringCallback reservationIntervalListener;
    /**
     * Days between now and the first bookable start, held as the string the service returns and
     * parsed wherever a date bound is computed; 2 applies until a reply replaces it.
     */
    private String reservationInterval = "2";
    /**
     * From the CART_PREVIOUS argument; the value solutioncartscreen routes navigation through
     * SolutionsContainerFragment, any other value through CatalogContainerFragment.
     */
    private String previousScreen = null;

    /* Logic related to the Cart List view */
    HertzDINNextLTProBoldButton checkoutButton;
    private ImageView addImage;
    private ImageView deleteImage;
    private HertzDINNextLTProBoldTxtView removeFromCartText;
    private HertzDINNextLTProRegularEditText quantityText;
    private HertzVitesseMediumTextView rentalRateValue;
    private HertzGothamNarrowBookTxtView noItemErrorText;
    private HertzGothamNarrowBookTxtView itemDescription1;
    private HertzGothamNarrowBookTxtView itemDescription2;
    HertzVitesseBoldTextView estTotalRateValue;
    private HertzVitesseMediumTextView itemTypeName;
    private CheckBox favoriteCheckBox;


    private HertzVitesseMediumTextView accountNameText;
    private HertzGothamNarrowBookTxtView accountNumberText;
    DateFormatter dateHelper;


    private HertzGothamNarrowBookTxtView branchText;
    private HertzDINNextLTProBoldTxtView branchZipText;
    private HertzVitesseMediumTextView fromDateText;
    private HertzVitesseMediumTextView fromDateDay;
    private HertzVitesseLightTextView fromDateMonth;
    private HertzVitesseMediumTextView toDateText;
    private HertzVitesseMediumTextView toDateDay;
    private HertzVitesseLightTextView toDateMonth;
    private HertzVitesseMediumTextView itemCountText;
    private HertzDINNextLTProBoldTxtView immediateAssistanceText;
    private HertzGothamNarrowBookTxtView pointsText;
    private HertzGothamNarrowBookTxtView estTotalRateLabel;
    private HertzGothamNarrowBookTxtView locationLabel;
    private HertzDINNextLTProBoldTxtView closeButton;


    /**
     * Loads the cart and starts the background lookups; the order matters because later steps read
     * state that earlier ones set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            previousScreen = bundle.getString("CART_PREVIOUS");
        }
        userSession = UserSession.getInstance(getActivity());
        AppLogger.debug("CartHomeFragment", "ENTER onCreate CART");
        dialogHelper = new DialogHelper();
        dateHelper = DateFormatter.getInstance();
        cartDbHelper = new CartDbManager();
        // Cleared so that onResume reloads the cart only for favorite changes made after this
        // screen opened.
        AppSession.favoritesChanged = false;
        database = cartDbHelper.getDatabase(getActivity().getBaseContext());
        // Rows are selected by getAccountKey, so a guest and each logged-in account see separate
        // carts.
        cartItems = cartDbHelper.getCartItems(this, getAccountKey());
        // Stamps the ESP flag and pickup account on the loaded items before any rates request
        // reads them.
        applyAccountToItems();
        // Runs in the background; its reply calls updateUiWithDbValues(true), which writes into
        // views bound in onCreateView.
        requestReservationInterval();
        cartPriceHelper = LocationStore.getInstance(getActivity());
        // The callback must exist before fetchNearbyBranch sends a request, because that request
        // reports to rentalRatesCallback.
        createBranchCallback();
        // Sets endCalendar, which the end-date picker in onCreateView reads to open on the stored
        // end.
        loadCartDates();
        // Re-prices every item; the reply re-renders through renderCartItems, which uses the row
        // container and inflater from onCreateView.
        fetchRentalRates(true);
        // applyPointsMultiplier parses getLanguage() as a number, so it runs only for a non-empty
        // value and the base 200 points stay otherwise.
        if (userSession.getLanguage() != null && !userSession.getLanguage().equals("")) {
            applyPointsMultiplier();
        } else {
            AppLogger.debug("CartHomeFragment", "no balance points");
        }
        Config.setContext(getActivity().getApplicationContext());
        Config.setDebugLogging(Boolean.TRUE);
    }

    /**
     * Binds every view, wires the clear, location and date controls, and fills branch and dates
     * from the first stored item; rows themselves are built later by renderCartItems.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cart_home, container, false);
        AppLogger.debug("CartHomeFragment", "onCreateView ");
        homeLayout = view.findViewById(R.id.carthomescreen);
        scrollLayout = view.findViewById(R.id.carthomescreen_scrollview);
        itemListLayout = view.findViewById(R.id.cart_itemlist_layout);
        listHeaderLayout = view.findViewById(R.id.list_view_hdr);
        headerLayout = view.findViewById(R.id.cart_hdr_layout);
        headerLayout.setOnClickListener(this);
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        accountNameText = view.findViewById(R.id.acct_name_cart);
        accountNumberText = view.findViewById(R.id.acct_number_cart);

        // The account header shows only for logged-in ESP users, and its labels are filled here
        // only when the session already holds user params; fetchAccountInfo in onResume fills them
        // otherwise.
        if (userSession.isLoggedIn() && userSession.isEspUser()) {
            if (userSession.getUserParams() != null && userSession.getUserParams().size() > 0) {
                updateAccountLabels();
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        ImageView locationIcon = view.findViewById(R.id.cart_loc_icon);
        locationIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // previousScreen decides which container hosts this screen, so the cast must match
                // the parent fragment that actually opened it.
                if (previousScreen.equals("solutioncartscreen")) {
                    ((SolutionsContainerFragment) CartHomeFragment.this.
                            getParentFragment())
                            .navigateTo("cataloglocationsearch", null,
                                    "solutioncartscreen");
                } else {
                    ((CatalogContainerFragment) CartHomeFragment.this.
                            getParentFragment())
                            .launchCatalogSubScreens("cartmainscreen",
                                    "cataloglocationsearch", null, null, null);
                }
            }
        });
        locationLabel = view.findViewById(R.id.cart_loc_text1);
        // The country code CA gets its own branch label text; every other code uses the default
        // label.
        if (AppUrls.COUNTRY_CODE.equals("CA")) {
            locationLabel.setText(getResources().getString(R.string.item_detail_branchloc_ca));
        } else {
            locationLabel.setText(getResources().getString(R.string.item_detail_branchloc));
        }
        branchZipText = view.findViewById(R.id.cart_loc_text3);
        branchText = view.findViewById(R.id.cart_loc_text2);
        fromDateText = view.findViewById(R.id.from_date_text);
        fromDateDay = view.findViewById(R.id.from_date_day);
        fromDateMonth = view.findViewById(R.id.from_date_month);
        toDateText = view.findViewById(R.id.to_date_text);
        toDateDay = view.findViewById(R.id.to_date_day);
        toDateMonth = view.findViewById(R.id.to_date_month);
        itemCountText = view.findViewById(R.id.cart_itemcount);
        // Zero or one item reads ITEM and two or more read ITEMS, e.g. 0 ITEM, 1 ITEM, 2 ITEMS.
        if (cartItems.size() > 1) {
            itemCountText.setText(cartItems.size() + " ITEMS");
        } else {
            itemCountText.setText(cartItems.size() + " ITEM");
        }
        closeButton = view.findViewById(R.id.cart_list_close);
        // Clearing asks for confirmation first; only the positive button clears the cart and logs
        // the analytics action, and touches outside the dialog do not cancel it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogView = inflater.inflate(R.layout.custom_cart_dialog, null);

                HertzGothamNarrowBookTxtView dialogText = dialogView.findViewById(R.id.dialog_description);
                dialogText.setText(R.string.cart_clear);
                HertzDINNextLTProMediumTxtView negativeText = dialogView.findViewById(R.id.negative_text);
                negativeText.setText(R.string.negative_text);
                HertzDINNextLTProMediumTxtView postiveText = dialogView.findViewById(R.id.positive_text);
                postiveText.setText(R.string.clear_cart_btn);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                postiveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearCart();
                        Analytics.trackAction("catalog:cart:clearCart", null);
                        dialog.dismiss();
                    }
                });
                negativeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // A failure while making the phone number tappable is only logged, so the screen still
        // opens, just without the link.
        try {
            immediateAssistanceText = homeLayout.findViewById(R.id.immediateassistance_text);
            final String phoneNumber = getResources().getString(R.string.immediate_assistance_mobile_no);
            immediateAssistanceText.setLinkTextColor(Color.RED);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    dialPhone(phoneNumber);
                }

            };
            dialogHelper.makeLinksClickable(immediateAssistanceText,
                    new String[]{phoneNumber}, new ClickableSpan[]{clickSpan});
        } catch (Exception e) {
            AppLogger.warn("CartHomeFragment",
                    "Exception in making assistance text clickable" + e.getMessage());
        }

        pointsText = view.findViewById(R.id.cart_points);
        // pointsEarned is a double, so the banner prints it with a decimal part, e.g. 200.0 pts,
        // or 300.0 pts after the 1.5 multiplier.
        pointsText.setText(Html.fromHtml("<font color=\"#ffffff\">You will earn </font>" +
                "<font color=\"#ffc20f\">" +
                pointsEarned + " pts</font>" +
                "<font color=\"#ffffff\"> !</font>"));
        checkoutButton = view.findViewById(R.id.cart_next_btn);
        estTotalRateLabel = view.findViewById(R.id.est_total_rate);
        estTotalRateValue = view.findViewById(R.id.est_total_rate_value);

        // Fills branch and date views from the first stored item without touching items or the
        // database; the reservation-interval reply repeats this later with updateDb true.
        updateUiWithDbValues(false);
        createFromDateListener();
        fromDateText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker opens on the shared start date; onDateChanged is routed to
                // DateFormatter with true to mark it as the start picker.
                DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.datePickerTheme, fromDatePickerListener,
                        startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                        dateHelper.handleDateChanged(view, year, monthOfYear, dayOfMonth, true);
                    }

                };
                DatePicker datePicker = dialog.getDatePicker();
                // Minimum start is now plus reservationInterval whole days in milliseconds, e.g.
                // interval 2 gives now + 172,800,000 ms.
                long minDatevalue = System.currentTimeMillis() + (24 * 60
                        * 60 * 1000 * (Integer.parseInt(reservationInterval)));
                datePicker.setMinDate(minDatevalue);
                dialog.show();
            }
        });
        createToDateListener();
        toDateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on endCalendar, which loadCartDates or updateUiWithDbValues has set;
                // onDateChanged goes to DateFormatter with false for the end picker.
                DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.datePickerTheme, toDatePickerListener,
                        endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateHelper.handleDateChanged(view, year, monthOfYear, dayOfMonth, false);
                    }

                };
                DatePicker datePicker = dialog.getDatePicker();
                // One day later than the start picker's limit, so with interval 2 the earliest end
                // is now + 3 days, 259,200,000 ms ahead.
                long minDatevalue = System.currentTimeMillis()
                        + (24 * 60 * 60 * 1000 * (Integer.parseInt(reservationInterval)))
                        + (24 * 60 * 60 * 1000 * 1);
                datePicker.setMinDate(minDatevalue);
                dialog.show();
            }
        });
        return view;
    }

    /**
     * Rebuilds every row from cartItems: it discards old row views, sets each item's total price
     * from unit price times quantity, and sets the checkout button and estimated total from the
     * summed prices.
     */
    private void renderCartItems() {
        itemListLayout.removeAllViews();
        itemViews.clear();
        AppLogger.debug("CartHomeFragment", "addViewsToLayout  = " + cartItems.size());
        double cartPrice = 0;
        View singleCartItemView;
        int count = 0;
        double eachItemRate = 0;


        for (final CartItem item : cartItems) {

            // Rows are inflated without a parent and added at index count, which keeps screen
            // order equal to list order.
            singleCartItemView = inflater.inflate(R.layout.cart_single_item, null);

            itemTypeName = singleCartItemView.findViewById(R.id.cart_item_type_name);
            itemTypeName.setText(item.getTypeName());

            itemDescription1 = singleCartItemView.findViewById(R.id.cart_item_details_desc1);
            itemDescription1.setText(item.getDescription1());
            itemDescription2 = singleCartItemView.findViewById(R.id.cart_item_details_desc2);
            itemDescription2.setText(item.getDescription2());
            favoriteCheckBox = singleCartItemView.findViewById(R.id.fav_cat_class);
            // Favorites belong to an account, so the checkbox shows only for logged-in users and
            // is hidden for guests.
            if (userSession != null && userSession.isLoggedIn()) {
                favoriteCheckBox.setVisibility(View.VISIBLE);

                if (item.isFavorite()) {
                    favoriteCheckBox.setChecked(true);
                } else {
                    favoriteCheckBox.setChecked(false);
                }

                // One reply handler per row, capturing that row's item; it changes the item only
                // when the reply has Status Code 200 and updated equal to 1, and favoriteUpdated
                // supplies whether it was an add or a remove.
                final StringCallback updateFavoriteCallback = new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            try {
                                // Reply 701 shows the server-down alert and 700 the
                                // connection-retry alert; anything else must parse as JSON,
                                // otherwise the exception is only printed and nothing changes.
                                if (result == "701" || result.equals("701")) {
                                    dialogHelper.showAlert(getResources()
                                                    .getString(R.string.error_title),
                                            getResources().getString(R.string.server_down),
                                            getActivity());
                                } else if (result == "700" || result.equals("700")) {
                                    dialogHelper.showAlert(getResources().getString(R.string.error_title),
                                            getResources().getString(R.string.connection_retry),
                                            getActivity());
                                } else {
                                    final JSONObject json = new JSONObject(result);
                                    // json.get returns the raw value, so only a string Status Code
                                    // of 200 passes; other codes fall to the Status Message alert
                                    // or the generic oops alert below.
                                    if (json.get("Status Code").equals("200")) {
                                        if (json.has("updated")) {
                                            if (json.getString("updated").equalsIgnoreCase("1")) {
                                                if (favoriteUpdated) {
                                                    item.setFavorite(true);
                                                    DialogHelper.showFavoriteUpdated(item.getDescription2(), getActivity(), true);
                                                } else {
                                                    item.setFavorite(false);
                                                    DialogHelper.showFavoriteUpdated(item.getDescription2(), getActivity(), false);
                                                }
                                                // Makes onResume reload the cart from the database
                                                // the next time this screen resumes.
                                                AppSession.favoritesChanged = true;
                                            }
                                        } else if (json.has("Status Message")) {
                                            dialogHelper.showAlert(getResources()
                                                            .getString(R.string.accountdashboard_errortitle),
                                                    json.get("Status Message").toString(), getActivity());
                                        }
                                    } else if (json.has("Status Message")) {
                                        dialogHelper.showAlert(getResources()
                                                        .getString(R.string.accountdashboard_errortitle),
                                                json.get("Status Message").toString(), getActivity());
                                    } else {
                                        dialogHelper.showAlert(getResources()
                                                        .getString(R.string.accountdashboard_errortitle),
                                                getResources().getString(R.string.alert_oops), getActivity());
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                };
                favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox cb = (CheckBox) view;
                        // The checkbox has already toggled when onClick runs, so isChecked is the
                        // new state: checked sends update=1 and unchecked sends update=2, both
                        // with the encoded user email and the item's second description.
                        if (cb.isChecked()) {
                            favoriteUpdated = true;
                            new HertzServiceLoader(null,
                                    "https://api.equipment.example/c/mobile/servlets/myaccservices/svc.addToFavorites.json?user="
                                            + encodeQueryValue(userSession.getEmail()) + "&update=1&details="
                                            + encodeQueryValue(item.getDescription2())
                                            + "&source=mobile&country=" + AppUrls.COUNTRY_CODE,
                                    updateFavoriteCallback, getActivity());

                        } else {
                            favoriteUpdated = false;
                            new HertzServiceLoader(null,
                                    "https://api.equipment.example/c/mobile/servlets/myaccservices/svc.addToFavorites.json?user="
                                            + encodeQueryValue(userSession.getEmail()) + "&update=2&details="
                                            + encodeQueryValue(item.getDescription2())
                                            + "&source=mobile&country=" + AppUrls.COUNTRY_CODE,
                                    updateFavoriteCallback, getActivity());

                        }
                    }

                });

            } else {
                favoriteCheckBox.setVisibility(View.GONE);
            }
            final int quantity = item.getQuantity();
            quantityText = singleCartItemView.findViewById(R.id.cart_item_quantity);
            quantityText.setText("" + quantity);
            deleteImage = singleCartItemView.findViewById(R.id.cart_delete_image);
            // Minus is active only above 1 and plus only below 99, matching the limits that
            // incrementItemQuantity and decrementItemQuantity enforce.
            deleteImage.setImageResource(quantity > 1 ?
                    R.drawable.minus_button_active : R.drawable.minus_button_inactive);
            addImage = singleCartItemView.findViewById(R.id.cart_add_image);
            if (quantity >= 99) {
                addImage.setImageResource(R.drawable.plus_button_inactive);
            } else {
                addImage.setImageResource(R.drawable.plus_button_active);
            }
            // Plus and minus get listeners unless the quantity is zero and the price is 0.00
            // together; in that case the row's buttons do nothing.
            if (quantity > 0 || !item.getItemPrice().equals("0.00")) {
                addImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        incrementItemQuantity(item);
                        String text = "$" + computeTotalPrice();
                        estTotalRateValue.setText(text);
                    }
                });
            }
            deleteImage = singleCartItemView.findViewById(R.id.cart_delete_image);
            if (quantity > 0 || !item.getItemPrice().equals("0.00")) {
                deleteImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        decrementItemQuantity(item);
                        long itemTotal = computeTotalPrice();
                        String text = "$" + itemTotal;
                        estTotalRateValue.setText(text);
                        if (itemTotal == 0) {
                            checkoutButton.setBackgroundColor(Color.LTGRAY);
                            checkoutButton.setOnClickListener(null);
                        }
                    }
                });
            }

            HertzGothamNarrowBookTxtView estimatedRate =
                    singleCartItemView.findViewById(R.id.cart_est_rental_rate);
            rentalRateValue = singleCartItemView.findViewById(R.id.cart_est_rental_rate_value);
            // Total price is unit price times quantity, e.g. 45.50 × 3 = 136.5, stored on the item
            // so computeTotalPrice can sum it later.
            try {
                eachItemRate = Double.parseDouble(item.getItemPrice());
                eachItemRate = eachItemRate * quantity;
                item.setTotalPrice(eachItemRate);
            } catch (Exception e) {
                // an unparsable price keeps the rate of the previous item
            }
            // A zero quantity or a 0.00 price marks the row unavailable: red 0, error text and
            // greyed plus; the stored equipQty for that row is set to 1 while the screen shows 0.
            if (quantity != 0 && !item.getItemPrice().equals("0.00")) {
                quantityText.setTextColor(Color.BLACK);
            } else {
                quantityText.setTextColor(Color.RED);
                noItemErrorText = singleCartItemView.findViewById(R.id.cart_noitem_error);
                noItemErrorText.setVisibility(View.VISIBLE);
                addImage.setImageResource(R.drawable.plus_button_inactive);
                quantityText.setText("0");
                updateItemQuantityInDb(item.getViewId(), 1);
            }
            AppLogger.debug("CartHomeFragment", "Actual eachItemRate = " +
                    eachItemRate);
            // The row shows the rounded amount, e.g. 136.5 becomes $137, while cartPrice adds up
            // the unrounded values.
            String text = "$" + Math.round(eachItemRate);
            rentalRateValue.setText(text);
            removeFromCartText = singleCartItemView.findViewById(R.id.remove_from_cart);
            removeFromCartText.setOnClickListener(new RemoveItemClickListener(this, item));

            singleCartItemView.findViewById(R.id.divider_line);
            itemListLayout.addView(singleCartItemView, count);
            itemViews.put(item.getViewId(), singleCartItemView);
            cartPrice = cartPrice + eachItemRate;
            count++;
        }
        // Checkout stays grey with no listener while the summed price is zero; otherwise it turns
        // yellow and taps go to onClick.
        if (cartPrice == 0) {
            checkoutButton.setBackgroundColor(Color.LTGRAY);
            checkoutButton.setOnClickListener(null);
        } else {
            checkoutButton.setBackgroundColor(getResources().getColor(R.color.yellow));
            checkoutButton.setOnClickListener(this);
        }
        // E.g. rows of 136.5 and 20.25 add to 156.75 and show $157.
        cartTotal = Math.round(cartPrice);
        String text = "$" + cartTotal;
        estTotalRateValue.setText(text);
    }

    /**
     * String.valueOf turns null into the text null before encoding; every Java platform must
     * support UTF-8, so the catch only wraps the checked exception.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes this account's rows, zeroes the badge count, strips the list, points and checkout
     * views, then asks the host activity to switch screens with 1001. The host activity must
     * implement HeaderCallbacks.
     */
    private void clearCart() {
        cartDbHelper.deleteByEmail(getAccountKey());
        AppSession.setCartItemCount(0);
        if (itemListLayout != null) itemListLayout.removeAllViews();
        // removeView ignores a view that is not its child, so the total label and value are
        // removed from both containers, whichever one holds them.
        scrollLayout.removeView(listHeaderLayout);
        homeLayout.removeView(pointsText);
        homeLayout.removeView(checkoutButton);
        homeLayout.removeView(estTotalRateLabel);
        homeLayout.removeView(estTotalRateValue);
        scrollLayout.removeView(estTotalRateLabel);
        scrollLayout.removeView(estTotalRateValue);
        HeaderCallbacks headeCallbacks = (HeaderCallbacks)
                getActivity();
        headeCallbacks.onHeaderItemSelected(1001, "cartmainscreen");
    }

    /**
     * Asks for the branch nearest a zip code; zipCode is stored first because
     * createBranchCallback's reply handler shows and saves it. A null zip sends nothing.
     */
    private void fetchNearbyBranch(String zip) {
        if (zip != null) {
            zipCode = zip;
            JSONObject json = new JSONObject();
            try {
                json.put("DeviceType", "android");
                json.put("Zipcode", dialogHelper.formatZipCode(zip));
                if (userSession.isLoggedIn() && userSession.isEspUser()) {
                    // Logged-in ESP users also send their pickup location as Account.
                    json.put("Account", userSession.getPickupLocation());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            new HertzServiceLoader(json,
                    "https://api.equipment.example/c/aem/servlets/services/svc.getNearByBranchNew.json?",
                    rentalRatesCallback, getActivity());
        }

    }

    /**
     * Fetches the bookable lead time in days; until a 200 reply arrives the default of 2 stays in
     * force, and replies without a Status Code or with a non-200 code are ignored.
     */
    private void requestReservationInterval() {
        reservationIntervalListener = new StringCallback() {

            @Override
            public void onResult(String result) {
                JSONObject reservationObj = null;
                try {
                    if ((result != null && !result.equals("")) && result.contains("Status Code")) {
                        reservationObj = new JSONObject(result);
                        if (reservationObj.getString("Status Code").equals("200")) {

                            reservationInterval = reservationObj.getString("ReservationInterval");
                            AppLogger.debug("CartHomeFragment",
                                    " getReservationIntervalService result = " + reservationInterval);
                            // Re-applies the stored dates against the new interval, which can move
                            // a start that now falls too early and save the moved dates.
                            updateUiWithDbValues(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        AppLogger.debug("CartHomeFragment", "ENTER getReservationIntervalService ");
        new HertzServiceLoader(null,
                "https://api.equipment.example/c/web/servlets/services/svc.getReservationInterval.json",
                reservationIntervalListener, getActivity());
    }

    /**
     * Sums each item's stored total price, not unit prices, so it counts on renderCartItems or the
     * quantity methods having set those totals; e.g. 136.5 and 20.25 give 157, which also goes to
     * the location store for onResume to compare.
     */
    final long computeTotalPrice() {
        double total = 0;
        for (CartItem item : cartItems) {
            total += item.getTotalPrice();
        }
        cartTotal = Math.round(total);
        cartPriceHelper.setTimestamp(cartTotal);
        return cartTotal;
    }


    /**
     * Reloads the user's accounts; a successful reply replaces the session's account maps, then
     * requests the nearby branch and refreshes the header labels. 701 and 700 show their alerts
     * and other failures show the reply's message or a generic one.
     */
    private void fetchAccountInfo() {
        StringCallback switchAccountListener = new StringCallback() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        if (result == "701" || result.equals("701")) {
                            dialogHelper.showAlert(getResources()
                                            .getString(R.string.error_title),
                                    getResources().getString(R.string.server_down),
                                    getActivity());
                        } else if (result == "700" || result.equals("700")) {
                            dialogHelper.showAlert(getResources().getString(R.string.error_title),
                                    getResources().getString(R.string.connection_retry),
                                    getActivity());
                        } else if (result.contains("Status Code")) {
                            JSONObject responseObj = new JSONObject(result);
                            if (responseObj.getString("Status Code").
                                    equals("200")) {
                                // A 200 reply still counts as a failure when it carries a Status
                                // Message without the word Success.
                                if (responseObj.has("Status Message") &&
                                        !responseObj.getString("Status Message")
                                                .contains("Success")) {
                                    dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
                                            responseObj.getString("Status Message"),
                                            getActivity());
                                } else {
                                    JSONArray accountInfoArray = responseObj.getJSONArray("Data");

                                    if (accountInfoArray != null && accountInfoArray.length() > 0) {
                                        // LinkedHashMap keeps accounts in reply order; a repeated
                                        // account number keeps its first position but takes the
                                        // last name. The second map pairs every account with the
                                        // session's current country.
                                        LinkedHashMap<String, String> accountDetails = new LinkedHashMap<String, String>();
                                        LinkedHashMap<String, String> countryCode = new LinkedHashMap<String, String>();

                                        for (int i = 0; i < accountInfoArray.length(); i++) {
                                            JSONObject arrayObj = accountInfoArray.getJSONObject(i);
                                            String accountNameFetchedFromJSON = arrayObj.getString("AccountName");
                                            String accountNumberFetchedFromJSON = arrayObj.getString("AccountNumber");

                                            accountDetails.put(accountNumberFetchedFromJSON, accountNameFetchedFromJSON);
                                            countryCode.put(accountNumberFetchedFromJSON, userSession.getCountry());
                                        }
                                        userSession.setPageParams(accountDetails);
                                        userSession.setUserParams(countryCode);
                                    }
                                    // getSessionToken() is passed as the zip code, the same value
                                    // updateUiWithDbValues shows as the branch zip.
                                    fetchNearbyBranch(userSession.getSessionToken());
                                    updateAccountLabels();
                                }

                            } else if (responseObj.has("Status Message")) {
                                dialogHelper.showAlert(getResources()
                                                .getString(R.string.serverissue_title),
                                        responseObj.getString("Status Message"),
                                        getActivity());
                            } else {
                                dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
                                        getResources().getString(R.string.alert_oops),
                                        getActivity());
                            }
                        } else {
                            dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
                                    getResources().getString(R.string.server_down),
                                    getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLogger.debug("Switch Account Response", "no response");
                }
            }
        };
        new HertzServiceLoader(null,
                "https://api.equipment.example/c/mobile/servlets/myaccservices/svc.getUserAccountInfo.json?",
                switchAccountListener, getActivity());

    }

    /**
     * Builds the end-date handler; only an end that passes the start check moves endCalendar,
     * updates the items and location store, and re-prices the cart.
     */
    private void createToDateListener() {
        toDatePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar tempToDate = Calendar.getInstance();
                tempToDate.set(Calendar.YEAR, year);
                tempToDate.set(Calendar.MONTH, monthOfYear);
                tempToDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date pickedEndDate = tempToDate.getTime();
                AppLogger.debug("DATEEE", "curDate,mSelectedStartDate=" + selectedStartDate
                        + "selectedEndDate=" + pickedEndDate);
                // An end before the start, or with the same day of month and same weekday as the
                // start, is refused with an alert and changes nothing.
                if (pickedEndDate.before(selectedStartDate) ||
                        ((pickedEndDate.getDate() == selectedStartDate.getDate()) &&
                                (pickedEndDate.getDay() == selectedStartDate.getDay()))) {
                    // ToDate cannot be on or before FromDate

                    dialogHelper.showAlert("", getResources().
                            getString(R.string.todate_fromdate), getActivity());
                } else {
                    dateSelected = true;
                    // Only year, month and day are set, so endCalendar keeps the time of day it
                    // already had.
                    endCalendar.set(Calendar.YEAR, year);
                    endCalendar.set(Calendar.MONTH, monthOfYear);
                    endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    selectedEndDate = endCalendar.getTime();
                    AppLogger.debug("CartHomeFragment", "ROBIN CART DATE mSelectedStartDate= "
                            + selectedStartDate + " && mSelectedEndDate = " + selectedEndDate);
                    setToDate(selectedEndDate);
                    AppLogger.debug("CartHomeFragment", "ROBIN CART final call to RATES");
                    fetchRentalRates(true);
                }
            }
        };

    }

    /**
     * Builds the start-date handler; a start is refused when too early or after the chosen end,
     * and accepted otherwise.
     */
    private void createFromDateListener() {
        fromDatePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar tempStartDate = Calendar.getInstance();
                tempStartDate.set(Calendar.YEAR, year);
                tempStartDate.set(Calendar.MONTH, monthOfYear);
                tempStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date selectedDate = tempStartDate.getTime();
                // The earliest allowed start is midnight two days ahead, a fixed two days here
                // while the picker's own minimum uses reservationInterval.
                Calendar now = Calendar.getInstance();
                now.add(Calendar.DAY_OF_YEAR, 2);
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                Date curDate = now.getTime();
                AppLogger.debug("DATEESTART " +
                        " normal" + "111", "mSelectedStartDate=" +
                        selectedStartDate + "selectedDate=" +
                        selectedDate);
                if (curDate.after(selectedDate)) {
                    // fromDate must not be earlier than current date + 2 days

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(R.string.fromdate_currentdate);
                    dialog.setPositiveButton(R.string.okay,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.dismiss();
                                }
                            });
                    dialog.show();

                } else if (selectedEndDate != null && selectedDate.after(selectedEndDate)) {
                    // fromDate cannot be after enddate

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(R.string.fromdate_enddate);
                    dialog.setPositiveButton(R.string.okay,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    // A valid start moves startCalendar, updates the views, every item and the
                    // location store, then re-prices the cart; only year, month and day change.
                    dateSelected = true;
                    startCalendar.set(Calendar.YEAR, year);
                    startCalendar.set(Calendar.MONTH, monthOfYear);
                    startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    selectedStartDate = startCalendar.getTime();

                    setFromDate(selectedStartDate);
                    fetchRentalRates(true);
                }
            }
        };
    }

    /*
     * Function to make webservice call to get rental rates
     */
    private void fetchRentalRates(final boolean refreshUI) {
        // Rebuilt on each call; a null result map counts as a failure only while the loading
        // dialog shows, in which case it alerts, cancels the batch and closes the dialog.
        ratesCallback = new RequestBatch.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> results) {

                if (results == null) {
                    if (progressDialog.isShowing()) {
                        dialogHelper.showAlert("", getResources().
                                getString(R.string.rateserror_message), getActivity());
                        ratesRequest.cancel();
                        progressDialog.dismiss();
                    } else {
                        return;
                    }
                } else {
                    String inString = null;
                    AppLogger.debug("CartHomeFragment", "started RATES_URL**********  " +
                            "RESPONSE RECEIVED ;; map.size()= " + results.size());

                    // Prices are applied only when the reply holds one entry per cart item; a
                    // reply of any other size changes nothing but still closes the dialog below.
                    if (results.size() == cartItems.size()) {
                        try {
                            for (final CartItem item : cartItems) {
                                for (Map.Entry<String, String> entry : results.entrySet()) {
                                    if (item.getViewId().equals(entry.getKey())) {
                                        inString = results.get(item.getViewId());
                                        if (inString != null) {
                                            JSONObject json = new JSONObject(inString);
                                            if (json.has("isSuccess")
                                                    && json.getString("isSuccess")
                                                    .equalsIgnoreCase("True")
                                                    && json.has("rentalAmt")) {
                                                AppLogger.debug("CartHomeFragment", " rentalAmt enter");
                                                AppLogger.debug("CartHomeFragment",
                                                        "started makeRentalManServiceCall**************  " +
                                                                "itemList.ITEM= " +
                                                                json.getString("rentalAmt"));
                                                // A rental amount of 0.00 drops the quantity to 0 as
                                                // well, which renderCartItems then shows as an
                                                // unavailable row. Entries without isSuccess True
                                                // and rentalAmt leave the item as it was.
                                                if (!json.getString("rentalAmt").equals("0.00")) {
                                                    item.setItemPrice( json.getString("rentalAmt"));

                                                    AppLogger.debug("CartHomeFragment",
                                                            " rentalAmt update");
                                                } else {
                                                    item.setItemPrice( "0.00");
                                                    item.setQuantity(0);
                                                }

                                            }
                                        }
                                    }

                                }
                            }

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (refreshUI) {
                                renderCartItems();
                            }

                            // Writes the shared dates and the new unit prices to every row, also
                            // when refreshUI is false.
                            saveDatesAndPricesToDb();

                        } catch (JSONException j) {
                            // A malformed entry still re-renders with the prices applied so far
                            // but skips the database write.
                            renderCartItems();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            j.printStackTrace();

                        }
                        ratesParams.clear();
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
        // Nothing is requested for an empty cart; a loading dialog opens unless one already shows,
        // and the batch runs over every item with ratesParams.
        if (cartItems.size() > 0) {
            if (progressDialog == null ||
                    (progressDialog != null && !progressDialog.isShowing())) {
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.show();
            }
            AppLogger.debug("CartHomeFragment", "started RATES_URL**********  " +
                    "STARTED ");
            ratesRequest = new RequestBatch(ratesParams, ratesCallback, "RENTAL_RATES");
            ratesRequest.startRequests(cartItems, getActivity());
        }
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; any failure shows a toast with the exception message.
     */
    @SuppressLint("MissingPermission")
    private void dialPhone(String phnNum) {
        if (phnNum == null)
            return;
        try {
            AppLogger.warn("Within", "OnClick>>>>");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phnNum));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Key for this user's cart rows: the account id when logged in, otherwise GUEST, passed
     * through DialogHelper.toAccountKey; queries, deletes, badge counts and the PDF name all use
     * it.
     */
    private String getAccountKey() {
        String account = userSession.isLoggedIn() ? userSession.getAccountId() :
                "GUEST";
        return dialogHelper.toAccountKey(account);
    }

    /**
     * Deletes by the item's index with a bound argument; the transaction is always marked
     * successful, so a delete that matches nothing still commits.
     */
    private void deleteCartItemFromDb(String cartItemIndex) {
        database.beginTransaction();
        String where = "equipmentnameindex = ?";
        database.delete("HertzCartTable", where, new String[]{cartItemIndex});
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Handles replies to fetchNearbyBranch: 701 and 700 show their alerts, a 200 reply whose
     * Status Message lacks Success shows the zip with the generic branch label, and any other 200
     * reply parses the first branch and applies it through updateLocation with database writes.
     */
    private void createBranchCallback() {
        rentalRatesCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    JSONObject json = null;
                    try {
                        if (result == "701" ||
                                result.equals("701")) {
                            dialogHelper.showAlert(getResources()
                                            .getString(R.string.error_title),
                                    getResources().getString(R.string.server_down), getActivity());
                        } else if (result == "700" || result.equals("700")) {
                            dialogHelper.showAlert(getResources().getString(R.string.error_title),
                                    getResources().getString(R.string.connection_retry), getActivity());
                        } else if (result.contains("Status Code")) {
                            json = new JSONObject(result);
                            if (json.getString("Status Code").
                                    equals("200")) {
                                if (json.has("Status Message") &&
                                        !json.getString("Status Message").
                                                contains("Success")) {

                                    if (branchZipText != null) {
                                        branchZipText.setText(zipCode);
                                    }
                                    if (branchText != null) {
                                        branchText.setText(getResources().
                                                getString(R.string.item_detail_your_branch));
                                    }
                                } else {

                                    parseBranchInfo(json);
                                    updateLocation(zipCode, true);
                                    AppLogger.debug("CartHomeFragment",
                                            "start makeRentalManServiceCall from ZIPCODE  branch ");
                                }
                            }
                        }
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Picks the account to show: the pickup location when the name map holds it, otherwise the
     * first user-params entry, which also becomes the pickup location and sets the session country
     * from its value.
     */
    private void updateAccountLabels() {
        headerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> pageParams = userSession.getPageParams();
        String accountNumber = null;
        if (userSession.getPickupLocation() != null && pageParams.containsKey(userSession.getPickupLocation())) {
            accountNumber = userSession.getPickupLocation();
        } else if (userSession.getUserParams() != null
                && userSession.getUserParams().size() > 0) {
            accountNumber = userSession.getFirstKey();
            userSession.setPickupLocation(accountNumber);
            userSession.setCountry(userSession.getFirstValue());
        }
        accountNumberText.setText("Account " + accountNumber);
        String accountName = null;

        if (pageParams != null) {
            // The name is looked up by account number in the page-params map; without a match the
            // name view is left empty.
            accountName = pageParams.get(accountNumber);
        }

        accountNameText.setText(accountName);
    }

    /*
     * Function to save the set prices to DB
     */
    private void saveDatesAndPricesToDb() {
        // Every row gets the same startDate and endDate from the shared calendars plus its own
        // unit price; the transaction is marked successful in finally, so rows updated before an
        // exception stay committed.
        database.beginTransaction();
        AppLogger.debug("CartHomeFragment", "updateDBDateandPriceValue  start() pricee=");
        try {
            for (CartItem item : cartItems) {

                // The id is placed into the where clause after escapeQuotes rather than bound as
                // an argument.
                String cartItemIndex = escapeQuotes(item.getViewId());
                AppLogger.debug("CartHomeFragment", "updateDBDateandPriceValue  start() pricee valu=" + item.getItemPrice());
                ContentValues cv = new ContentValues();
                cv.put("startDate", startCalendar.getTimeInMillis());
                cv.put("endDate", endCalendar.getTimeInMillis());
                cv.put("itemprice", item.getItemPrice());
                String where = "equipmentnameindex = '" + cartItemIndex + "'";
                database.update("HertzCartTable", cv, where, null);
            }


        } catch (Exception e) {
            AppLogger.error("CartHomeFragment", "Exception in updateDBDateVlaue =" + e.getMessage());
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }

    }

    /**
     * Writes the new quantity for one item. The update runs only when this account has at least
     * one row, and the transaction is ended in either case.
     */
    private void updateItemQuantityInDb(String itemId, int newQty) {
        // The count query only checks that this account has rows; the update itself matches on the
        // item index alone.
        database.beginTransaction();
        Cursor cursor = null;
        String cartItemIndex = escapeQuotes(itemId);

        cursor = database.query("HertzCartTable",
                new String[]{"equipQty"},
                "loggedinusermailid=?",
                new String[]{getAccountKey()}, null, null, null);
        AppLogger.debug("CartHomeFragment", "updateDBValue cursor Count  ==" +
                cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            try {
                AppLogger.debug("CartHomeFragment", " updateDBValue FINAL cursor1 count = ");
                ContentValues cv = new ContentValues();
                cv.put("equipQty", newQty);

                String where = "equipmentnameindex = '" + cartItemIndex + "'";
                database.update("HertzCartTable", cv, where, null);
            } catch (Exception e) {
                AppLogger.debug("CartHomeFragment", " crash in update = " + e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // With no rows nothing was written, so the transaction ends without being marked
            // successful.
            database.endTransaction();
        }
    }

    /**
     * Seeds the shared calendars from the first stored item, since all items share one range, and
     * copies them to every item as MMddyy strings; an empty cart leaves both calendars at the
     * current time.
     */
    private void loadCartDates() {
        endCalendar = Calendar.getInstance();
        if (cartItems != null && cartItems.size() > 0) {
            CartItem item = cartItems.get(0);
            Long sDate = item.getStartDateMillis();
            Long eDate = item.getEndDateMillis();
            startCalendar.setTimeInMillis(sDate);
            endCalendar.setTimeInMillis(eDate);
            updateItemDates();
        }
    }

    /**
     * Copies the shared calendars to each item as MMddyy strings only; the items' millis fields
     * are left as they are.
     */
    private void updateItemDates() {
        String start = dateFormatMMddyy.format(startCalendar.getTime());
        String end = dateFormatMMddyy.format(endCalendar.getTime());
        for (CartItem item : cartItems) {
            item.setStartDate(start);
            item.setEndDate(end);
        }
    }

    /**
     * The ESP flag is stored as the string true or false, and only ESP users get their pickup
     * location as account number.
     */
    private void applyAccountToItems() {
        for (CartItem item : cartItems) {
            item.setEspUser("" + userSession.isEspUser());
            if (userSession.isEspUser()) {
                item.setAccountNumber(userSession.getPickupLocation());
            }
        }
    }

    /**
     * Checkout and the account header both navigate through whichever container previousScreen
     * names.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_next_btn: {
                // Logged-in users go on to review the request; others are sent to the account
                // screen first, with the cart as the screen to return to.
                if (userSession.isLoggedIn()) {
                    if (previousScreen.equals("solutioncartscreen")) {
                        ((SolutionsContainerFragment) getParentFragment())
                                .navigateTo("cartreviewrequest", null,
                                        "solutioncartscreen");
                    } else {
                        ((CatalogContainerFragment) getParentFragment())
                                .navigateToCatalogScreens("cartreviewrequest",
                                        null, "cartmainscreen");
                    }
                } else {
                    if (previousScreen.equals("solutioncartscreen")) {
                        ((SolutionsContainerFragment) getParentFragment())
                                .navigateTo("AccountOnLaunchfromCart", null,
                                        "solutioncartscreen");
                    } else {
                        ((CatalogContainerFragment) getParentFragment())
                                .navigateToCatalogScreens("AccountOnLaunchfromCart",
                                        null, "cartmainscreen");
                    }
                }
                break;
            }
            case R.id.cart_hdr_layout: {
                // Saved before switching so onResume can tell whether the user picked a different
                // account and prices need fetching again.
                previousAccount = userSession.getPickupLocation();
                if (previousScreen.equals("solutioncartscreen")) {
                    ((SolutionsContainerFragment) getParentFragment())
                            .navigateTo("switchUserAccount",
                                    null, "solutioncartscreen");
                } else {
                    ((CatalogContainerFragment) getParentFragment())
                            .launchCatalogSubScreens("cartmainscreen",
                                    "switchUserAccount", null, null, null);
                }
            }
            break;
        }

    }

    /**
     * The date argument fills the views, but items take their millis from startCalendar, so
     * callers set startCalendar to the same day first; the location store also receives the date.
     */
    private void setFromDate(Date date) {
        String start = dateFormatMMddyy.format(date);
        updateFromDateViews(date, start, true);
        cartPriceHelper.setUpdatedAt(date);
    }

    private void updateFromDateViews(Date date, String start, boolean updateDb) {
        String dayOfMonth = dayFormat.format(date);
        String dayOfWeek = weekdayFormat.format(date);
        String monthOfYear = monthFormat.format(date);
        fromDateText.setText(dayOfMonth);
        fromDateDay.setText(dayOfWeek);
        fromDateMonth.setText(monthOfYear);
        if (updateDb) {
            AppLogger.debug("CartHomeFragment", "before updating db date =" + startCalendar.getTime());
            for (CartItem item : cartItems) {
                // Only with updateDb true do the items change, getting startCalendar's millis and
                // the MMddyy string.
                item.setStartDateMillis(startCalendar.getTimeInMillis());
                item.setStartDate(start);
            }
        }
    }

    /**
     * Applies a branch to every item and saves it: with updateDb true from branchInfo, filled by
     * parseBranchInfo, otherwise from the session values getBillingZip, getDeviceId and
     * getPromoCode. Nothing happens without a session token.
     */
    private void updateLocation(final String zip, final boolean updateDb) {
        if (userSession.getSessionToken() != null) {
            zipCode = zip;
            String branchCode, branchDesc, address, jobsite;
            if (updateDb) {
                // Address lines join with | only when the second is non-empty;
                // updateUiWithDbValues turns | back into a line break for display.
                String separator = branchInfo.getAddress2().isEmpty() ? "" : "|";
                branchCode = branchInfo.getCode();
                address = branchInfo.getCity() + ", " + branchInfo.getState() + "-" +
                        branchInfo.getZip();

                branchDesc = branchInfo.getAddress1() + separator +
                        branchInfo.getAddress2();
            } else {
                branchCode = userSession.getBillingZip();
                address = userSession.getDeviceId();
                branchDesc = userSession.getPromoCode();
                if (branchCode != null) {
                    branchZipText.setText(zipCode);
                }
            }
            // With a branch code, every item takes the shared dates, the code without its first
            // character, zip, address and description; the location is saved and all prices are
            // fetched again.
            if (branchCode != null) {
                branchText.setText(getResources().
                        getString(R.string.item_detail_your_branch_prefix) + " \n" + branchDesc + "\n" + address);
                String start = dateFormatMMddyy.format(startCalendar.getTime());
                String end = dateFormatMMddyy.format(endCalendar.getTime());
                for (CartItem item : cartItems) {
                    item.setStartDate(start);
                    item.setEndDate(end);
                    item.setBranchCode(branchCode.substring(1));
                    item.setZipCode(zip);
                    item.setBranchAddress(address);
                    item.setBranchDescription(branchDesc);
                    item.setEspUser("" + userSession.isEspUser());
                    if (userSession.isEspUser()) {
                        item.setAccountNumber(userSession.getPickupLocation());
                    }
                }
                AppLogger.debug("CartHomeFragment", "updateLocationViews =" + branchCode);
                cartDbHelper.saveLocation(zip, address, branchCode,
                        branchCode.substring(1), branchDesc);

                fetchRentalRates(true);
            } else {
                // Without a branch code every item loses its branch, price and quantity, so each
                // row renders as unavailable and checkout is disabled.
                branchZipText.setText(zip);
                branchText.setText(getResources().
                        getString(R.string.item_detail_your_branch));
                cartDbHelper.saveLocation(zip, address, null, null, null);
                for (CartItem item : cartItems) {
                    item.setBranchCode("");
                    item.setZipCode(zip);
                    item.setBranchAddress("NA");
                    item.setItemPrice( "0.00");
                    item.setQuantity(0);
                }
                renderCartItems();
            }
        }
    }

    /**
     * Scales the base 200 points by tier from the parsed value: at least 20000 gives ×2.5 (500),
     * at least 10000 ×2.0 (400), at least 5000 ×1.5 (300), anything lower keeps 200; a non-numeric
     * value throws NumberFormatException.
     */
    private void applyPointsMultiplier() {
        double tierMultiplier = Double.parseDouble(userSession.getLanguage());
        if (tierMultiplier >= 20000.0) {
            pointsEarned = pointsEarned * 2.5;
        } else if (tierMultiplier >= 10000.0) {
            pointsEarned = pointsEarned * 2.0;
        } else if (tierMultiplier >= 5000.0) {
            pointsEarned = pointsEarned * 1.5;
        } else {
            return;
        }
    }


    /**
     * Shows the end date and passes it to the cart items and the location store.
     *
     * @param date the selected end date
     */
    private void setToDate(Date date) {
        String end = dateFormatMMddyy.format(date);
        updateToDateViews(date, end, true);
        AppLogger.debug("CartHomeFragment", " endDate for rental rates = " + end);
        AppLogger.debug("CartHomeFragment", "CART updateToDate    setEndToDate=" +
                date);
        cartPriceHelper.setFetchedAt(date);
    }

    /**
     * Fills the three end-date views; with updateDb true every item also gets endCalendar's
     * millis, so callers set endCalendar to the same day first.
     */
    private void updateToDateViews(Date date, String end, boolean updateDb) {
        String dayOfMonth = dayFormat.format(date);
        String dayOfWeek = weekdayFormat.format(date);
        String monthOfYear = monthFormat.format(date);
        toDateText.setText(dayOfMonth);
        toDateDay.setText(dayOfWeek);
        toDateMonth.setText(monthOfYear);
        if (updateDb) {
            for (CartItem item : cartItems) {
                AppLogger.debug("CartHomeFragment", "ROBIN CART START IN endDate for rental rates = "
                        + item.getStartDate() + "  && end date=" + item.getEndDate());

                item.setEndDateMillis(endCalendar.getTimeInMillis());
                item.setEndDate(end);
            }
        }
    }

    /**
     * Shows the first item's branch and dates, resetting selectedStartDate to now plus
     * reservationInterval days on each call; with updateDb true the stored range is checked
     * against that day and may be moved and saved, with false only the date views are filled.
     */
    private void updateUiWithDbValues(final boolean updateDb) {
        endCalendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, Integer.parseInt(reservationInterval));
        selectedStartDate = cal.getTime();
        if (cartItems != null && cartItems.size() > 0) {
            CartItem item = cartItems.get(0);
            Long sDate = item.getStartDateMillis();
            Long eDate = item.getEndDateMillis();
            zipCode = userSession.getSessionToken();
            branchZipText.setText(zipCode);
            String branchText1 = item.getBranchDescription();
            // Stored descriptions use | between address lines, shown here as line breaks.
            if (branchText1 != null && !item.getBranchDescription().equals("")) {
                branchText1 = branchText1.replace('|', '\n');
            }

            branchText.setText(getResources().
                    getString(R.string.item_detail_your_branch_prefix) + "\n" + branchText1 + "\n" + item.getBranchAddress());

            startCalendar.setTimeInMillis(sDate);
            endCalendar.setTimeInMillis(eDate);
            dbStartDate = startCalendar.getTime();
            dbEndDate = endCalendar.getTime();
            AppLogger.debug("CartHomeFragment", "updateUIViewsWithDBValues,dbStartdate = "
                    + dbStartDate);
            AppLogger.debug("CartHomeFragment", "updateUIViewsWithDBValues,dbEnddate = "
                    + dbEndDate);
            selectedEndDate = endCalendar.getTime();
            if (updateDb) {
                // validateDateFields returns false when there is no stored start or it equals the
                // earliest day; then the stored dates are applied as they are.
                boolean isGreyout = validateDateFields(cal);
                if (!isGreyout) {
                    setFromDate(startCalendar.getTime());
                    setToDate(endCalendar.getTime());
                } else {
                    // Otherwise the span is kept in whole days, e.g. 5; DateFormatter moves the
                    // start off a weekend, the end becomes start plus 5 days and is adjusted the
                    // same way.
                    int noofDaysBetween = (int) ((endCalendar.getTimeInMillis() -
                            startCalendar.getTimeInMillis()) / 86400000);
                    dateHelper.adjustForWeekend(startCalendar);
                    endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    endCalendar.add(Calendar.DAY_OF_YEAR, noofDaysBetween);
                    dateHelper.adjustForWeekend(endCalendar);
                    try {
                        database.beginTransaction();
                        ContentValues cv = new ContentValues();
                        cv.put("startDate", startCalendar.getTimeInMillis());
                        cv.put("endDate", endCalendar.getTimeInMillis());
                        // The update has no where clause, so these dates go to every row in the
                        // table.
                        database.update("HertzCartTable", cv, null, null);
                        database.setTransactionSuccessful();
                        database.endTransaction();
                        setFromDate(startCalendar.getTime());
                        setToDate(endCalendar.getTime());
                    } catch (Exception e) {
                        AppLogger.debug("Exception in Condiion of greyout weekends>>",
                                e.getMessage());
                    }
                }
            } else {
                updateFromDateViews(startCalendar.getTime(),
                        dateFormatMMddyy.format(startCalendar.getTime()), false);
                updateToDateViews(endCalendar.getTime(),
                        dateFormatMMddyy.format(endCalendar.getTime()), false);
            }
        }
    }

    // Moves stored dates that lie before the first bookable day; returns true when the dates were shown here.
    private boolean validateDateFields(Calendar tmpCal) {
        // Returns true when it moved the range or applied a start later than the earliest day,
        // false otherwise; both true cases already set the views and items.
        boolean isGreyOutValid = false;
        AppLogger.debug("CartHomeFragment", "validateDateFields  start() dbStartdate==" + dbStartDate);
        AppLogger.debug("CartHomeFragment", "validateDateFields  start() mSelectedStartDate==" + selectedStartDate);
        if (dbStartDate != null) {
            if (dbStartDate.equals(selectedStartDate)) {
                AppLogger.debug("CartHomeFragment", "validateDateFields  dbStartdate.equals(mSelectedStartDate)()");
            } else if (dbStartDate.before(selectedStartDate)) {
                database.beginTransaction();
                // E.g. a stored start two days too early with a 4-day span becomes the earliest
                // day and ends 4 days later; the update has no where clause, so every row gets
                // these dates.
                int noofDays = (int) ((dbEndDate.getTime() - dbStartDate.getTime()) / (1000 * 60 * 60 * 24));
                startCalendar.setTime(selectedStartDate);
                endCalendar.setTime(selectedStartDate);
                isGreyOutValid = true;
                endCalendar.add(Calendar.DAY_OF_YEAR, noofDays);
                selectedEndDate = endCalendar.getTime();
                ContentValues cv = new ContentValues();
                cv.put("startDate", tmpCal.getTimeInMillis());
                cv.put("endDate", endCalendar.getTimeInMillis());
                database.update("HertzCartTable", cv, null, null);
                database.setTransactionSuccessful();
                database.endTransaction();
                setFromDate(selectedStartDate);
                setToDate(selectedEndDate);
            } else {
                AppLogger.debug("CartHomeFragment", "validateDateFields  2222222222)");
                // A stored start later than the earliest day becomes the selected start unchanged,
                // with the stored end.
                selectedStartDate = dbStartDate;
                setFromDate(selectedStartDate);
                setToDate(dbEndDate);
                isGreyOutValid = true;
            }
        }
        return isGreyOutValid;
    }

    /**
     * Draws the scroll layout at its current size onto one PDF page 40 points wider and 30 taller,
     * then writes it to cart plus the account key plus .pdf in the app's external Downloads
     * folder, replacing an earlier file of that name. Returns false when storage permission is
     * missing or writing fails.
     */
    public boolean exportCartToPdf() {
        boolean isSavedAsPdf = false;
        if (!checkStoragePermission()) return false;
        PdfDocument document = new PdfDocument();
        View content = null;

        if (itemListLayout != null) {
            content = scrollLayout;
        }

        int pageWidthPts = content.getWidth() + 40;
        int pageHeightPts = content.getHeight() + 30;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidthPts, pageHeightPts,
                1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        File pdfDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!pdfDir.exists()) pdfDir.mkdir();
        content.draw(page.getCanvas());
        document.finishPage(page);
        String pdfName = "cart" + getAccountKey() + ".pdf";
        AppLogger.debug("CartHomeFragment", "pdfName = " + pdfName);
        File file = new File(pdfDir, pdfName);
        try {
            file.createNewFile();
            OutputStream out = new FileOutputStream(file);
            document.writeTo(out);
            document.close();
            out.close();
            isSavedAsPdf = true;
        } catch (IOException ex) {
            AppLogger.debug("CartHomeFragment", "IO error = " + ex.getMessage());
        }
        return isSavedAsPdf;
    }

    /**
     * On API 23 and later the write permission must be granted at runtime; if it is not, a request
     * with code 3 starts and false is returned, so export must be tried again after the user
     * answers.
     */
    public boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {
                AppLogger.warn("TAG", "Permission is revoked");
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 3 matches checkStoragePermission; a grant does nothing here, so the export only
        // runs when it is requested again.
        if (requestCode == 3) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // permission denied and "don't ask again" chosen: point the user to the settings
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.
                        WRITE_EXTERNAL_STORAGE)) {
                    DialogHelper.showPermissionSettings(getActivity(),
                            getString(R.string.alert_permission_off_storage));
                }

            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {


    }

    /**
     * Pauses analytics lifecycle collection; onResume restarts it with collectLifecycleData.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debug("CartHomeFragment", "CART onPause    setEndToDate=" +
                selectedEndDate);
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Picks one refresh path, then for logged-in users refreshes the header badge and, for ESP
     * users, the account list.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug("CartHomeFragment", "CART onResume    " +
                "ModuleData.getCartItemCount()=" + AppSession.getCartItemCount());
        // The session guest flag is read as a pending branch change; it is reset so the change
        // applies once, and the cart is reloaded and re-priced for the session's zip without using
        // branchInfo.
        boolean isJobsiteUpdated = userSession.isGuest();
        AppLogger.warn("CartHomeFragment", "inside onResume,    isJobsiteUpdated== " + isJobsiteUpdated);
        if (isJobsiteUpdated) {
            zipCode = userSession.getSessionToken();
            if (ratesRequest != null) {
                ratesRequest.cancel();
            }
            userSession.setGuest(false);
            cartItems = cartDbHelper.getCartItems(this, getAccountKey());
            updateLocation(userSession.getSessionToken(), false);
        } else if (AppSession.getCartItemCount() == 0) {
            AppLogger.debug("CartHomeFragment",
                    "CART onResume    clearCompleteCart() as itemcont = 0 ");
            clearCart();
        } else {
            // A location-store total different from cartTotal, or a favorites change, reloads the
            // items from the database before the rows are rebuilt.
            if (cartPriceHelper.getTimestamp() != cartTotal) {
                cartItems = cartDbHelper.getCartItems(this, getAccountKey());
                cartTotal = cartPriceHelper.getTimestamp();
            } else if (AppSession.favoritesChanged) {
                if (cartItems != null) {
                    cartItems.clear();
                    cartItems = cartDbHelper.getCartItems(this, getAccountKey());
                    AppSession.favoritesChanged = false;
                }
            }
            renderCartItems();
        }
        if (userSession.isLoggedIn()) {
            // The badge shows the summed equipQty of this account's rows, not the number of rows.
            int cntFrmDb = cartDbHelper.sumEquipQty(getAccountKey());
            AppSession.setCartItemCount(cntFrmDb);
            HeaderCallbacks headeCallbacks = (HeaderCallbacks)
                    getActivity();
            headeCallbacks.navigateTo(null);
            if (userSession.isEspUser()) {
                fetchAccountInfo();
                // Returns early after tracking the view only when an account was remembered and is
                // still the pickup location; otherwise the remembered account is updated and any
                // running rates request is cancelled.
                if (previousAccount != null || !userSession.isLoggedIn()) {
                    if (previousAccount == null || previousAccount.equals(userSession.getPickupLocation())) {
                        Config.collectLifecycleData();
                        Analytics.trackState("catalog:cart:View",
                                UserSession.getInstance(getActivity()).getPageStatusMap("catalog:cart:View"));
                        return;
                    }
                }
                AppLogger.debug("CartHomeFragment", " onResume    Fetching hte rates again for account switch=");
                previousAccount = userSession.getPickupLocation();
                if (ratesRequest != null) {
                    ratesRequest.cancel();
                }
            }
        }
        Config.collectLifecycleData();
        Analytics.trackState("catalog:cart:View",
                UserSession.getInstance(getActivity()).getPageStatusMap("catalog:cart:View"));

    }

    /**
     * Finds the item's row through itemViews and reads the quantity from the row's text, not from
     * the item; below 99 it adds one and stores it on the item and in the database, at 99 it only
     * greys plus. E.g. 98 becomes 99 and plus turns inactive.
     */
    public void incrementItemQuantity(Object viewModelItem) {
        EditText quantityEdText;
        for (CartItem modelObj : cartItems) {
            if (((CartItem) viewModelItem).getViewId()
                    .equals(modelObj.getViewId())) {
                View view = (View) itemViews.get(modelObj.getViewId());
                quantityEdText = view.findViewById(R.id.cart_item_quantity);
                int value = Integer.parseInt(quantityEdText.getText().toString());
                if (value >= 1) {
                    ImageView img = view.findViewById(R.id.cart_delete_image);
                    img.setImageResource(R.drawable.minus_button_active);
                }
                ImageView img1 = view.findViewById(R.id.cart_add_image);
                if (value >= 99) {
                    img1.setImageResource(R.drawable.plus_button_inactive);
                    continue;
                }
                value++;
                img1.setImageResource(R.drawable.plus_button_active);
                quantityEdText.setText("" + value);
                modelObj.setQuantity(value);
                updateItemQuantityInDb(modelObj.getViewId(), value);
                if (value == 99) {
                    img1.setImageResource(R.drawable.plus_button_inactive);
                }
                if (!modelObj.getItemPrice().equals("0.00")) {
                    // Row total is unit price times the new quantity, e.g. 45.50 × 4 = 182.0 shown
                    // as $182; the caller refreshes the cart total afterwards.
                    double eachItemRate = Double.parseDouble(modelObj.getItemPrice());
                    eachItemRate = eachItemRate * value;
                    modelObj.setTotalPrice(eachItemRate);
                    String text = "$" + Math.round(eachItemRate);
                    dialogHelper.formatAmount(eachItemRate);
                    rentalRateValue = view.findViewById(R.id.cart_est_rental_rate_value);
                    rentalRateValue.setText(text);
                }
            }
        }

    }

    /**
     * Quantity never drops below 1: only values of 2 or more go down by one. Going from 2 to 1
     * greys minus, and leaving 99 or more turns plus active again.
     */
    public void decrementItemQuantity(Object viewModelItem) {
        EditText quantityEdText;
        AppLogger.debug("CartHomeFragment", " Enter onItemAdded ");
        for (CartItem modelObj : cartItems) {
            if (((CartItem) viewModelItem).getViewId().equals
                    (modelObj.getViewId())) {
                AppLogger.debug("CartHomeFragment", "modelobj.getmViewId() = " + modelObj.getViewId());
                View view = (View) itemViews.get(modelObj.getViewId());
                quantityEdText = view.findViewById(R.id.cart_item_quantity);
                int value = Integer.parseInt(quantityEdText.getText().toString());
                ImageView img = view.findViewById(R.id.cart_delete_image);
                if (value >= 2) {
                    if (value == 2) {
                        img.setImageResource(R.drawable.minus_button_inactive);
                    } else {
                        img.setImageResource(R.drawable.minus_button_active);
                    }
                    if (value >= 99) {
                        AppLogger.debug("CartHomeFragment",
                                " ******* reverting the plus to active ");
                        ImageView img1 = view.findViewById(R.id.cart_add_image);
                        img1.setImageResource(R.drawable.plus_button_active);
                    }
                    value--;
                    quantityEdText.setText("" + value);
                    // A 0.00 price skips the row total, leaving the item's earlier total price in
                    // place for computeTotalPrice.
                    if (!modelObj.getItemPrice().equals("0.00")) {
                        double eachItemRate = Double.parseDouble(modelObj.getItemPrice());
                        eachItemRate = eachItemRate * value;
                        modelObj.setTotalPrice(eachItemRate);
                        String text = "$" + Math.round(eachItemRate);
                        dialogHelper.formatAmount(eachItemRate);
                        rentalRateValue = view.findViewById(R.id.cart_est_rental_rate_value);
                        rentalRateValue.setText(text);
                    }
                    modelObj.setQuantity(value);
                    updateItemQuantityInDb(modelObj.getViewId(), value);
                } else {
                    img.setImageResource(R.drawable.minus_button_inactive);
                }
            }
        }
    }

    /**
     * Keeps only the first entry of records; a missing field throws JSONException, which is
     * printed and leaves branchInfo with the fields set before it.
     */
    public void parseBranchInfo(JSONObject json) {
        branchInfo = new BranchInfo();
        JSONObject value = null;
        JSONArray valueArray = null;
        try {
            valueArray = json.getJSONArray("records");

            if (valueArray != null && valueArray.length() > 0) {
                for (int i = 0; i < 1; i++) {
                    value = valueArray.getJSONObject(i);
                    branchInfo.setZip(value.getString("ZIP_CODE"));
                    branchInfo.setCode(value.getString("BRANCH_CODE"));
                    branchInfo.setName(value.getString("BRANCH_NAME"));
                    branchInfo.setCity(value.getString("CITY"));
                    branchInfo.setState(value.getString("STATE"));
                    branchInfo.setAddress1(value.getString("ADRESS1"));
                    branchInfo.setAddress2(value.getString("ADRESS2"));
                    branchInfo.setPhone1(value.getString("PHONE1"));
                    branchInfo.setDescription(value.getString("BRANCH_DESCRIPTION"));
                }
            }
        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    /**
     * Removes the matching row view, then the item from cartItems and its row from the database;
     * the badge becomes the summed quantities and the header is refreshed, and an empty cart ends
     * in clearCart.
     */
    public void removeItem(Object viewModelItem) {
        EditText quantityEdText;
        boolean removeItem = false;
        AppLogger.debug("CartHomeFragment", " Enter onItemAdded ");
        for (CartItem modelObj : cartItems) {
            if (((CartItem) viewModelItem).getViewId().equals(modelObj.getViewId())) {
                itemListLayout.removeView((View)
                        itemViews.get(modelObj.getViewId()));
                removeItem = true;
                View view = (View) itemViews.get(modelObj.getViewId());
                quantityEdText = view.findViewById(R.id.cart_item_quantity);
                Integer.parseInt(quantityEdText.getText().toString());
            }
        }
        if (removeItem) {

            cartItems.remove((CartItem) viewModelItem);
            deleteCartItemFromDb(((CartItem) viewModelItem).getViewId());

            int cntFrmDb = cartDbHelper.sumEquipQty(getAccountKey());
            AppSession.setCartItemCount(cntFrmDb);
            AppLogger.debug("CartHomeFragment", " final cnt frm D  =" + cntFrmDb);
            ((HeaderCallbacks) getActivity()).navigateTo(null);
        }
        itemCountText.setText(cartItems.size() + " ITEMS");
        if (cartItems.size() == 0) {
            clearCart();
        }


    }

}
