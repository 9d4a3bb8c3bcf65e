/*
 * Shows one catalog equipment entry and lets the user add its variants to a local cart table.
 * onCreate requests the reservation interval and the master product; a 200 reply runs
 * updateJobSiteLocation, which finds a zip code and asks for the nearest branch, then
 * parseMasterProduct, which turns each detail into a CartItem in equipmentItems. The branch reply
 * sets branchModel and branchCode, copies them into every item and calls fetchRentalRates, whose
 * batched replies end in addViewsToLayout drawing one row per item. The date pickers, the cart
 * writes and these steps all share startCalendar, endCalendar, zipCode, branchCode and
 * equipmentItems.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.cart.listener.CartSearch;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.equipment.model.ItemImage;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.locations.service.LocationFinder;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.LoadingDialog;
import com.lansara.hercmobileapp.network.RequestBatch;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
import com.lansara.hercmobileapp.solutions.ui.SolutionsContainerFragment;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseLightTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row buttons built in addViewsToLayout call onItemAdded, onItemDeleted and incrementQuantity
 * with the CartItem of their own row, and parseMasterProduct hands this fragment to every item
 * through setFragment. Several reply handlers read and write the same fields (zipCode, branchCode,
 * branchModel, equipmentItems), so any new request path must leave them consistent with each
 * other.
 */
public class CatalogItemDetailsFragment extends CatalogBaseFragment implements CartSearch {

    private LinearLayout pagerIndicator;
    /**
     * One bullet TextView per pager page, filled by createPageIndicators and recoloured in
     * onPageSelected; it only holds views when there are at least two pages.
     */
    private TextView pageDots[];
    /**
     * Page count at the time the indicators were last built; onPageSelected uses it as its loop
     * bound, so it must match the length of pageDots.
     */
    private int pageCount = 0;
    private PhotoImageLoader.ImageLoadCallback imageLoadListener = null;
    ViewPager imagePager;
    /**
     * The same cache object is given to PhotoImageLoader and read by image URL in the load
     * callback and in loadItemImages, so an image found there is reused when the pager is rebuilt.
     */
    private BitmapCache imageCache = new BitmapCache();
    public PhotoImageLoader imageLoader;
    private RequestBatch rentalRatesLoader;
    private RequestBatch.ResultCallback rentalRatesCallback;
    private ProgressDialog progressDialog = null;
    /**
     * Map handed to each new RequestBatch in fetchRentalRates; it is cleared before every batch
     * and again after a complete set of replies has been applied.
     */
    private HashMap<String, String> rateRequestParams = new HashMap<String, String>();
    private View.OnClickListener retryListener;
    private View.OnClickListener locationSearchListener;
    /**
     * True while the full description is shown, or when the description fits in 170 characters and
     * needs no toggle; the more button's click handler flips it.
     */
    boolean descriptionExpanded = false;
    private RelativeLayout expandFrame;
    Dialog masterProductDialog;
    private TextView descriptionText;
    Dialog locationDialog;
    private ImageView moreButton;
    /**
     * Chosen rental start and end as Date objects, kept in step with startCalendar and endCalendar
     * by initDates, the date listeners and validateDateFields.
     */
    private Date startDate = null;
    private Date endDate = null;
    ScrollView scrollView;
    String description = null;
    private String previousScreen = null;
    /**
     * Checked state of the favourite checkbox clicked most recently; the favourite reply handler
     * reads it when the reply arrives, not when the request was sent.
     */
    private boolean isFavoriteChecked = false;
    private LinearLayout itemDetailsList = null;
    DateFormatter dateUtil;
    /**
     * One CartItem per product detail that has a category, built by parseMasterProduct; rate
     * replies, date changes and branch changes all update these objects in place.
     */
    private ArrayList<CartItem> equipmentItems = new ArrayList<CartItem>();
    /**
     * Items to insert into the cart table; onItemAdded clears it and adds only the clicked item
     * before addItemToCartDb reads it.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
    private ArrayList<ItemImage> imageList = new ArrayList<ItemImage>();
    private TextView itemTypeName;
    private TextView itemDescText1;
    private TextView itemDescText2;
    private CheckBox favoriteCheckBox;
    private TextView estRentalRateLabel, estRentalRateValue, rateTypeLabel;
    CatalogPagerAdapter imageAdapter;
    private HertzDINNextLTProBoldTxtView ratePerDayText;
    private HertzDINNextLTProBoldTxtView ratePerWeekText;
    private HertzDINNextLTProBoldTxtView ratePer4WeekText;
    private ImageView addImageButton;
    private ImageView deleteImageButton;
    private HertzDINNextLTProRegularEditText quantityEdit;
    private TextView addToCartText;
    /**
     * Created with the fragment so it can be set before initDates runs.
     */
    Calendar startCalendar = Calendar.getInstance();
    /**
     * Stays null until initDates creates it, so updateEndDates, the end date picker and
     * validateDateFields depend on initDates having run first.
     */
    Calendar endCalendar = null;
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");
    /**
     * Two digits each for month, day and year with no separators; this text is what the items,
     * cart rows and the suggested items screen receive as date strings.
     */
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("MMddyy");
    private HertzDINNextLTProBoldTxtView assistanceText;
    private HertzVitesseMediumTextView startDateText;
    private HertzVitesseMediumTextView endDateText;
    private HertzVitesseMediumTextView startDayText,endDayText,itemNameText,accountNameText;
    private HertzVitesseLightTextView startMonthText,endMonthText;
    private HertzGothamNarrowBookTxtView yourBranchText,accountNumberText,signInView;
    private HertzDINNextLTProBoldTxtView callBranchText;
    private ImageView locationIcon;
    /**
     * Start and end read from the first cart row; non-null means the cart already fixes the rental
     * dates and the date listeners refuse changes. They are set by loadCartDates and after the
     * first insert in updateCartQuantity, and cleared in onDestroyView.
     */
    Date dbStartDate = null;
    Date dbEndDate = null;
    private DatePickerDialog.OnDateSetListener startDateListener;
    private DatePickerDialog.OnDateSetListener endDateListener;
    /**
     * Inflated row views keyed by equipment name; the quantity and cart handlers find their own
     * row here, because the view fields below are overwritten for every row.
     */
    HashMap<String, Object> itemViews = new HashMap<String, Object>();
    StringCallback masterProductListener;
    StringCallback reservationListener;
    LocationFinder locationHelper = null;
    private CartDbManager cartDbHelper = null;
    StringCallback geocodeListener;
    private StringCallback nearbyBranchListener = null;
    /**
     * Code of the branch serving the current zip; cleared before new branch lookups and set from
     * branchModel. parseMasterProduct only starts a rate request when it is non-null.
     */
    private String branchCode = null;
    UserSession userModel = null;
    LocationStore loginStateManager = null;
    private String countryCode = AppUrls.BRAND_CODE;
    /**
     * Set in onResume after an account switch; parseBranchResponse then rewrites the cart rows'
     * location once and clears it.
     */
    private boolean needsCartUpdate = false;
    private String jobSiteAddress;
    private String equipmentName = null;
    private String parentCategory = null;
    private String zipCode;
    /**
     * Account that was current when the account header was last tapped; onResume compares it with
     * the pickup location to detect a switch.
     */
    private String lastAccountNumber = null;
    /**
     * Days between today and the earliest start, as text from the reservation interval service;
     * every use goes through Integer.parseInt, so it has to stay a whole number string.
     */
    private String reservationInterval = "2";
    /**
     * Set when the view is destroyed so that the next onCreateView rereads the dates from the cart
     * through initDates(true).
     */
    private boolean needsDbRefresh = false;
    /**
     * Handler and runnable of the pending suggested-items prompt posted by scheduleCartPrompt;
     * both are null when nothing is pending.
     */
    Handler handler = null;
    Runnable pendingRunnable = null;
    private SQLiteDatabase cartDatabase = null;
    private DialogHelper alertHelper = null;
    private LayoutInflater layoutInflater = null;
    private RelativeLayout accountHeaderLayout = null;
    private RelativeLayout itemDetailsLayout = null;
    private BranchInfo branchModel = null;

    /**
     * Removes the pending prompt so at most one delayed runnable from scheduleCartPrompt is
     * queued; scheduleCartPrompt calls it before posting a new one. Does nothing when no prompt is
     * pending.
     */
    public void cancelPendingCallback() {

        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
            handler = null;
        }
    }

    /**
     * Creates a fresh loader and adapter over imageList and attaches the adapter at page 0. The
     * loader callback gives the cached bitmap to every ItemImage whose URL matches the loaded one,
     * then notifies and re-attaches the adapter so the pager shows it. loadItemImages must run
     * after this, because it uses the loader created here.
     */
    public void setupImagePager() {
        AppLogger.debug("CatalogItemDetails", "Enter createAdapter() ");
        imageLoadListener = new PhotoImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String imgUrl) {
                AppLogger.debug("CatalogItemDetails", "IMGS onImageLoaded IMGURL =" + imgUrl);
                for (ItemImage itemImage : imageList) {
                    if (itemImage.getImageUrl().equals(imgUrl)) {
                        AppLogger.debug("CatalogItemDetails", "IMGS onImageLoaded FINAL set bitmap =");
                        itemImage.setBitmap(imageCache.getBitmap(imgUrl));
                    }
                }

                imageAdapter.notifyDataSetChanged();
                imagePager.setAdapter(imageAdapter);
            }
        };

        // Loader and adapter are both sized to the activity's screenWidth, so the hosting activity
        // has to be a HercBaseActivity.
        imageLoader = new PhotoImageLoader(imageCache, imageLoadListener, ((HercBaseActivity) getActivity()).screenWidth, 0);
        imageAdapter = new CatalogPagerAdapter(getActivity(), imageList, ((HercBaseActivity) getActivity()).screenWidth, 0);
        imagePager.setAdapter(imageAdapter);
        imagePager.setCurrentItem(0);
        createPageIndicators();
    }


    private void createPageIndicators()

    {
        // Builds one bullet per page only when there are at least two pages, e.g. three images
        // give three dots with the first one yellow; with a single page the array holds no views
        // and no indicator is drawn.
        pageCount = imageAdapter.getCount();
        pageDots = new TextView[pageCount];
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                pageDots[i] = new TextView(getActivity());
                pageDots[i].setText(Html.fromHtml("&#8226;"));
                pageDots[i].setTextSize(30);
                pagerIndicator.addView(pageDots[i]);
            }
            pageDots[0].setTextColor(getResources().getColor(R.color.yellow));
        }
    }

    /**
     * Builds the handler for nearest-branch replies, used by requestNearbyBranches and by the
     * geocode handler. onCreate builds it after the master product request has been sent, and each
     * request passes the field as it stands at call time.
     */
    private void initBranchListener() {
        nearbyBranchListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        String title, errMesg = null;
                        // "701" and "700" arrive as bare status strings rather than JSON; they map
                        // to the server-down and connection-retry messages.
                        if ((result == "701") || result.equals("701")) {
                            title = getResources().getString(R.string.error_title);
                            errMesg = getResources().getString(R.string.server_down);
                            alertHelper.showAlert(title,
                                    errMesg,
                                    getActivity());
                        } else if ((result == "700") || result.equals("700")) {
                            title = getResources().getString(R.string.error_title);
                            errMesg = getResources().getString(R.string.connection_retry);
                            alertHelper.showAlert(title,
                                    errMesg,
                                    getActivity());
                        } else if (result.contains("Status Code")) {
                            // Any other reply is parsed only when it carries a "Status Code"; text
                            // without one falls to the generic branch error at the end.
                            JSONObject jsonObject;

                            jsonObject = new JSONObject(result);

                            if (jsonObject.getString("Status Code").equals("200")) {

                                // A 200 reply counts as success when it has no status message or
                                // the message contains "Success". The order matters:
                                // parseBranchResponse sets branchModel, updateLocationViews copies
                                // the branch into every item, and only then fetchRentalRates
                                // requests rates for items that carry the new branch data.
                                if (!jsonObject.has("Status Message") || jsonObject.getString("Status Message").contains("Success")) {
                                    parseBranchResponse(jsonObject);

                                    updateLocationViews();

                                    AppLogger.debug("CatalogItemDetails", "start makeRentalManServiceCall from ZIPCODE  branch ");
                                    fetchRentalRates();


                                } else {
                                    // The server rejected the zip: a country-specific message is
                                    // shown and the header falls back to the zip alone with the
                                    // generic branch label.
                                    String errorTitle = "";
                                    if (AppUrls.COUNTRY_CODE.equals("CA"))
                                        errorTitle = getResources().getString(R.string.branchstatus_errormessage_catalog_ca);
                                    else
                                        errorTitle = getResources().getString(R.string.branchstatus_errormessage_catalog);
                                    alertHelper.showMessage(errorTitle, getActivity());
                                    if (zipCodeText != null) {
                                        zipCodeText.setText(zipCode);
                                    }
                                    if (yourBranchText != null) {
                                        yourBranchText.setText(getResources().getString(R.string.item_detail_your_branch));
                                    }
                                }
                            } else {
                                // Non-200 status: the header is reset and the code is appended to
                                // the message, e.g. a "500" reply shows the branch status message
                                // followed by 500.
                                if (zipCodeText != null) {
                                    zipCodeText.setText(zipCode);
                                }
                                if (yourBranchText != null) {
                                    yourBranchText.setText(getResources().getString(R.string.item_detail_your_branch));
                                }
                                title = getResources().getString(R.string.serverissue_title);
                                String message = getResources().getString(R.string.branchstatus_errormessage) + jsonObject.getString("Status Code");
                                alertHelper.showAlert(title,
                                        message, getActivity());
                            }
                        } else {
                            // Reply with no status code at all: same header reset with a generic
                            // branch error.
                            if (zipCodeText != null) {
                                zipCodeText.setText(zipCode);
                            }
                            if (yourBranchText != null) {
                                yourBranchText.setText(getResources().getString(R.string.item_detail_your_branch));
                            }
                            title = getResources().getString(R.string.serverissue_title);
                            errMesg = getResources().getString(R.string.branch_errormessage);
                            alertHelper.showAlert(title,
                                    errMesg, getActivity());
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; views and branch state stay as they
                        // were.
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Shows the account header and picks which account it names. The stored pickup location is
     * kept when it is a key of the account name map; otherwise the first entry of the user params
     * is chosen and saved as pickup location and country. With no accounts at all the label reads
     * "Account null" and the name is empty.
     */
    private void showAccountInfo() {
        accountHeaderLayout.setVisibility(View.VISIBLE);
        signInView.setVisibility(View.GONE);
        HashMap pageParams = userModel.getPageParams();
        String accountNumber = userModel.getPickupLocation();

        if (accountNumber != null && pageParams.containsKey(userModel.getPickupLocation()))
            accountNumber = userModel.getPickupLocation();
        else if (userModel.getUserParams() != null && userModel.getUserParams().size() > 0) {
            accountNumber = userModel.getFirstKey();
            userModel.setPickupLocation(accountNumber);
            userModel.setCountry(userModel.getFirstValue());
        } else
            accountNumber = null;
        // getPageParams maps account number to account name, as filled by fetchUserAccountInfo.
        accountNumberText.setText("Account " + accountNumber);
        String accountName = null;
        if (pageParams != null)
            accountName = (String) pageParams.get(accountNumber);
        accountNameText.setText(accountName);
    }

    /**
     * Adds equipQuantity to this item's cart row for the current user, or inserts a new row. It
     * opens a transaction that is closed on both paths: here when a row exists, inside
     * addItemToCartDb when it does not. If several rows match, the quantity of the last one is
     * used. Totals above 99 are refused with an alert and the row stays as it was, e.g. 60 in the
     * cart plus 45 gives 105 and is refused, while 60 plus 30 stores 90.
     */
    private void updateCartQuantity(String itemname, int equipQuantity, String exPriceDetails) {

        Cursor countCursor = null;

        int avlCount = 0;
        int itemcount = 0;
        cartDatabase.beginTransaction();

        String escapedName = escapeQuotes(itemname);

        // The name goes through escapeQuotes before it is placed inside the quoted literal; the
        // user key comes from getLoggedInUserEmail, the same key used when rows are inserted.
        String query = "select * from HertzCartTable where equipmentnameindex = " + "'" + escapedName + "'" + " AND loggedinusermailid = " + "'" + getLoggedInUserEmail() + "'";
        countCursor = cartDatabase.rawQuery(query, null);

        AppLogger.debug("CatalogItemDetails", "updateDBValue cursor Count  ==" + countCursor.getCount());

        if (countCursor != null && countCursor.getCount() > 0) {
            try {

                while (countCursor.moveToNext()) {

                    avlCount = countCursor.getInt(countCursor.getColumnIndex("equipQty"));


                }
                itemcount = equipQuantity;

                itemcount = itemcount + avlCount;
                if (itemcount > 99) {
                    alertHelper.showAlert(getResources().getString(R.string.error_title),
                            getResources().getString(R.string.cart_errormsg),
                            getActivity());
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("equipQty", itemcount);
                    cartDatabase.update("HertzCartTable", cv, " equipmentnameindex = '" + escapedName + "' AND loggedinusermailid = ?", new String[]{getLoggedInUserEmail()});

                }


            } catch (Exception e) {
                AppLogger.debug("CatalogItemDetails", " crash in update = " + e.getMessage());

            } finally {
                if (countCursor != null && !countCursor.isClosed()) {
                    countCursor.close();
                }
            }

            // Marked successful even when the update threw, so the transaction always ends here on
            // this path.
            cartDatabase.setTransactionSuccessful();
            cartDatabase.endTransaction();
        } else {

            // The first insert fixes the cart dates: dbStartDate and dbEndDate now block later
            // changes in the date pickers.
            addItemToCartDb(itemname);
            dbStartDate = startDate;
            dbEndDate = endDate;
        }
    }

    /**
     * Rebuilds the pager first so that imageLoader exists, then starts loading the images that are
     * not cached yet.
     */
    private void refreshHeaderImage() {
        AppLogger.debug("CatalogItemDetails", "Enter updateEquipHeaderImage() imgUrl= ");
        setupImagePager();
        loadItemImages();
    }


    /**
     * Redraws the start day, weekday and month labels from startCalendar and writes the same start
     * into every item as milliseconds and as MMddyy text, so later rate requests and cart inserts
     * use the new date.
     */
    private void updateDates() {

        String startday = dayFormat.format(startCalendar.getTime());

        String startweekday = weekdayFormat.format(startCalendar.getTime());

        String startmonth = monthFormat.format(startCalendar.getTime());

        startDateText.setText(startday);
        startDayText.setText(startweekday);
        startMonthText.setText(startmonth);
        String fullDateString = fullDateFormat.format(startCalendar.getTime());
        Iterator<CartItem> iterator = equipmentItems.iterator();
        while (iterator.hasNext()) {
            CartItem CartItem = iterator.next();
            CartItem.setStartTimestamp(startCalendar.getTimeInMillis());
            CartItem.setStartDateText(fullDateString);
        }


    }

    /**
     * Shows the description box with the text cut to 170 characters plus "...." when longer; e.g.
     * a 300-character text shows its first 170 characters and the more button. A text of 170
     * characters or less is shown whole and marked expanded. The click handler alternates:
     * collapsed goes to the full text when under 500 characters, or to the first 500 plus "....",
     * with the line count fitted after layout; expanded goes back to 170 characters and four
     * lines.
     */
    private void setupDescription() {
        expandFrame.setVisibility(View.VISIBLE);
       description = description.replaceAll("", "");
        description = alertHelper.formatDescription(description);
        if (description.length() > 170) {

            descriptionText.setText(new SpannableStringBuilder(description, 0, 170).append("...."));

            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.more_btn);
        } else {
            descriptionText.setText(description);
            descriptionExpanded = true;
        }
        descriptionText.setLines(4);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (descriptionExpanded) {
                    descriptionText.setText(new SpannableStringBuilder(description, 0, 170).append("...."));
                    moreButton.setImageResource(R.drawable.more_btn);
                    descriptionExpanded = false;
                    descriptionText.setLines(4);
                } else {


                    if (description.length() < 500) {
                        descriptionText.setText(description);

                    } else {
                        descriptionText.setText(new SpannableStringBuilder(description, 0, 500).append("...."));
                    }
                    expandLinesOnLayout(descriptionText);
                    moreButton.setImageResource(R.drawable.less_btn);
                    descriptionExpanded = true;
                    // Only expanding is reported to analytics; collapsing is not.
                    Analytics.trackAction("catalog:productDetailPage:CTAClick", null);
                }
            }
        });

    }

    /**
     * Picks a zip code and starts the nearest-branch lookup. The sources are tried in order: the
     * session token, the zip saved with the cart, the signed-in user's zip, and last the device
     * location. The first two clear branchCode before the lookup. The location click handler built
     * here opens the location search in the solutions container when the previous screen was
     * solution details, otherwise in the catalog container.
     */
    private void updateJobSiteLocation() {
        locationSearchListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (locationDialog != null)
                    locationDialog.dismiss();

                if (previousScreen.equals("solutiondetailsfragment")) {
                    ((SolutionsContainerFragment) getParentFragment()).navigateTo("cataloglocationsearch", null, "catalogdetalfromSol");
                } else {
                    ((CatalogContainerFragment) getParentFragment()).launchCatalogSubScreens("catalogdetails",
                            "cataloglocationsearch", null, null, null);
                }
            }
        };
        AppLogger.debug("CatalogItemDetails", "updateJobSiteLocation 0000000000000***************** ");
        if (userModel.getSessionToken() != null) {
            AppLogger.debug("CatalogItemDetails", "updateJobSiteLocation 1111111111111111***************** " + userModel.getBillingZip());
            branchCode = null;
            zipCode = userModel.getSessionToken();
            requestNearbyBranches(zipCode);
        } else {
            String savedZip = getSavedZipCode();
            if (savedZip != null) {
                AppLogger.debug("CatalogItemDetails", "updateJobSiteLocation 222222222222***************** ");
                branchCode = null;
                zipCode = savedZip;
                requestNearbyBranches(zipCode);
            } else if (userModel != null && userModel.isLoggedIn()) {
                AppLogger.debug("CatalogItemDetails", "updateJobSiteLocation 333333333333333333333 ***************** ");
                zipCode = userModel.getZipCodeNew();
                requestNearbyBranches(zipCode);
            } else {
                AppLogger.debug("CatalogItemDetails", "updateJobSiteLocation 44444444444444 ***************** ");
                locationHelper = new LocationFinder(getContext());
                // Without location permission, hasLocationPermission requests it and nothing more
                // happens here; onRequestPermissionsResult runs this method again once permission
                // is granted.
                boolean permGranted = hasLocationPermission();
                if (permGranted) {
                    StringBuilder url;
                    // A cached location is turned into an address by a reverse-geocoding request
                    // with latitude and longitude, answered in geocodeListener. With no cached
                    // location the user gets a dialog that leads to the location search, and the
                    // header shows the zip as it stands.
                    Location loc = locationHelper.findCachedLocation();
                    if (loc != null) {
                        url = new StringBuilder();
                        url.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
                        url.append(loc.getLatitude());
                        url.append(",");
                        url.append(loc.getLongitude());
                        url.append("&key=");
                        url.append(DialogHelper.getApiKey("QUo2FUK2LbODsVYAkuOJrT5NwUBNOY9jaAjPAOSxVcZeJrxVzqWq"));

                        new HertzServiceLoader(null, url.toString(),
                                geocodeListener, getActivity());
                    } else {
                        String errorTitle = "";
                        if (AppUrls.COUNTRY_CODE.equals("CA"))
                            errorTitle = getResources().getString(R.string.branchstatus_no_gps_ca);
                        else
                            errorTitle = getResources().getString(R.string.branchstatus_no_gps);
                        locationDialog = alertHelper.showInfoDialog(errorTitle, getActivity(), locationSearchListener);

                        if (zipCodeText != null) {
                            zipCodeText.setText(zipCode);
                        }
                        if (yourBranchText != null) {
                            yourBranchText.setText(getResources().getString(R.string.item_detail_your_branch));
                        }
                    }
                }
            }
        }

    }


    private void updateLocationViews() {
        String city, state;
        if (zipCodeText != null) {
            zipCodeText.setText(zipCode);
        }
        if (branchModel != null) {
            branchCode = branchModel.getBranchCode();
            Iterator<CartItem> iterator = equipmentItems.iterator();
            while (iterator.hasNext()) {
                CartItem CartItem = iterator.next();
                CartItem.setZipCode(zipCode);
                CartItem.setElementId(branchCode.substring(1));
                CartItem.setLocationBranchCode(branchCode);
                CartItem.setEspUser("" + userModel.isEspUser());
                if (userModel.isEspUser())
                    CartItem.setAccountNumber(userModel.getPickupLocation());
            }

            if (branchModel.getCity() != null && branchModel.getState() != null && branchModel.getBranchName() != null && branchModel.getAddressLine2() != null && branchModel.getZipCode() != null) {
                if (yourBranchText != null && isAdded()) {
                    city = branchModel.getCity();

                    state = branchModel.getState();
                    String zip = branchModel.getZipCode();
                    String addressLine2 = "";
                    String branchNAme = branchModel.getBranchName();
                    if (!branchModel.getAddressLine2().isEmpty())
                        addressLine2 = "\n" + branchModel.getAddressLine2();
                    AppLogger.debug("CatalogItemDetails", " updateLocationViews final updating the nearbranch =  " + city);
                    yourBranchText.setText(getResources().getString(R.string.item_detail_your_branch_prefix) + " \n" + branchNAme + addressLine2 + "\n" + city + ", " + state + "-" + zip);

                }
            }
        }
    }

    /**
     * Same as updateDates for the end: labels from endCalendar, and the end written into every
     * item as milliseconds and MMddyy text; endCalendar must already exist.
     */
    private void updateEndDates() {
        String endday = dayFormat.format(endCalendar.getTime());

        String endweekday = weekdayFormat.format(endCalendar.getTime());

        String endmonth = monthFormat.format(endCalendar.getTime());
        endDateText.setText(endday);
        endDayText.setText(endweekday);
        endMonthText.setText(endmonth);
        String fullDateString = fullDateFormat.format(endCalendar.getTime());
        Iterator<CartItem> iterator = equipmentItems.iterator();
        while (iterator.hasNext()) {
            CartItem CartItem = iterator.next();
            CartItem.setEndTimestamp(endCalendar.getTimeInMillis());
            CartItem.setEndDateText(fullDateString);
        }


    }

    /**
     * Reconciles the chosen start with the dates of existing cart rows. When the cart start is
     * later, the cart dates are adopted, the labels redrawn and true returned. When it is earlier,
     * the chosen start stays, the end keeps the cart's rental length in whole days and every cart
     * row gets both dates, returning false. Equal starts change nothing.
     */
    private boolean validateDateFields() {
        AppLogger.debug("CatalogItemDetails", "validateDateFields  start()");
        boolean isdateChanged = false;
        if (dbStartDate != null) {
            if (!dbStartDate.equals(startDate)) {
                if (dbStartDate.after(startDate)) {
                    isdateChanged = true;

                    startDate = dbStartDate;
                    endDate = dbEndDate;
                    startCalendar.setTime(dbStartDate);
                    endCalendar.setTime(dbEndDate);
                    updateDates();
                    updateEndDates();
                } else {
                    // Whole days by integer division, so a partial day is dropped: a span of 9.5
                    // days gives 9 days.
                    int days = (int) ((dbEndDate.getTime() - dbStartDate.getTime()) / 86400000);
                    endCalendar.setTime(startDate);
                    endCalendar.add(Calendar.DAY_OF_YEAR, days);
                    endDate = endCalendar.getTime();
                    ContentValues cv = new ContentValues();
                    cv.put("startDate", startCalendar.getTimeInMillis());
                    cv.put("endDate", endCalendar.getTimeInMillis());

                    // No where clause: every row in the table gets the new dates, whichever user
                    // it belongs to.
                    cartDatabase.update("HertzCartTable", cv, null, null);

                }


            }

        }
        return isdateChanged;
    }

    /**
     * Inserts a row for each entry of cartItems whose name matches, with the current dates, job
     * site address, zip and item data; the branch city and phone go in only when branchModel is
     * set. The finally block ends the transaction opened by updateCartQuantity, even after a
     * failed insert, so this must only be called with a transaction already open.
     */
    private void addItemToCartDb(String itemname) {
        {
            ContentValues cv;

            try {
                Iterator<CartItem> iterator = cartItems.iterator();
                while (iterator.hasNext()) {
                    CartItem CartItem = iterator.next();
                    if (CartItem.getEquipmentName().equals(itemname)) {
                        cv = new ContentValues();
                        cv.put("branchCode", CartItem.getBranchCode());
                        cv.put("locationbranchCodeactual", CartItem.getLocationBranchCode());
                        cv.put("equipmentnameindex", CartItem.getEquipmentName());
                        cv.put("loggedinusermailid", getLoggedInUserEmail());
                        cv.put("itemspec1", CartItem.getItemSpec1());
                        cv.put("itemspec2", CartItem.getItemSpec2());
                        cv.put("itemspec3", CartItem.getItemSpec3());
                        cv.put("itemprice", CartItem.getItemPrice());
                        cv.put("startDate", startCalendar.getTimeInMillis());
                        cv.put("endDate", endCalendar.getTimeInMillis());
                        cv.put("equipQty", CartItem.getEquipQty());
                        cv.put("itemprice", CartItem.getItemPrice());
                        cv.put("jobSiteAddress", jobSiteAddress);
                        if (branchModel != null) {
                            cv.put("jobSiteCity", branchModel.getCity() + ", " + branchModel.getState() + "-" + branchModel.getZipCode());
                            cv.put("jobSitePhone", branchModel.getPhone());
                        }
                        cv.put("jobSiteZip", zipCode);
                        cv.put("equipClass", CartItem.getEquipClass());
                        cv.put("equipCatg", CartItem.getEquipCategory());
                        cv.put("ismEspUser", CartItem.getExtraField());
                        cv.put("elementID",CartItem.getElementId());
                        cv.put("usercountrycode",CartItem.getUserCountryCode());
                        cartDatabase.insertOrThrow("HertzCartTable", null, cv);

                    }
                }
            } catch (Exception e) {
                AppLogger.debug("CatalogItemDetails", "" + e);
            } finally {
                cartDatabase.setTransactionSuccessful();
                cartDatabase.endTransaction();
            }
        }
    }

    /**
     * Rebuilds the rows from equipmentItems after dropping every earlier row and map entry. Each
     * row starts at quantity 1; the click handlers capture their own CartItem and find their views
     * through itemViews, since the view fields assigned here end up pointing at the last row.
     * Items with an empty price get gray plus and minus icons without handlers, a gray cart
     * button, a hidden estimate and a visible call-branch link.
     */
    private void addViewsToLayout() {

        AppLogger.debug("CatalogItemDetails", "enter addViewsToLayout " + equipmentItems.size());
        itemDetailsList.removeAllViews();
        itemViews.clear();
        for (final CartItem cartItem : equipmentItems) {

            View alertLayout;

            alertLayout = layoutInflater.inflate(R.layout.custom_item_details, null);
            itemTypeName = (TextView) alertLayout.findViewById(R.id.item_type_name);
            itemTypeName.setText(cartItem.getItemSpec1());
            rateTypeLabel = (TextView) alertLayout.findViewById(R.id.tv_item_rate_type);
            rateTypeLabel.setVisibility(cartItem.isRateTypeVisible() ? View.VISIBLE : View.GONE);
            itemDescText1 = (TextView) alertLayout.findViewById(R.id.item_details_desc1);
            itemDescText1.setText(cartItem.getItemSpec2());
            itemDescText2 = (TextView) alertLayout.findViewById(R.id.item_details_desc2);
            itemDescText2.setText(cartItem.getItemSpec3());
            quantityEdit = (HertzDINNextLTProRegularEditText) alertLayout.findViewById(R.id.item_quantity);
            quantityEdit.setText("1");
            favoriteCheckBox = (CheckBox) alertLayout.findViewById(R.id.fav_cat_class);

            // The favourite box is shown only to signed-in users; its reply handler stores the new
            // state on the item and through DialogHelper only when the server answers with updated
            // "1".
            if (userModel != null && userModel.isLoggedIn()) {
                favoriteCheckBox.setVisibility(View.VISIBLE);
                if (cartItem.isFavorite())
                    favoriteCheckBox.setChecked(true);
                else
                    favoriteCheckBox.setChecked(false);
                final StringCallback favoritePressResultReciever = new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            try {
                                String title, errMesg = null;
                                if ((result == "701") || result.equals("701")) {
                                    title = getResources().getString(R.string.error_title);
                                    errMesg = getResources().getString(R.string.server_down);
                                    alertHelper.showAlert(title,
                                            errMesg,
                                            getActivity());
                                } else if ((result == "700") || result.equals("700")) {
                                    title = getResources().getString(R.string.error_title);
                                    errMesg = getResources().getString(R.string.connection_retry);
                                    alertHelper.showAlert(title,
                                            errMesg,
                                            getActivity());
                                } else {
                                    JSONObject jsonObject;
                                    jsonObject = new JSONObject(result);
                                    if (jsonObject.get("Status Code").equals("200")) {
                                        if (jsonObject.has("updated")) {

                                            if (jsonObject.getString("updated").equalsIgnoreCase("1")) {
                                                if (isFavoriteChecked) {
                                                    cartItem.setFavorite(true);
                                                    DialogHelper.setFavoriteStatus(cartItem.getItemSpec3(), getActivity(), true);
                                                } else {
                                                    cartItem.setFavorite(false);
                                                    DialogHelper.setFavoriteStatus(cartItem.getItemSpec3(), getActivity(), false);
                                                }
                                            }
                                        } else if (jsonObject.has("Status Message")) {
                                            alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle),
                                                    jsonObject.get("Status Message").toString(),
                                                    getActivity());
                                        }
                                    } else if (jsonObject.has("Status Message")) {
                                        alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle),
                                                jsonObject.get("Status Message").toString(),
                                                getActivity());
                                    } else {
                                        String errMsg = getResources().getString(R.string.alert_oops);
                                        alertHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle),
                                                errMsg,
                                                getActivity());
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }


                };
                final CartItem finalSelectedCartItem = cartItem;
                favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        StringBuilder url;
                        // Checked sends update=1 and unchecked sends update=2, keyed by the item's
                        // third spec; the two URLs are otherwise the same.
                        if (((CheckBox) v).isChecked()) {
                            isFavoriteChecked = true;
                            url = new StringBuilder();
                            url.append("https://aem.example/c/mobile/servlets/myaccservices/svc.addToFavorites.json");
                            url.append("?user=");
                            url.append(userModel.getEmail());
                            url.append("&update=");
                            url.append("1");
                            url.append("&details=");
                            url.append(finalSelectedCartItem.getItemSpec3());
                            url.append("&source=mobile");
                            url.append("&country=");
                            url.append(AppUrls.COUNTRY_CODE);


                        } else {
                            isFavoriteChecked = false;
                            url = new StringBuilder();
                            url.append("https://aem.example/c/mobile/servlets/myaccservices/svc.addToFavorites.json");
                            url.append("?user=");
                            url.append(userModel.getEmail());
                            url.append("&update=");
                            url.append("2");
                            url.append("&details=");
                            url.append(finalSelectedCartItem.getItemSpec3());
                            url.append("&source=mobile");
                            url.append("&country=");
                            url.append(AppUrls.COUNTRY_CODE);

                        }

                        new HertzServiceLoader(null, url.toString(),
                                favoritePressResultReciever, getActivity());

                    }
                });


            } else favoriteCheckBox.setVisibility(View.GONE);
            addImageButton = (ImageView) alertLayout.findViewById(R.id.add_image);
            if (cartItem.getItemPrice().equals(""))
                addImageButton.setImageResource(R.drawable.ic_add_icon_gray);

            else {
                addImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        incrementQuantity(cartItem);

                    }
                });
            }

            deleteImageButton = (ImageView) alertLayout.findViewById(R.id.delete_image);
            if (cartItem.getItemPrice().equals(""))
                deleteImageButton.setImageResource(R.drawable.ic_minus_icon_gray);
            else {
                deleteImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemDeleted(cartItem);

                    }
                });
            }

            estRentalRateLabel = (TextView) alertLayout.findViewById(R.id.est_rental_rate);
            estRentalRateLabel.setText(R.string.est_rental_rate);
            estRentalRateValue = (TextView) alertLayout.findViewById(R.id.est_rental_rate_value);
            // The estimate is rounded to whole dollars, e.g. a price of "123.6" shows "$124".
            if (!cartItem.getItemPrice().equals(""))
                estRentalRateValue.setText("$" + (Math.round(Double.parseDouble(cartItem.getItemPrice()))));
            else
                estRentalRateValue.setText("$0");
            ratePerDayText = (HertzDINNextLTProBoldTxtView) alertLayout.findViewById(R.id.rate_per_day);

            // Rates are rounded the same way and the unit word is then coloured light gray, e.g.
            // in "$45 /day" the span covers indices 5 to 8, the word "day".
            long ratePerDayValue = Math.round(Double.parseDouble(cartItem.getDayRateValue()));
            ratePerDayText.setText("$" + ratePerDayValue + " /day");


            Spannable wordtoSpan = new SpannableStringBuilder(ratePerDayText.getText().toString());

            String ratePerDayEnd = ratePerDayText.getText().toString();


            wordtoSpan.setSpan(new ForegroundColorSpan(Color.LTGRAY), ratePerDayEnd.indexOf("day"), ratePerDayEnd.indexOf("day")
                    + "day".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ratePerDayText.setText(wordtoSpan, TextView.BufferType.SPANNABLE);


            ratePerWeekText = (HertzDINNextLTProBoldTxtView) alertLayout.findViewById(R.id.rate_per_week);
            long ratePerWeekValue = Math.round(Double.parseDouble(cartItem.getWeekRate()));
            ratePerWeekText.setText("$" + ratePerWeekValue + " /week");
            Spannable wordtoSpan1 = new SpannableStringBuilder(ratePerWeekText.getText().toString());

            String ratePerWeekEnd = ratePerWeekText.getText().toString();

            // The week span covers the four letters of "week"; the four-week span covers " 4 wk",
            // five characters including its leading space.
            wordtoSpan1.setSpan(new ForegroundColorSpan(Color.LTGRAY), ratePerWeekEnd.indexOf("week"), ratePerWeekEnd.indexOf("week")
                    + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ratePerWeekText.setText(wordtoSpan1, TextView.BufferType.SPANNABLE);

            ratePer4WeekText = (HertzDINNextLTProBoldTxtView) alertLayout.findViewById(R.id.rate_per_4wk);
            long ratePer4WeekValue = Math.round(Double.parseDouble(cartItem.getMonthRate()));
            ratePer4WeekText.setText("$" + ratePer4WeekValue + " / 4 wk");
            Spannable wordtoSpan2 = new SpannableStringBuilder(ratePer4WeekText.getText().toString());
            String ratePer4WeekEnd = ratePer4WeekText.getText().toString();
            wordtoSpan2.setSpan(new ForegroundColorSpan(Color.LTGRAY), ratePer4WeekEnd.indexOf(" 4 wk"), ratePer4WeekEnd.indexOf(" 4 wk")
                    + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ratePer4WeekText.setText(wordtoSpan2, TextView.BufferType.SPANNABLE);
            addToCartText = (TextView) alertLayout.findViewById(R.id.add_to_cart);
            callBranchText = (HertzDINNextLTProBoldTxtView) alertLayout.findViewById(R.id.tv_call_branch);


            // With no price the item cannot be added; the call link asks for phone permission
            // first and dials once it is granted, either now or from onRequestPermissionsResult.
            if (cartItem.getItemPrice().equals("")) {
                addToCartText.setBackgroundColor(Color.LTGRAY);
                callBranchText.setVisibility(View.VISIBLE);
                estRentalRateValue.setVisibility(View.GONE);
                callBranchText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasCallPermission())
                            dialPhone();
                    }

                });

            } else {
                addToCartText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (cartItem.getItemPrice().equals("")) {


                            AppLogger.debug("CatalogItemDetails", "ESTIMATED PRICE NA" + cartItem.getItemPrice());
                        } else {

                            onItemAdded(cartItem);
                            Analytics.trackAction("catalog:productDetailPage:CartAddition", null);
                        }
                    }
                });
            }


            // Rows are appended at the end; a second item with the same name replaces the first
            // one's entry in itemViews.
            int index = 0;
            index = itemDetailsList.getChildCount();
            itemDetailsList.addView(alertLayout, index);
            itemViews.put(cartItem.getEquipmentName(), alertLayout);


        }

    }

    /**
     * Sends the nearest-branch request for the given zip and remembers it in zipCode; a null zip
     * does nothing. The body carries the device type, the zip as formatted by DialogHelper and,
     * for signed-in ESP users, the pickup account. The reply goes to nearbyBranchListener.
     */
    private void requestNearbyBranches(String zipcode) {

        if (zipcode != null) {

            String locaCode = "android";

            zipCode = zipcode;


            JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("DeviceType", locaCode);
                dataObj.put("Zipcode", alertHelper.formatZip(zipcode));
                if (userModel.isLoggedIn() && userModel.isEspUser()) dataObj.put("Account", userModel.getPickupLocation());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            new HertzServiceLoader(dataObj, "https://aem.example/c/aem/servlets/services/svc.getNearByBranchNew.json?", nearbyBranchListener, getActivity());

        }
    }

    /**
     * Zip code label in the location header; the null checks in the reply handlers cover replies
     * that arrive before onCreateView has bound it.
     */
    private HertzDINNextLTProBoldTxtView zipCodeText;

    /**
     * Reads the first cart row of the current user and lets validateDateFields reconcile it inside
     * one transaction, so a date update made there is committed with it. Returns true only when
     * the cart's later dates were adopted. With no rows the transaction ends without being marked
     * successful and false is returned.
     */
    private boolean loadCartDates() {
        Cursor countCursor = null;

        Calendar startDateCalendar = Calendar.getInstance();
        Calendar endDateCalendar = Calendar.getInstance();

        boolean modified = false;
        cartDatabase.beginTransaction();
        try {

            countCursor = cartDatabase.query("HertzCartTable", new String[]{"startDate", "endDate"}, "loggedinusermailid=?",
                    new String[]{getLoggedInUserEmail()}, null, null, null);

            AppLogger.debug("CatalogItemDetails", "Count  ==" + countCursor.getCount());
            if (countCursor != null && countCursor.getCount() > 0) {
                if (countCursor.moveToNext()) {

                    startDateCalendar.setTimeInMillis(countCursor.getLong(countCursor.getColumnIndex("startDate")));
                    dbStartDate = startDateCalendar.getTime();

                    endDateCalendar.setTimeInMillis(countCursor.getLong(countCursor.getColumnIndex("endDate")));
                    dbEndDate = endDateCalendar.getTime();
                }


                modified = validateDateFields();
                cartDatabase.setTransactionSuccessful();
            }

        } finally {
            if (countCursor != null && !countCursor.isClosed()) {
                countCursor.close();
            }

            cartDatabase.endTransaction();
        }
        return modified;
    }

    /**
     * Zip saved with the current user's cart rows; updateJobSiteLocation treats null as none
     * saved.
     */
    private String getSavedZipCode() {
        return (cartDbHelper.getZipCode(getLoggedInUserEmail()));


    }

    /**
     * Gives cached bitmaps to their images at once and sends the remaining URLs to the loader in
     * one call, e.g. four images with one cached start three loads. Nothing is loaded when every
     * image is cached or the list is empty.
     */
    private void loadItemImages() {

        ArrayList<String> imgURLs = new ArrayList<>();
        for (ItemImage itemImage : imageList)

        {


            if (imageCache.getBitmap(itemImage.getImageUrl()) != null) {
                AppLogger.debug("CatalogItemDetails", "image already available in cache for ==" + itemImage.getImageUrl());
                itemImage.setBitmap(imageCache.getBitmap(itemImage.getImageUrl()));
            } else {
                AppLogger.debug("CatalogItemDetails", "IMGS getImageLoader IMGURL =" + itemImage.getImageUrl());
                imgURLs.add(itemImage.getImageUrl());
            }
        }

        if (imgURLs.size() > 0) {
            imageLoader.loadAll(imgURLs);
        }

    }

    /**
     * Asks for the reservation interval. On a 200 reply the value replaces the default "2" and
     * initDates(true) recomputes the dates from it and rechecks the cart; any other reply keeps
     * the default.
     */
    private void fetchReservationInterval() {
        reservationListener = new StringCallback() {
            @Override
            public void onResult(String result) {

                JSONObject jsonObject;
                try {
                    if (result != null && !result.equals("")) {
                        if (result.contains("Status Code")) {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.getString("Status Code").equals("200")) {
                                reservationInterval = jsonObject.getString("ReservationInterval");
                                AppLogger.debug("CatalogItemDetails", " getReservationIntervalService result = " + reservationInterval);
                                initDates(true);
                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        AppLogger.debug("CatalogItemDetails", "ENTER getReservationIntervalService ");
        new HertzServiceLoader(null, "https://aem.example/c/web/servlets/services/svc.getReservationInterval.json", reservationListener, getActivity());
    }

    /**
     * Loads the user's accounts and rebuilds two maps: account number to name, and account number
     * to country. When at least one account comes back it asks for the nearest branch again, which
     * leads to new rates, and redraws the account header. An empty list changes nothing; error
     * replies show alerts.
     */
    private void fetchUserAccountInfo() {
        StringCallback myAccountListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {

                    try {
                        String title, errMesg = null;
                        if ((result == "701") || result.equals("701")) {
                            title = getResources().getString(R.string.error_title);
                            errMesg = getResources().getString(R.string.server_down);
                            alertHelper.showAlert(title,
                                    errMesg,
                                    getActivity());
                        } else if ((result == "700") || result.equals("700")) {
                            title = getResources().getString(R.string.error_title);
                            errMesg = getResources().getString(R.string.connection_retry);
                            alertHelper.showAlert(title,
                                    errMesg,
                                    getActivity());
                        } else if (result.contains("Status Code")) {
                            JSONObject jsonObject;


                            jsonObject = new JSONObject(result);

                            if (jsonObject.getString("Status Code").equals("200")) {
                                if (!jsonObject.has("Status Message") || jsonObject.getString("Status Message").contains("Success")) {
                                    JSONArray dataArray = jsonObject.getJSONArray("Data");
                                    // LinkedHashMap keeps the accounts in the order of the reply.
                                    LinkedHashMap<String, String> accList = new LinkedHashMap<String, String>();
                                    LinkedHashMap<String, String> countryList = new LinkedHashMap<String, String>();
                                    String AccountName, AccountNumber;

                                    if (dataArray != null && dataArray.length() > 0) {
                                        for (int i = 0; i < dataArray.length(); i++) {

                                            JSONObject jsonObj = dataArray.getJSONObject(i);

                                            AccountName = jsonObj.getString("AccountName");
                                            AccountNumber = jsonObj
                                                    .getString("AccountNumber");
                                            accList.put(AccountNumber, AccountName);
                                            // Every account is tagged with the user's current
                                            // country.
                                            countryList.put(AccountNumber, userModel.getCountry());

                                        }

                                        userModel.setPageParams(accList);
                                        userModel.setUserParams(countryList);

                                        requestNearbyBranches(zipCode);

                                        showAccountInfo();

                                    }


                                } else {

                                    alertHelper.showAlert(getResources().getString(R.string.serverissue_title),
                                            jsonObject.getString("Status Message"),
                                            getActivity());
                                }
                            } else {
                                if (jsonObject.has("Status Message")) {
                                    alertHelper.showAlert(getResources().getString(R.string.serverissue_title),
                                            jsonObject.getString("Status Message"),
                                            getActivity());
                                } else {

                                    alertHelper.showAlert(getResources().getString(R.string.serverissue_title),
                                            getResources().getString(R.string.alert_oops),
                                            getActivity());
                                }
                            }
                        } else {
                            title = getResources().getString(R.string.serverissue_title);
                            errMesg = getResources().getString(R.string.server_down);
                            alertHelper.showAlert(title,
                                    errMesg,
                                    getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new HertzServiceLoader(null, "https://aem.example/c/mobile/servlets/myaccservices/svc.getUserAccountInfo.json?", myAccountListener, getActivity());

    }


    /**
     * Builds the end date handler. Changes are refused while the cart fixes the dates, and when
     * the picked date is before the start or has the same day of month and weekday as the start.
     * An accepted date is stored, drawn and written into every item, and rates are requested again
     * after pending rate requests are cancelled.
     */
    private void initEndDateListener() {
        endDateListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear,
                                          int dayOfMonth) {

                        // The picked date keeps the current time of day; only year, month and day
                        // are replaced.
                        Calendar selCal = Calendar.getInstance();
                        selCal.set(Calendar.YEAR, year);
                        selCal.set(Calendar.MONTH, monthOfYear);
                        selCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Date selectedStartDate = selCal.getTime();
                        AppLogger.debug("DATEEE", "curDate,mSelectedStartDate="+startDate+"selectedEndDate="+selectedStartDate);
                        if (dbEndDate != null) {
                        	alertHelper.showAlert("",getResources().getString(R.string.dbdate_errormsg), getActivity());

            	        }  else if (selectedStartDate.before(startDate) ||
                             (selectedStartDate.getDate()==startDate.getDate() && selectedStartDate.getDay()==startDate.getDay())){
                            alertHelper.showAlert("", getResources().getString(R.string.todate_fromdate), getActivity());
                        } else {
                            endCalendar.set(Calendar.YEAR, year);
                            endCalendar.set(Calendar.MONTH, monthOfYear);
                            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            endDate = endCalendar.getTime();
                            updateEndDates();
                            if (rentalRatesLoader != null)
                                rentalRatesLoader.cancelAllRequests();
                            fetchRentalRates();
                        }
                    }
                };
    }
    /**
     * Builds the start date handler. The earliest start is midnight of today plus the reservation
     * interval; e.g. with "2", picking the day after tomorrow passes, because the pick keeps the
     * current time of day and so lies after that midnight, while tomorrow is refused with a
     * dialog. An accepted start resets the end to seven days later and refetches rates.
     */
    private void initStartDateListener() {
        startDateListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar selCal = Calendar.getInstance();
                        selCal.set(Calendar.YEAR, year);
                        selCal.set(Calendar.MONTH, monthOfYear);
                        selCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        Date selectedDate = selCal.getTime();




                        Calendar minimumSelectableDate = Calendar.getInstance();
                        minimumSelectableDate.add(Calendar.DAY_OF_YEAR, Integer.parseInt(reservationInterval));
                        minimumSelectableDate.set(Calendar.HOUR_OF_DAY, 0);
                        minimumSelectableDate.set(Calendar.MINUTE, 0);
                        minimumSelectableDate.set(Calendar.SECOND, 0);
                        minimumSelectableDate.set(Calendar.MILLISECOND, 0);
                        Date reservationDt = minimumSelectableDate.getTime();

                        AppLogger.debug("DATEESTART  normal111", "mSelectedStartDate="+startDate+"selectedDate="+selectedDate);

                        // While the cart fixes the dates the pick is never applied; the error is
                        // shown only when the current start is not before the cart start and the
                        // pick differs from the cart start.
                        if (dbStartDate != null) {
                            if (!startDate.before(dbStartDate) && (selectedDate.after(dbStartDate) || selectedDate.before(dbStartDate)))
                                alertHelper.showAlert("",getResources().getString(R.string.dbdate_errormsg), getActivity());

                        } else if (reservationDt.after(selectedDate)) {


                            AlertDialog.Builder alertDialog;
                            alertDialog = new AlertDialog.Builder(getActivity());

                            alertDialog.setMessage(R.string.fromdate_currentdate);
                            alertDialog.setPositiveButton(R.string.okay,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();


                                        }
                                    });
                            alertDialog.show();
                        } else {
                            startCalendar.set(Calendar.YEAR, year);
                            startCalendar.set(Calendar.MONTH, monthOfYear);
                            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            startDate = startCalendar.getTime();
                            updateDates();
                            // The end always moves to seven days after the new start, so a longer
                            // end chosen before is replaced.
                            endCalendar.setTime(startDate);
                            endCalendar.add(Calendar.DAY_OF_YEAR, 7);
                            endDate = endCalendar.getTime();
                            updateEndDates();
                            if (rentalRatesLoader != null) rentalRatesLoader.cancelAllRequests();
                            fetchRentalRates();
                        }
                    }
                };
    }

    /**
     * Requests the master product for equipmentName and builds the retry action of every error
     * dialog, which sends header item 1001 with previousScreen to the activity. On a 200 reply
     * updateJobSiteLocation starts the branch lookup first, then parseMasterProduct builds the
     * items; rates are requested there only when a branch code is already known, otherwise the
     * branch reply requests them.
     */
    private void fetchMasterProduct() {

        retryListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (masterProductDialog != null)
                    masterProductDialog.dismiss();
                ((HeaderCallbacks) getActivity()).onHeaderItemSelected(1001, previousScreen);
            }
        };

        masterProductListener = new StringCallback() {
            @Override
            public void onResult(String result) {

                JSONObject jsonObject;

                try {
                    if (result == null || result.equals("")) {

                        masterProductDialog = alertHelper.showInfoDialog(getResources().getString(R.string.str_no_search_result), getActivity(), retryListener);

                    } else {
                        if ((result.equals("700"))) {

                            masterProductDialog = alertHelper.showDialogWithAction(getResources().getString(R.string.serverissue_title),
                                    getResources().getString(R.string.connection_retry), getActivity(), retryListener);

                        } else if ((result.equals("701"))) {

                            masterProductDialog = alertHelper.showDialogWithAction(getResources().getString(R.string.serverissue_title),
                                    getResources().getString(R.string.server_down), getActivity(), retryListener);

                        } else {
                            if (result.contains("Status Code")) {
                                jsonObject = new JSONObject(result);
                                if (jsonObject.getString("Status Code").equals("200")) {
                                    AppLogger.debug("CatalogItemDetails", "START updateJobSiteLocation makeMasterProductServiceCall* ");
                                    updateJobSiteLocation();
                                    parseMasterProduct(jsonObject);
                                } else {

                                    masterProductDialog = alertHelper.showInfoDialog
                                            (getResources().getString(R.string.str_no_search_result), getActivity(), retryListener);

                                }
                            } else {


                                masterProductDialog = alertHelper.showDialogWithAction(getResources().getString(R.string.serverissue_title),
                                        getResources().getString(R.string.server_down), getActivity(), retryListener);

                            }


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String eqName = null;
        //URL Encoding the equipment name
        try {
            eqName = URLEncoder.encode(equipmentName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AppLogger.debug("CatalogItemDetails", "ENTER makemasterproduceservicecall ");
        StringBuilder url = new StringBuilder();
        url.append("https://aem.example/c/aem/servlets/services/svc.getMasterProductById.json?");
        url.append("DeviceType=android");
        url.append("&EquipmentName=");
        url.append(eqName);

        // Use the account country when logged in; otherwise derive it from the zip code
        if (userModel.isLoggedIn() && userModel.getCountry() != null)
            countryCode = userModel.getCountry();
        else if (zipCode != null) {
            // Without an account country the zip decides: a zip containing a letter or space and
            // made only of letters, digits and spaces, such as "A1B 2C3", gives "CR", while a
            // digits-only zip such as "12345" gives "HG". On the first call from onCreate zipCode
            // is still null, so a signed-out user gets BRAND_CODE.
            if (zipCode.toString().matches("^(?=.*[a-zA-Z ])([a-zA-Z0-9 ]+)$")) {
                countryCode = "CR";
            } else countryCode = "HG";
        } else {
            countryCode = AppUrls.BRAND_CODE;
        }
        if (countryCode != null) {
            url.append("&Country=");
            url.append(countryCode);
        }

        if (parentCategory != null) {
            url.append("&CategoryName=");
            // The parent category goes through the same formatZip helper used for zip codes.
            url.append(alertHelper.formatZip(parentCategory));
        }
        //append userEmail if user is loggedIn
        if (userModel != null && userModel.isLoggedIn())
            url.append("&user=").append(userModel.getEmail());
        else url.append("&user=").append("null");

        new HertzServiceLoader(null, url.toString(), masterProductListener, getActivity());
    }

    /**
     * Starts one batch of rate requests for all items and builds the callback that merges the
     * replies. Requests go out only when there are items and the first one has a branch code; the
     * loading dialog is shown unless one is already up. The callback applies replies once the map
     * holds one per item, e.g. three items need three entries, matching each reply to the item
     * with the same name and then redrawing the rows.
     */
    private void fetchRentalRates() {
        rentalRatesCallback = new RequestBatch.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> map) {

                // A null map means the batch failed; it is reported only while the loading dialog
                // is still up, and the rest of the batch is then cancelled.
                if (map == null) {
                    AppLogger.debug("CatalogItemDetails", "ENTER makeRentalManServiceCall****  MAP==null() ");
                    if (!progressDialog.isShowing())
                        return;
                    alertHelper.showAlert("", getResources().getString(R.string.rateserror_message), getActivity());
                    rentalRatesLoader.cancelAllRequests();

                } else {
                    AppLogger.debug("CatalogItemDetails", "ENTER makeRentalManServiceCall**** map.size() == itemList.size() " + map.size() + " && " + equipmentItems.size());
                    if (map.size() == equipmentItems.size()) {
                        AppLogger.debug("CatalogItemDetails", "ENTER makeRentalManServiceCall****  DISMISSED  as map.size() == itemList.size()");
                        progressDialog.dismiss();
                        JSONObject jsonObject;


                        try {
                            for (CartItem cartItem : equipmentItems) {
                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                    if (cartItem.getEquipmentName().equals(entry.getKey())) {
                                        String response = map.get(cartItem.getEquipmentName());
                                        if (response != null) {

                                            jsonObject = new JSONObject(response);

                                            // Only replies with isSuccess "True" change an item. A
                                            // rental amount of "0.00" is stored as an empty
                                            // string, and the discount flag is read only when the
                                            // amount is not "0.00".
                                            if (jsonObject.has("isSuccess") && jsonObject.getString("isSuccess").equalsIgnoreCase("True")) {
                                                if (jsonObject.has("dayRate"))
                                                    cartItem.setDayRate(jsonObject.getString("dayRate"));
                                                if (jsonObject.has("weekRate"))
                                                    cartItem.setWeekRate(jsonObject.getString("weekRate"));

                                                if (jsonObject.has("monthRate"))
                                                    cartItem.setMonthRate(jsonObject.getString("monthRate"));
                                                if (jsonObject.has("rentalAmt"))

                                                    cartItem.setRentalAmount((jsonObject.getString("rentalAmt").equals("0.00")) ? "" : jsonObject.getString("rentalAmt"));
                                                if (jsonObject.has("discountRates") && !jsonObject.getString("rentalAmt").equals("0.00"))
                                                    cartItem.setDiscounted(jsonObject.getString("discountRates").equalsIgnoreCase("Y"));

                                            }


                                        }

                                    }
                                }
                            }
                            // Rows are drawn even after a parse error, with whatever values had
                            // been applied before it.
                            addViewsToLayout();
                        } catch (JSONException e) {
                            addViewsToLayout();
                            e.printStackTrace();
                        }

                        rateRequestParams.clear();
                    } else {
                        if (progressDialog == null || !progressDialog.isShowing())
                            return;
                    }
                }
                progressDialog.dismiss();
            }

        };

        AppLogger.debug("CatalogItemDetails", "started makeRentalManServiceCall**************  itemList.size= " + equipmentItems.size());

        if (equipmentItems.size() > 0 && equipmentItems.get(0).getBranchCode() != null) {
            if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing()))
            {
                // The dialog is showing before the batch starts, which the null-map check in the
                // callback relies on.
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.show();
            }
            // replies left from an earlier batch would count as replies of this one
            rateRequestParams.clear();
            rentalRatesLoader = new RequestBatch(rateRequestParams, rentalRatesCallback, "RENTAL_RATES");
            rentalRatesLoader.startRequests(equipmentItems, getActivity());
        }

    }




    /**
     * Opens the dialer with the fixed branch number filled in; ACTION_DIAL leaves placing the call
     * to the user. With no dialer app a toast reports the error.
     */
    @SuppressLint("MissingPermission")
    private void dialPhone() {
        try {
            AppLogger.warn("Within", "OnClick>>>>");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "800-555-0199"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Error in your phone call" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same as dialPhone for a given number; null does nothing and any failure ends in a toast.
     */
    @SuppressLint("MissingPermission")
    private void dialNumber(String phoneNumber) {
        if (phoneNumber == null)
            return;
        try {
            AppLogger.warn("Within", "OnClick>>>>");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error in your phone call" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Key that ties cart rows to a user: the account id when signed in, "GUEST" otherwise, both
     * passed through encodeUserId. All signed-out use therefore shares one set of cart rows.
     */
    private String getLoggedInUserEmail() {
        String userEmail = "GUEST";

        if (userModel.isLoggedIn())
            userEmail = userModel.getAccountId();
        DialogHelper alertHelper = new DialogHelper();

        return alertHelper.encodeUserId(userEmail);

    }

    /**
     * Builds the handler for the reverse-geocoding reply. From the first result it takes the
     * formatted address as jobSiteAddress and, as zipCode, the long name of a component whose
     * first type is postal_code. It then sends the nearest-branch request with whatever zip is
     * known, even if this reply gave none, and shows the no-location dialog only when zipCode is
     * still null.
     */
    private void initGeocodeListener() {
        geocodeListener = new StringCallback() {
            @Override
            public void onResult(String result) {

                JSONObject mapObj = null;
                try {
                    // Replies containing "Error" or "Exception" anywhere are skipped without
                    // parsing; an empty results array throws inside the try and is only logged.
                    if (!result.contains("Error") && !result.contains("Exception")) {
                        if (result.contains("results")) {

                            mapObj = new JSONObject(result);

                            JSONArray jsonArr = mapObj.getJSONArray("results");
                            JSONObject bestMatch = jsonArr.getJSONObject(0);
                            JSONArray addrArr = bestMatch.getJSONArray("address_components");
                            jobSiteAddress = bestMatch.getString("formatted_address");
                            for (int i = 0; i < addrArr.length(); i++) {
                                JSONObject item = addrArr.getJSONObject(i);
                                if ((item.getJSONArray("types")).get(0).equals("postal_code"))
                                    zipCode = item.getString("long_name");

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject jsonObject = null;
                // Same request body that requestNearbyBranches builds, but zipCode itself is not
                // reassigned here.
                String zipCodeSearch = zipCode;
                if (zipCodeSearch != null) {

                    String locaCode = "android";
                    zipCodeSearch = alertHelper.formatZip(zipCodeSearch);

                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("DeviceType", locaCode);
                        jsonObject.put("Zipcode", zipCodeSearch);
                        if (userModel.isLoggedIn() && userModel.isEspUser()) jsonObject.put("Account", userModel.getPickupLocation());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    new HertzServiceLoader(jsonObject, "https://aem.example/c/aem/servlets/services/svc.getNearByBranchNew.json?", nearbyBranchListener, getActivity());
                } else {
                    String errorTitle = "";
                    if (AppUrls.COUNTRY_CODE.equals("CA"))
                        errorTitle = getResources().getString(R.string.branchstatus_no_gps_ca);
                    else errorTitle = getResources().getString(R.string.branchstatus_no_gps);
                    locationDialog = alertHelper.showInfoDialog
                            (errorTitle, getActivity(), locationSearchListener);

                    if (zipCodeText != null) {
                        zipCodeText.setText(zipCode);
                    }
                    if (yourBranchText != null) {
                        yourBranchText.setText(getResources().getString(R.string.item_detail_your_branch));
                    }
                }
            }

        };
    }

    /**
     * Adds the clicked item with the quantity typed in its row. It finds the row by name, reads
     * the quantity (1 if not a number), shows the success dialog and puts only this item in
     * cartItems for addItemToCartDb. When the cart already holds items their rows are first moved
     * to the current branch; then the quantity is merged, the cart count is recomputed from the
     * table, the activity's navigateTo is called with null and the delayed prompt is scheduled.
     */
    public void onItemAdded(Object viewItem) {
        cartItems.clear();
        AppLogger.debug("CatalogItemDetails", " Enter onItemAdded ");
        int updatedQty = 0;
        boolean addedToCart = false;
        for (CartItem cartItem : equipmentItems) {


            if (((CartItem) viewItem).getEquipmentName().equals(cartItem.getEquipmentName())) {
                AppLogger.debug("CatalogItemDetails", " Enter addItemToCart,getmItemname = " + cartItem.getEquipmentName());
                View view = (View) itemViews.get(cartItem.getEquipmentName());
                EditText editText = (EditText) view.findViewById(R.id.item_quantity);
                addToCartText = (TextView) view.findViewById(R.id.add_to_cart);
                updatedQty = readQuantity(editText);
                addedToCart = true;


            }
        }

        if (addedToCart) {

            // Kept in locationDialog so the delayed prompt can dismiss it.
            locationDialog = alertHelper.showSuccessDialog
                    (getResources().getString(R.string.cart_success), getContext(),false);

            cartItems.add((CartItem) viewItem);

            ((CartItem) viewItem).setEquipQty(updatedQty);
            // Existing rows are moved to the current zip, city and branch before the new quantity
            // is written.
            if (AppSession.getCartItemCount() > 0) {
                String city = branchModel.getCity() + ", " + branchModel.getState() + "-" + branchModel.getZipCode();
                cartDbHelper.updateLocation(zipCode, city, ((CartItem) viewItem).getLocationBranchCode(), ((CartItem) viewItem).getBranchCode(), jobSiteAddress);
            }
            updateCartQuantity(((CartItem) viewItem).getEquipmentName(), ((CartItem) viewItem).getEquipQty(), ((CartItem) viewItem).getItemPrice());
            // Total quantity over all of this user's cart rows, stored in AppSession, whose count
            // the branch and date logic here also read.
            int itemCnt = cartDbHelper.sumEquipQty(getLoggedInUserEmail());
            AppLogger.debug("CatalogItemDetails", "new itemcnt from new db itemCnt=" + itemCnt);
            AppSession.setCartItemCount(itemCnt);
            ((HeaderCallbacks) getActivity()).navigateTo(null);
            scheduleCartPrompt(((CartItem) viewItem));
        }
    }



    /**
     * After 1.5 seconds dismisses the success dialog and, when the item has suggested items, opens
     * that page. Any earlier pending prompt is cancelled first, so fast repeated adds show only
     * the last prompt.
     */
    public void scheduleCartPrompt(CartItem viewItem) {
        try {
            cancelPendingCallback();
            final CartItem cartItem = viewItem;

            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (locationDialog != null) {
                        locationDialog.dismiss();
                    }

                    // The Solutions tab has no suggested-items page; only the catalog tab opens it.
                    if (cartItem.getSuggestedItemsFlag().equals("Y") && getParentFragment() instanceof CatalogContainerFragment) {
                        showSuggestedItems(cartItem);
                    }


                }
            };
            handler = new Handler();
            handler.postDelayed(pendingRunnable, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True when both fine and coarse location are granted, or on versions below 23 where
     * permissions are granted at install. Otherwise it requests both with code 2 and returns
     * false; the answer arrives in onRequestPermissionsResult.
     */
    public boolean hasLocationPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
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
     * Same pattern for CALL_PHONE, requested with code 1.
     */
    public boolean hasCallPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {

                AppLogger.warn("TAG", "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else {

            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }


    }

    /**
     * Quantity typed in a row; empty or non-numeric text counts as 1, e.g. "" gives 1 and "7"
     * gives 7.
     */
    private int readQuantity(EditText quantityText) {
        try {
            return Integer.parseInt(quantityText.getText().toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Raises the row quantity by one up to 99 and updates the estimate as quantity times price,
     * rounded: 3 × 45.4 = 136.2 shows "$136". At 98 it moves to 99 and grays the plus icon; at 99
     * it only keeps the plus gray. The minus icon turns active whenever the quantity read is at
     * least 1.
     */
    public void incrementQuantity(Object viewItem) {


        for (CartItem cartItem : equipmentItems) {

            if (((CartItem) viewItem).getEquipmentName().equals(cartItem.getEquipmentName())) {
                View view = (View) itemViews.get(cartItem.getEquipmentName());
                EditText editText = (EditText) view.findViewById(R.id.item_quantity);
                int quantity = readQuantity(editText);
                ImageView imgView;
                if(quantity>=1)
                {
                    imgView = (ImageView) view.findViewById(R.id.delete_image);
                    imgView.setImageResource(R.drawable.ic_minus_icon_active);
                }
                imgView = (ImageView) view.findViewById(R.id.add_image);
                if (quantity >= 99) {
                    imgView.setImageResource(R.drawable.ic_add_icon_gray);

                } else {
                    quantity += 1;
                    imgView.setImageResource(R.drawable.ic_add_icon_active);
                    editText.setText("" + quantity);
                    cartItem.setEquipQty(quantity);
                    if (quantity == 99) imgView.setImageResource(R.drawable.ic_add_icon_gray);

                    if (!cartItem.getItemPrice().equals("")) {
                        double est = Double.parseDouble(cartItem.getItemPrice());
                        estRentalRateValue = (TextView) view.findViewById(R.id.est_rental_rate_value);

                        estRentalRateValue.setText("$" + (Math.round(quantity * est)));
                    }
                }


            }
        }
    }

    /**
     * Sets up helpers, opens the cart database and reads the arguments SELECTED_EQUIPMENT,
     * PARENT_CATEGORY and ITEMDETAIL_PREVIOUS. It then sends the reservation interval and master
     * product requests; the branch and geocode handlers are built after both requests have been
     * sent.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        alertHelper = new DialogHelper();
        dateUtil = DateFormatter.getInstance();
        cartDbHelper = new CartDbManager();
        cartDatabase = cartDbHelper.openDatabase(getActivity().getBaseContext());
        userModel = UserSession.getInstance(getActivity());
        loginStateManager = LocationStore.getInstance(getActivity());
        // Clears the reload flag so onResume does not fetch the master product a second time right
        // after creation.
        AppSession.reloadItemDetails = false;

        if (userModel != null && userModel.getCountry() != null)
            countryCode = userModel.getCountry();

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null) {
            equipmentName = bundleArgs.getString("SELECTED_EQUIPMENT");
            parentCategory = bundleArgs.getString("PARENT_CATEGORY");
            previousScreen = bundleArgs.getString("ITEMDETAIL_PREVIOUS");
        }
        locationHelper = new LocationFinder(getContext());


        AppLogger.debug("CatalogItemDetails", " sQLITe table created ,,mCountryCode= " + countryCode);
        fetchReservationInterval();

        fetchMasterProduct();

        initBranchListener();
        initGeocodeListener();
        Config.collectLifecycleData(getActivity());
        Config.setDebugLogging(Boolean.TRUE);


    }

    /**
     * Inflates the layout and binds the header, date, description and pager views. The account
     * header is shown for signed-in ESP users with accounts, hidden for other signed-in users, and
     * replaced by a sign-in link for signed-out users. The pager (when images exist and no reload
     * is pending), the description and the branch header are rebuilt from data kept in fields; the
     * dates come from the cart when an earlier view was destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_catalog_item_details, container, false);
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        itemDetailsLayout = (RelativeLayout) view.findViewById(R.id.item_details_parentlayout);
        itemDetailsList = (LinearLayout) view.findViewById(R.id.item_details_list);
        locationIcon = (ImageView) view.findViewById(R.id.cart_loc_icon);
        HertzGothamNarrowBookTxtView zipCodeHeader = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.cart_loc_text1);
        String txt = (AppUrls.COUNTRY_CODE.equals("CA")) ? getResources().getString(R.string.item_detail_zipcode_ca) :
                getResources().getString(R.string.item_detail_zipcode);

        zipCodeHeader.setText(txt);
        zipCodeText = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.cart_loc_text3);
        yourBranchText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.cart_loc_text2);
        signInView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.itemdetails_hdr_signin);
        accountNameText = (HertzVitesseMediumTextView) view.findViewById(R.id.acct_name_cart);
        accountNumberText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.acct_number_cart);
        accountHeaderLayout = (RelativeLayout) view.findViewById(R.id.itemdetails_hdr_layout);
        accountHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remembered so onResume can tell whether another account was picked.
                lastAccountNumber = userModel.getPickupLocation();
                if (previousScreen.equals("solutiondetailsfragment")) {
                    ((SolutionsContainerFragment) getParentFragment()).navigateTo("switchUserAccount", null, "catalogdetalfromSol");
                } else {
                    ((CatalogContainerFragment) getParentFragment()).launchCatalogSubScreens("catalogdetails",
                            "switchUserAccount", null, null, null);
                }

            }
        });
        if (userModel.isLoggedIn()) {
            if (userModel.isEspUser()) {

                if (userModel.getUserParams() != null && userModel.getUserParams().size() > 0) {

                    showAccountInfo();
                }

            } else {
                signInView.setVisibility(View.GONE);
                accountHeaderLayout.setVisibility(View.GONE);
            }
        } else {
            accountHeaderLayout.setVisibility(View.GONE);
            signInView.setVisibility(View.VISIBLE);
            signInView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.warn("CatalogItemDetails", "inside onClick,  acctSignIn action" + "  state== " + AppSession.getEmailAddress());
                    // Flag read in onResume after sign-in, where it triggers a branch lookup for
                    // the signed-in user's zip.
                    loginStateManager.setLoaded(true);
                    Intent signInPage = new Intent(getActivity(), LoginHomeActivity.class);
                    signInPage.putExtra("LOGIN_TYPE", 102);
                    signInPage.putExtra("LOGIN_PREVIOUSSCREEN", "catalogdetails");
                    startActivity(signInPage);

                }
            });

        }


        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousScreen.equals("solutiondetailsfragment")) {
                    ((SolutionsContainerFragment) getParentFragment()).navigateTo("cataloglocationsearch", null, "catalogdetalfromSol");
                } else {
                    ((CatalogContainerFragment) getParentFragment()).launchCatalogSubScreens("catalogdetails",
                            "cataloglocationsearch", null, null, null);
                }

            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.item_details_scrollview);
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollTo(0, 0);
            }
        });

        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollYPos = scrollView.getScrollY();
                int scrollXPos = scrollView.getScrollX();
                // The scroll-to-top button appears only after scrolling more than 1500 pixels
                // down.
                fab.setVisibility((scrollYPos > 1500) ? View.VISIBLE : View.GONE);

            }
        });
        startDateText = (HertzVitesseMediumTextView) view.findViewById(R.id.start_date_text);
        startDayText = (HertzVitesseMediumTextView) view.findViewById(R.id.start_date_day);
        startMonthText = (HertzVitesseLightTextView) view.findViewById(R.id.start_date_month);


        endDateText = (HertzVitesseMediumTextView) view.findViewById(R.id.end_date_text);
        endDayText = (HertzVitesseMediumTextView) view.findViewById(R.id.end_date_day);
        endMonthText = (HertzVitesseLightTextView) view.findViewById(R.id.end_date_month);
        expandFrame = (RelativeLayout) view.findViewById(R.id.expand_frame);
        descriptionText = (TextView) view.findViewById(R.id.expand_text);

        moreButton = (ImageView) view.findViewById(R.id.more_button);

        itemNameText = (HertzVitesseMediumTextView) view.findViewById(R.id.catalog_item_name);
        itemNameText.setText(equipmentName);

        try {
            assistanceText = (HertzDINNextLTProBoldTxtView)
                    itemDetailsLayout.findViewById(R.id.immediateassistance_text);
            final String mobileNo = getResources().getString(R.string.immediate_assistance_mobile_no);
            assistanceText.setLinkTextColor(Color.RED);
            ClickableSpan clickableSpan = new ClickableSpan() {

                public void onClick(View textView) {

                    dialNumber(mobileNo);
                }
            };

            alertHelper.setClickableSpans(assistanceText, new String[]{mobileNo}, new ClickableSpan[]{clickableSpan});
        } catch (Exception e) {
            AppLogger.warn("CatalogItemDetails", "Exception in making assistance text clickable" + e.getMessage());
        }
        pagerIndicator = (LinearLayout) view.findViewById(R.id.circle);
        imagePager = (ViewPager) view.findViewById(R.id.custom_Pager);

        // Reuses images kept from an earlier view of this fragment; a pending reload leaves the
        // pager empty until the new master product arrives.
        if (imageList.size() > 0 && !AppSession.reloadItemDetails) {
            AppLogger.debug("CatalogItemDetails", "onCreateView - pagerImgsList.size()>0 ");
            imageAdapter = new CatalogPagerAdapter(getActivity(), imageList, ((HercBaseActivity) getActivity()).screenWidth, 0);
            imagePager.setAdapter(imageAdapter);

            createPageIndicators();
            imagePager.setCurrentItem(0);
        }


        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                AppLogger.debug("CatalogItemDetails", "PAGER_VIEW new image have to be set here");
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // With a single page there are no dots and nothing to recolour.
                if (pageCount > 1) {
                    for (int i = 0; i < pageCount; i++) {
                        pageDots[i].setTextColor(getResources().getColor(android.R.color.black));
                    }
                    pageDots[position].setTextColor(getResources().getColor(R.color.yellow));
                }

            }
        });

        if (description != null && !description.equals("")) {
            setupDescription();
        }

        // needsDbRefresh is true only after onDestroyView, so a recreated view rereads the cart
        // dates; a first view uses computed dates and the interval reply rechecks the cart later.
        if (needsDbRefresh) {
            AppLogger.debug("Need to check from Db>>", " Yes");
            initDates(true);
        } else {
            AppLogger.debug("Need to check from Db>>", "");
            initDates(false);
        }
        initStartDateListener();

        startDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DatePickerDialog datePicker = new DatePickerDialog(getContext(), R.style.datePickerTheme,
                        startDateListener, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month,
                                              int day) {

                        dateUtil.updateDateSelection(view, year, month, day, true);
                    }
                };

                DatePicker datePickerWdgt = datePicker.getDatePicker();
                // The picker's lower bound comes from DateFormatter for the current interval; the
                // start listener still checks the interval rule itself.
                datePickerWdgt.setMinDate(dateUtil.getMinDate(reservationInterval));
                datePicker.show();
                Analytics.trackAction("catalog:productDetailPage:setDates", null);
            }
        });
        initEndDateListener();

        endDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DatePickerDialog datePicker = new DatePickerDialog(getContext(), R.style.datePickerTheme,
                        endDateListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month,
                                              int day) {

                        dateUtil.updateDateSelection(view, year, month, day, false);
                    }
                };

                DatePicker datePickerWdgt = datePicker.getDatePicker();

                // Earliest end date: today plus the reservation interval plus one day
                datePickerWdgt.setMinDate(System.currentTimeMillis() + (Integer.parseInt(reservationInterval) * 1000 * 60 * 60 * 24) + 1000 * 60 * 60 * 24);
                datePicker.show();
                Analytics.trackAction("catalog:productDetailPage:setDates", null);
            }
        });


        // Redraws the branch header and item branch data from branchModel, which survives view
        // recreation.
        updateLocationViews();
        return view;
    }

    /**
     * Stops location updates of locationHelper, which onCreate creates and updateJobSiteLocation
     * may replace.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        needsDbRefresh = false;
        locationHelper.stopUpdates();

    }

    /**
     * Drops rows and per-view state; clearing dbStartDate and dbEndDate unlocks the dates until
     * initDates(true) rereads the cart in the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemDetailsList.removeAllViews();
        itemDetailsLayout.removeAllViews();
        itemViews.clear();
        cartItems.clear();
        // Calendar.clear resets every field to unset; initDates creates a new end calendar before
        // it is used again.
        endCalendar.clear();
        dbStartDate = null;
        dbEndDate = null;
        needsDbRefresh = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the call request from hasCallPermission, code 2 the location request from
        // hasLocationPermission.
        switch (requestCode) {
            case 1: {


                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();

                } else {
                    // When the user chose not to be asked again the system prompt no longer
                    // appears, so a DialogHelper alert with the phone permission message is shown
                    // instead.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        DialogHelper.showPermissionAlert(getActivity(), this.getString(R.string.alert_permission_off_phone));
                    }
                }
                return;
            }
            case 2: {


                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: run the location path again, which now passes the permission check.
                    updateJobSiteLocation();

                } else {
                    String errorTitle = "";
                    if (AppUrls.COUNTRY_CODE.equals("CA"))
                        errorTitle = getResources().getString(R.string.branchstatus_no_gps_ca);
                    else errorTitle = getResources().getString(R.string.branchstatus_no_gps);
                    locationDialog = alertHelper.showInfoDialog
                            (errorTitle, getActivity(), locationSearchListener);


                    if (zipCodeText != null) {
                        zipCodeText.setText(zipCode);
                    }
                    if (yourBranchText != null) {
                        yourBranchText.setText(getResources().getString(R.string.item_detail_your_branch));
                    }

                }


            }

        }
    }

    /**
     * Reacts to changes made on other screens. When userModel.isTravelAgent() is set, pending
     * rates are cancelled, the zip is looked up again and the flag is cleared; otherwise the rows
     * are redrawn. Signed-in ESP users get their accounts refetched and, after an account switch,
     * a one-time cart location update; other signed-in users get a branch lookup after signing in.
     * A pending reload fetches the master product again.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean jobsiteUpdated = userModel.isTravelAgent();
        boolean espChanged = loginStateManager.isLoaded();
        AppLogger.warn("CatalogItemDetails", "inside onResume,    isJobsiteUpdated== " + jobsiteUpdated);
        if (jobsiteUpdated) {

            if (rentalRatesLoader != null) rentalRatesLoader.cancelAllRequests();
            AppLogger.debug("CatalogItemDetails", " START updateJobSiteLocation onResume() ");
            updateJobSiteLocation();
            userModel.setTravelAgent(false);
        } else addViewsToLayout();

        if (userModel.isLoggedIn()) {
            branchCode = null;
            if (userModel.isEspUser()) {
                AppLogger.debug("CatalogItemDetails", " onResume    mUsermodel.getmZipcodeNew()  =" + userModel.getZipCodeNew());
                fetchUserAccountInfo();
                // True on the first resume while signed in, when no account has been recorded yet,
                // or when the pickup account differs from the one recorded at the last header tap.
                if ((lastAccountNumber == null && userModel.isLoggedIn())
                        || (lastAccountNumber != null && !lastAccountNumber.equals(userModel.getPickupLocation()))) {
                    AppLogger.debug("CatalogItemDetails", " onResume    Fetching hte rates again for account switch=");
                    lastAccountNumber = userModel.getPickupLocation();
                    if (rentalRatesLoader != null) rentalRatesLoader.cancelAllRequests();
                    needsCartUpdate = true;
                }
            } else {
                // Set by the sign-in link and cleared here, so the lookup for the signed-in user's
                // zip runs once per sign-in.
                if (espChanged) {
                    loginStateManager.setLoaded(false);
                    if (rentalRatesLoader != null) rentalRatesLoader.cancelAllRequests();
                    requestNearbyBranches(userModel.getZipCodeNew());
                    signInView.setVisibility(View.GONE);
                    accountHeaderLayout.setVisibility(View.GONE);

                }
            }
        }

        if (AppSession.reloadItemDetails) {
            fetchMasterProduct();
            AppSession.reloadItemDetails = false;

        }

        Analytics.trackState("catalog:productDetailPage", UserSession.getInstance(getActivity()).getPageStatusMap("catalog:productDetailPage"));

    }

    /**
     * Lowers the row quantity by one with a floor of 1 and updates the estimate. Quantities of 2
     * or less become 1 and gray the minus icon, e.g. 2 gives 1 and 1 stays 1; from 99 or more the
     * plus icon turns active again before the step down, e.g. 99 gives 98.
     */
    public void onItemDeleted(Object viewItem) {
        View view;
        AppLogger.debug("CatalogItemDetails", " Enter onItemDeleted ");
        for (CartItem cartItem : equipmentItems) {

            if (((CartItem) viewItem).getEquipmentName().equals(cartItem.getEquipmentName())) {

                view = (View) itemViews.get(cartItem.getEquipmentName());
                EditText editText = (EditText) view.findViewById(R.id.item_quantity);

                int quantity = readQuantity(editText);
                ImageView imgView;
                if (quantity <= 2) {
                    quantity = 1;
                    imgView = (ImageView) view.findViewById(R.id.delete_image);
                    imgView.setImageResource(R.drawable.ic_minus_icon_gray);
                } else {

                    if (quantity >= 99) {
                        imgView = (ImageView) view.findViewById(R.id.add_image);
                        imgView.setImageResource(R.drawable.ic_add_icon_active);

                    }
                    quantity -= 1;
                }
                editText.setText("" + quantity);
                if (!cartItem.getItemPrice().equals("")) {
                    AppLogger.debug("CatalogItemDetails", " ******* Estmaedd price =  " + quantity);
                    double est = Double.parseDouble(cartItem.getItemPrice());
                    estRentalRateValue = (TextView) view.findViewById(R.id.est_rental_rate_value);

                    estRentalRateValue.setText("$" + (Math.round(quantity * est)));
                }


            }
        }
    }


    /**
     * Hands the item, branch, zip, address and both dates to the catalog container and opens the
     * suggested items page. The calendars are cloned so later changes here do not reach the other
     * screen. The parent must be the catalog container, as scheduleCartPrompt checks before
     * calling this.
     */
    public void showSuggestedItems(CartItem viewItem) {

        ((CatalogContainerFragment) getParentFragment()).setSearchParams(viewItem, branchModel, zipCode, jobSiteAddress, fullDateFormat.format(startCalendar.getTime()),
                fullDateFormat.format(endCalendar.getTime()), (Calendar) startCalendar.clone(), (Calendar) endCalendar.clone());

        ((CatalogContainerFragment) getParentFragment()).launchCatalogSubScreens("catalogdetails", "Suggested Items", null, null, "Suggested Items");
    }

    /**
     * Rebuilds equipmentItems and imageList from a master product reply, reading only the first
     * EQUIPMENT entry. The description and images are shown right away; each detail with a
     * category becomes an item with zero rates, an empty amount, quantity 1 and the current dates,
     * zip and branch. Rates are requested when a branch code is known; otherwise rows are drawn
     * now and the branch reply requests rates later.
     */
    public void parseMasterProduct(JSONObject jsonObject) {

        JSONArray equipArray;
        equipmentItems.clear();
        imageList.clear();

        // These local strings hide the Date fields of the same names inside this method.
        String startDate = fullDateFormat.format(startCalendar.getTime());
        String endDate = fullDateFormat.format(endCalendar.getTime());
        try {
            if (!jsonObject.has("EQUIPMENT")) {

                masterProductDialog = alertHelper.showDialogWithAction(getResources().getString(R.string.serverissue_title),
                        getResources().getString(R.string.str_no_search_result), getActivity(), retryListener);

                return;

            }
            equipArray = jsonObject.getJSONArray("EQUIPMENT");
            JSONObject jsobj = equipArray.getJSONObject(0);
            JSONArray infoArray;

            if (jsobj.has("EQUIPMENT_NAME")) {
                jsobj.getString("EQUIPMENT_NAME");
            }
            if (jsobj.has("EQUIPMENT_DESCRIPTION")) {
                description = jsobj.getString("EQUIPMENT_DESCRIPTION");
                if (description != null && !description.equals(""))
                    setupDescription();
            }
            if (jsobj.has("EQUIPMENT_IMAGEARRAY")) {

                infoArray = jsobj.getJSONArray("EQUIPMENT_IMAGEARRAY");
                if (infoArray != null && infoArray.length() > 0) {
                    int imgCount = infoArray.length();
                    if (imgCount > 0) {

                        for (int i = 0; i < imgCount; i++) {
                            ItemImage itemImage = new ItemImage();
                            JSONObject imgdet = infoArray.getJSONObject(i);

                            // IMAGE_PATH is relative, so the server host is put in front of it.
                            String url = "https://aem.example" + imgdet.getString("IMAGE_PATH");

                            itemImage.setImageUrl(url);
                            imageList.add(itemImage);
                        }
                    }
                }
                // Called whenever the image key is present, even with an empty array, which leaves
                // an empty pager.
                refreshHeaderImage();
            }
            if (jsonObject.has("DETAILS")) {
                infoArray = jsonObject.getJSONArray("DETAILS");
                int count = infoArray.length();
                // Declared outside the loop, so a detail without EQUIPMENT_CAT or EQUIPMENT_CLASS
                // keeps the previous detail's value.
                String cateGory = null;
                String classstring = null;

                for (int i = 0; i < count; i++) {
                    CartItem CartItem = new CartItem();
                    JSONObject specObj = infoArray.getJSONObject(i);
                    if (specObj.has("SPEC1"))
                        CartItem.setItemSpec1(specObj.getString("SPEC1"));
                    if (specObj.has("SPEC2"))
                        CartItem.setItemSpec2(specObj.getString("SPEC2"));
                    if (specObj.has("SPEC3"))
                        CartItem.setItemSpec3(specObj.getString("SPEC3"));
                    if (specObj.has("EQUIPMENT_CAT")) {
                        cateGory = specObj.getString("EQUIPMENT_CAT");
                        if (!cateGory.equals("") && cateGory != "" && cateGory != null)
                            CartItem.setEquipCategory(cateGory);
                    }
                    if (specObj.has("EQUIPMENT_CLASS")) {
                        classstring = specObj.getString("EQUIPMENT_CLASS");
                        if (!classstring.equals("") && classstring != "" && classstring != null)
                            CartItem.setEquipClass(classstring);
                    }
                    if (specObj.has("isMyFavorite")) {
                        CartItem.setFavorite(specObj.getBoolean("isMyFavorite"));
                        if (specObj.getBoolean("isMyFavorite"))
                            DialogHelper.setFavoriteStatus(CartItem.getItemSpec3(), getActivity(), true);

                    }
                    if (specObj.has("HAS_SUGGESTED_ITEMS")) {
                        CartItem.setSuggestedItemsFlag(specObj.getString("HAS_SUGGESTED_ITEMS"));
                    }

                    // Details without a category are skipped. The key joins category and class,
                    // e.g. "120" and "0045" give "1200045".
                    if (cateGory == null || cateGory.equals("") || cateGory == "") continue;
                    CartItem.setEquipKey(cateGory + classstring);
                    if (branchCode != null) {
                        CartItem.setElementId(branchCode.substring(1));
                        CartItem.setLocationBranchCode(branchCode);
                    }
                    CartItem.setZipCode(zipCode);
                    CartItem.setStartDateText(startDate);
                    CartItem.setEndDateText(endDate);
                    CartItem.setFragment(this);
                    CartItem.setDayRate("0");
                    CartItem.setWeekRate("0");
                    CartItem.setMonthRate("0");
                    CartItem.setRentalAmount("");
                    CartItem.setEquipQty(1);
                    CartItem.setCountryCode(countryCode);
                    CartItem.setEspUser(""+userModel.isEspUser());
                    if(userModel.isEspUser())
                        CartItem.setAccountNumber(userModel.getPickupLocation());

                    equipmentItems.add(CartItem);

                }
                if (equipmentItems.size() > 0) {
                    AppLogger.debug("CatalogItemDetails", "parse master response = " + branchCode);
                    if (branchCode != null) {

                        AppLogger.debug("CatalogItemDetails", "start makeRentalManServiceCall from MASTRER ");
                        if (rentalRatesLoader != null) rentalRatesLoader.cancelAllRequests();
                        fetchRentalRates();
                    } else addViewsToLayout();
                }
            } else {

                masterProductDialog = alertHelper.showDialogWithAction(getResources().getString(R.string.serverissue_title),
                        getResources().getString(R.string.str_no_search_result), getActivity(), retryListener);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each string of the array to items in order; a failure part-way keeps the entries
     * already added.
     */
    public void addJsonStringsToList(JSONArray jsonArray, ArrayList<String> items) {
        try {
            int len = jsonArray.length();
            for (int index = 0; index < len; index++) {
                items.add(jsonArray.getString(index));
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public void parseBranchResponse(JSONObject jsonObject) {
        ArrayList<BranchInfo> branchList = new ArrayList<BranchInfo>();
        // This local hides the field; the field is assigned explicitly through this.branchModel
        // below.
        BranchInfo branchModel = null;
        JSONArray branchArray;
        JSONObject branchObj;
        try {
            branchArray = jsonObject.getJSONArray("records");
            if (branchArray != null && branchArray.length() > 0) {
                for (int i = 0; i < 1; i++) {
                    branchModel = new BranchInfo();
                    branchObj = branchArray.getJSONObject(i);
                    branchModel.setZipCode(branchObj.getString("ZIP_CODE"));
                    branchModel.setBranchCode(branchObj.getString("BRANCH_CODE"));
                    branchModel.setBranchName(branchObj.getString("BRANCH_NAME"));
                    branchModel.setCity(branchObj.getString("CITY"));
                    branchModel.setState(branchObj.getString("STATE"));
                    branchModel.setAddressLine1(branchObj.getString("ADRESS1"));
                    branchModel.setAddressLine2(branchObj.getString("ADRESS2"));
                    branchModel.setPhone(branchObj.getString("PHONE1"));
                    branchModel.setDescription(branchObj.getString("BRANCH_DESCRIPTION"));
                    addJsonStringsToList(branchObj.getJSONArray("CATEGORIES"), branchModel.getCategories());
                    branchList.add(branchModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (branchList.size() > 0) {

            this.branchModel = branchList.get(0);
            branchCode = this.branchModel.getBranchCode();

            String address2 = branchModel.getAddressLine2().isEmpty() ? "" : ("|" + branchModel.getAddressLine2());

            jobSiteAddress = branchModel.getBranchName() + address2;
            AppLogger.debug("CatalogItemDetails", "updateDBLocValue to update the ONSITE branch ,00000000000 ");

            if (AppSession.getCartItemCount() > 0) {
                AppLogger.debug("CatalogItemDetails", "updateDBLocValue to update the ONSITE branch ,1111111111 ");

                if (userModel.isLoggedIn() && userModel.isEspUser()) {

                    AppLogger.debug("CatalogItemDetails", "updateDBLocValue to update the ONSITE branch ,22222222222 ");

                    if (needsCartUpdate) {

                        AppLogger.debug("CatalogItemDetails", "updateDBLocValue to update the ONSITE branch " + ",mAddress= " + jobSiteAddress);

                        needsCartUpdate = false;
                        String city = this.branchModel.getCity() + ", " + this
                                .branchModel.getState() + "-" + this.branchModel.getZipCode();
                        cartDbHelper.updateLocation(zipCode,
                                city,
                                branchCode, branchCode.substring(1), jobSiteAddress);

                    }

                }


            }

        }
    }

    /**
     * Resets the start to today plus the reservation interval and the end to seven days later,
     * e.g. interval 2 gives a start in 2 days and an end in 9 days. With fromDb set and a
     * non-empty cart, loadCartDates may replace them with the cart's dates. Labels are drawn here
     * unless the cart dates were adopted, which draws them already, and skipped while the view
     * does not exist yet.
     */
    public void initDates(boolean fromDb) {
        int reservationDays = 0;
        boolean dbDate = false;

        Calendar c1 = Calendar.getInstance();
        reservationDays = Integer.parseInt(reservationInterval);


        startCalendar.setTime(c1.getTime());
        dateUtil.addDays(startCalendar, reservationDays);

        startDate = startCalendar.getTime();
        endCalendar = Calendar.getInstance();

        endCalendar.setTime(startCalendar.getTime());
        endCalendar.add(Calendar.DAY_OF_YEAR, 7);
        endDate = endCalendar.getTime();

        // Only a non-empty cart, by AppSession's count, can fix the dates.
        if (fromDb && AppSession.getCartItemCount() > 0) {

            dbDate = loadCartDates();
        }
        if (!dbDate && startDateText != null) {

            String startday = dayFormat.format(startCalendar.getTime());

            String startweekday = weekdayFormat.format(startCalendar.getTime());

            String startmonth = monthFormat.format(startCalendar.getTime());
            startDateText.setText(startday);
            startDayText.setText(startweekday);
            startMonthText.setText(startmonth);

            String endday = dayFormat.format(endCalendar.getTime());

            String endmonth = monthFormat.format(endCalendar.getTime());

            String endweekday = weekdayFormat.format(endCalendar.getTime());
            endDateText.setText(endday);
            endDayText.setText(endweekday);
            endMonthText.setText(endmonth);


        }
    }

    /**
     * Waits for the next layout pass, when the TextView has laid out its new text, then sets its
     * height to exactly that many lines. The listener removes itself so it runs once per call.
     */
    public void expandLinesOnLayout(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int lineCount = textView.getLayout().getLineCount();

                textView.setLines(lineCount);

            }
        });
    }


}
