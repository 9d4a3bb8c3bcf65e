/*
 * Shows one catalog item with its variants, lets the user pick rental dates, quantities and
 * favorites, and adds variants to the local cart database. On creation it requests the reservation
 * interval and the product data. The product reply starts the job-site lookup: selected zip code,
 * cart zip code, reverse-geocoded GPS location for guests, or profile zip code. The nearby-branch
 * reply sets the branch on every item and starts a batched rate request, whose replies fill in
 * prices and redraw the two-column rows that itemViewMap tracks by item name. Dates live in
 * startCal and endCal and are pushed into every CartItem when they change; once the cart holds
 * rows, its stored dates constrain the pickers.
 */
package com.lansara.hercmobileapp.catalog.ui.itemdetails;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import com.lansara.hercmobileapp.Login.ui.LoginHomeActivity;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.cart.listener.CartSearch;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.equipment.model.ItemImage;
import com.lansara.hercmobileapp.catalog.ui.CatalogBaseFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogContainerFragment;
import com.lansara.hercmobileapp.solutions.ui.SolutionsContainerFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogPagerAdapter;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.locations.service.LocationFinder;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.LoadingDialog;
import com.lansara.hercmobileapp.network.RequestBatch;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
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
 * parseItemDetails registers this fragment as each item's cart listener. addItemToCart,
 * increaseQuantity and decreaseQuantity take an Object that must be a CartItem.
 */
public class CatalogItemDetailsFragment extends CatalogBaseFragment implements CartSearch
{
	/**
	 * Opened in onCreate; every cart read and write here goes through it. A transaction can span
	 * two methods: updateCartQuantity begins it and insertCartItem ends it.
	 */
	private SQLiteDatabase database                             = null;
	private DialogHelper   dialogHelper                         = null;
	private LayoutInflater inflater                             = null;
	private LinearLayout   itemListLayout                       = null;
	private LinearLayout   listOneLayout                        = null;
	private LinearLayout   listTwoLayout                        = null;
	private LinearLayout   headerLayout                         = null;
	private RelativeLayout parentLayout                         = null;
	/**
	 * Variants of the shown item, rebuilt by parseItemDetails. Their order decides which column
	 * each row lands in, and the rate batch runs over this list.
	 */
	private ArrayList<CartItem>  cartItems                      = new ArrayList<>();
	/**
	 * Holds only the item being added: addItemToCart clears it and adds one entry, and
	 * insertCartItem writes the rows that match by name.
	 */
	private ArrayList<CartItem>  selectedItems                  = new ArrayList<>();
	/**
	 * Header images. Each gets its bitmap either at once from imageCache or later from the image
	 * loader callback.
	 */
	private ArrayList<ItemImage> itemImages                     = new ArrayList<>();
	private HertzDINNextLTProBoldTxtView locationZipView;
	private HertzGothamNarrowBookTxtView branchNameView;
	private HertzGothamNarrowBookTxtView signInView;
	private HertzGothamNarrowBookTxtView accountNumberView;
	private HertzVitesseMediumTextView   accountNameView;
	ViewPager      imagePager;
	CatalogPagerAdapter imageAdapter;
	/**
	 * Set in createPageIndicators; onPageSelected recolors the dots only when this is above one.
	 */
	private int     pageCount                 = 0;
	private TextView[]             pageIndicators;
	public PhotoImageLoader        imageLoader                 = null;
	private PhotoImageLoader.ImageLoadCallback imageLoadListener           = null;
	/**
	 * Shared by the image loader and loadItemImages, so a bitmap fetched once is reused when the
	 * view is rebuilt.
	 */
	private BitmapCache                        imageCache                  = new BitmapCache();
	private ProgressDialog                     progressDialog              = null;
	/**
	 * Passed into each RequestBatch as its result map. It is cleared before a new batch starts and
	 * after a full set of replies is handled.
	 */
	private HashMap<String, String>            rateRequestParams           = new HashMap<String, String>();
	private LinearLayout      circleLayout;
	private RelativeLayout expandFrame;
	private TextView                expandText;
	private ImageView               moreButton;
	/**
	 * True when the whole text, or all of a short text, is shown; the more button's handler flips
	 * it.
	 */
	boolean                 descriptionExpanded = false;
	String                  description         = null;
	/**
	 * Prefix joined to each IMAGE_PATH from the product reply to form the image URL.
	 */
	private String              baseUrl                 = "https://aemweb.machinery.example";
	/**
	 * startCal and endCal hold the chosen rental days. endCal stays null until setDefaultDates
	 * runs, so date code before that point has no end calendar.
	 */
	Calendar            startCal                = Calendar.getInstance();
	Calendar         endCal                     = null;
	SimpleDateFormat dayFormat                  = new SimpleDateFormat("dd");
	SimpleDateFormat monthFormat                = new SimpleDateFormat("MMM");
	SimpleDateFormat weekdayFormat              = new SimpleDateFormat("EEE");
	/**
	 * Dates sent with requests use month, day and two-digit year with no separators.
	 */
	SimpleDateFormat dateParamFormat            = new SimpleDateFormat("MMddyy");
	/**
	 * Dates read from the cart rows. While they are set, date picks are checked against the cart
	 * instead of moving freely.
	 */
	Date             cartStartDate              = null;
	Date           cartEndDate                  = null;
	private Date           selectedStartDate;
	private Date           selectedEndDate;
	private TextView       itemTypeView;
	private TextView       rateTypeView;
	private TextView       itemDesc1View;
	private TextView       itemDesc2View;
	private CheckBox       favoriteCheckBox;
	private TextView        estRateValue;
	private HertzDINNextLTProBoldTxtView        dayRateView;
	private HertzDINNextLTProBoldTxtView        weekRateView;
	private HertzDINNextLTProBoldTxtView         fourWeekRateView;

	private TextView   estRateLabel;
	private ImageView  addImageView;
	private ImageView  deleteImageView;
	private HertzVitesseMediumTextView itemNameView;
	private HertzDINNextLTProRegularEditText quantityField;
	private TextView addToCartView;
	private HertzDINNextLTProBoldTxtView callBranchView;
	ScrollView     scrollView;

	private DatePickerDialog.OnDateSetListener startDateListener;
	private HertzVitesseMediumTextView startDateView;
	private DatePickerDialog.OnDateSetListener endDateListener;
	private HertzVitesseMediumTextView endDateView;
	private HertzVitesseMediumTextView startDayView;
	private HertzVitesseMediumTextView         endDayView;


	private HertzVitesseLightTextView  startMonthView;
	private HertzVitesseLightTextView  endMonthView;
	private HertzDINNextLTProBoldTxtView     assistanceView;
	DateFormatter dateHelper;

	private ImageView cartLocIcon;
	StringCallback masterProductCallback;
	StringCallback reservationCallback;
	StringCallback geocodeCallback;
	private String postalCode;
	private String jobSiteAddress;
	private BranchInfo nearestBranch;
	/**
	 * Row view of each item, keyed by item name. The quantity and add-to-cart handlers look rows
	 * up here, so it is refilled each time rows are redrawn.
	 */
	HashMap<String, Object> itemViewMap = new HashMap<>();
	LocationFinder locationHelper = null;
    private CartDbManager cartDbHelper = null;
	private StringCallback nearbyBranchCallback             = null;
	private String                     branchCode           = null;
	UserSession userAccount = null;
	LocationStore loginSession = null;
	/**
	 * Starts as the brand code. onCreate and fetchMasterProduct replace it from the account or
	 * from the zip code's format, and parseItemDetails copies it into each item.
	 */
	private String countryCode = AppUrls.BRAND_CODE;;
	/**
	 * Screen name passed in the arguments. The value "solutiondetailsfragment" sends navigation
	 * through the Solutions container instead of the catalog one.
	 */
	private String __previousScreen   = null;
	/**
	 * The latest rate batch, kept so it can be cancelled before a new one starts.
	 */
	private RequestBatch rentalRatesTask;
	private RequestBatch.ResultCallback rentalRatesCallback;
	/**
	 * Records the state a favorite request was sent for. The reply does not carry the new state,
	 * so the reply handler reads it here.
	 */
	private boolean      favoriteChecked=false;
	private String equipmentName = null;
	private String parentCategory = null;
	/**
	 * Set in onDestroyView so a rebuilt view rereads the cart dates; onDestroy resets it.
	 */
	private boolean needsDbCheck=false;
	/**
	 * Account in use when the account-switch screen was opened; onResume compares it with the
	 * current account to spot a switch.
	 */
	private String currentAccountNumber         = null;
	/**
	 * Set on an account switch. parseNearestBranch then writes the new branch into existing cart
	 * rows once and clears it.
	 */
	private boolean fetchRatesOnSwitch = false;
	/**
	 * Days between today and the earliest start date, kept as a decimal string. The default of "2"
	 * applies until the reservation interval reply arrives.
	 */
	private String e_reservation_Interval="2";

	/**
	 * Pending dismissal of the cart status dialog. cancelPendingDismiss clears both fields
	 * together.
	 */
	Handler dismissHandler = null;
	Runnable dismissRunnable = null;
	/**
	 * gpsDialog holds whichever dialog was shown last: the no-location message or the cart status
	 * dialog.
	 */
	Dialog gpsDialog,noResultDialog;
	private View.OnClickListener retryListener,locationSearchListener;
	public CatalogItemDetailsFragment()
	{
		super();
	}

	/**
	 * setupImageAdapter must run first. It creates the imageLoader that loadItemImages calls and
	 * the adapter that the loader callback refreshes.
	 */
	private void refreshHeaderImage()
	{
		AppLogger.debug("CatalogItemDetailsTab", "Enter updateEquipHeaderImage() imgUrl= "+baseUrl);
		setupImageAdapter();
		loadItemImages();
	}

	/**
	 * Writes startCal to the three start-date views. It also copies startCal into every item, as
	 * millis and as the request parameter, so the next rate batch uses the new start.
	 */
	private void updateStartDateViews()
	{
		String dayOfMonth = dayFormat.format(startCal.getTime());
		String dayOfWeek = weekdayFormat.format(startCal.getTime());
		String monthOfYear = monthFormat.format(startCal.getTime());
		startDateView.setText(dayOfMonth);
		startDayView.setText(dayOfWeek);
		startMonthView.setText(monthOfYear);
		String dateParam = dateParamFormat.format(startCal.getTime());
		for (CartItem item : cartItems)
		{
			item.setStartDateMillis(startCal.getTimeInMillis());
			item.setStartDateParam(dateParam);
		}
	}

	/*
	 * Show the description
	 */
	private void showDescription()
	{
		// Shows up to 340 characters followed by "...." and wires the more button as a toggle. A
		// 420-character text shows 340 characters collapsed and all 420 expanded. A 600-character
		// text shows the same 340-character preview both ways; only the line count changes.
		expandFrame.setVisibility(View.VISIBLE);
		// Swaps one brand phrase for another before formatting. The formatted text is stored back
		// in description, so the toggle below works on it.
		String strDesc = description.replaceAll("Contoso Machinery Hire\u2019s", "Fabrikam Hire\u2019s");
		description = dialogHelper.formatDescription(strDesc);
		if (description.length() > 340)
		{
			String subDesc = description;
			Spannable span = new SpannableStringBuilder(subDesc, 0, 340).append("....");
			expandText.setText(span);
			// arrow icon
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setImageResource(R.drawable.more_btn);
		} else
		{

			expandText.setText(description);
			// A text of 340 characters or fewer is shown in full, so it starts out marked
			// expanded.
			descriptionExpanded = true;
		}
		// Collapsed text is held to four lines; fitLinesToContent later grows the view to the
		// laid-out line count.
		expandText.setLines(4);
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (descriptionExpanded)
				{
					Spannable span = new SpannableStringBuilder(description, 0, 340).append("....");
					expandText.setText(span);
					moreButton.setImageResource(R.drawable.more_btn);
					descriptionExpanded = false;
					expandText.setLines(4);
				} else
				{
					// Texts under 500 characters are shown whole. Longer texts keep the
					// 340-character preview and only gain lines.
					if (description.length() < 500)
					{
						expandText.setText(description);

					} else
					{
						Spannable span = new SpannableStringBuilder(description, 0, 340).append("....");
						expandText.setText(span);
					}
					// The line count is known only after layout, so it is set from a one-time
					// layout listener.
					fitLinesToContent(expandText);
					moreButton.setImageResource(R.drawable.less_btn);
					descriptionExpanded = true;
				}
			}
		});
	}




	/**
	 * Picks the zip code for the job site and starts the nearby-branch request. That request's
	 * callback sets the branch on the items and fetches rates.
	 */
	private void updateJobSiteLocation() {
		// Built first because the no-GPS dialog below and onRequestPermissionsResult both use it
		// as their action.
		locationSearchListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(gpsDialog !=null)
					gpsDialog.dismiss();
				// Details opened from Solutions navigate through that container; otherwise the
				// catalog container is used.
				if("solutiondetailsfragment".equals(__previousScreen))
					((SolutionsContainerFragment)getParentFragment()).navigateTo("cataloglocationsearch",null,"catalogdetalfromSol");
				else
					((CatalogContainerFragment)getParentFragment()).navigateTo("catalogdetails","cataloglocationsearch",null,null,null);
			}
		};
		AppLogger.debug("CatalogItemDetailsTab", "updateJobSiteLocation 0000000000000***************** ");
		// The selected zip code wins, then the zip code saved with the cart,
		// then the GPS location for guests or the profile zip code for signed in users.
		String zipCode;
		if (userAccount.getSelectedZipCode() != null)
		{
			AppLogger.debug("CatalogItemDetailsTab", "updateJobSiteLocation 1111111111111111***************** ");
			// With the branch code cleared, parseItemDetails leaves branch fields unset until the
			// new branch reply sets them.
			branchCode = null;
			zipCode = userAccount.getSelectedZipCode();
		} else
		{
			String savedZipCode = loadSavedPostalCode();
			if (savedZipCode != null)
			{
				AppLogger.debug("CatalogItemDetailsTab", "updateJobSiteLocation 222222222222***************** ");
				branchCode = null;
				postalCode = savedZipCode;
				// Returns here because fetchBranchByPostalCode has already stored the zip code and
				// sent the request.
				fetchBranchByPostalCode(savedZipCode);
				return;
			}
			// Only guests fall back to device location.
			if (userAccount == null || !userAccount.isLoggedIn())
			{
				AppLogger.debug("CatalogItemDetailsTab", "updateJobSiteLocation 44444444444444 ***************** ");
				locationHelper = new LocationFinder(getContext());
				// Without permission, checkLocationPermission asks for it and this method ends. A
				// denial is handled in onRequestPermissionsResult.
				if (checkLocationPermission())
				{
					// Only a cached location is used. When none exists, the no-GPS dialog is shown
					// instead of waiting for a fix.
					Location location = locationHelper.findCachedLocation();
					if (location != null)
					{
						// geocodeCallback takes the postal code and address from this reply and
						// then requests the nearby branch itself.
						String geocodeUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude()
								+ "," + location.getLongitude() + "&key="
								+ DialogHelper.decode("QUl6YVN5QmFFaDBGckVQcU5TaHFBVU5aaHlZLXJzMlJpSjhDblBr");
						new HertzServiceLoader(null, geocodeUrl, geocodeCallback, getActivity());
						return;
					}
					// The message is chosen by country code; its action opens the location search.
					gpsDialog = dialogHelper.showMessageDialog(AppUrls.COUNTRY_CODE.equals("CA")? getResources().getString(R.string.branchstatus_no_gps_ca):getResources().getString(R.string.branchstatus_no_gps), getActivity(), locationSearchListener);
					if (locationZipView != null)
						locationZipView.setText(postalCode);
					if (branchNameView != null)
						branchNameView.setText(getResources().getString(R.string.item_detail_your_branch));
				}
				return;
			}
			AppLogger.debug("CatalogItemDetailsTab", "updateJobSiteLocation 333333333333333333333 ***************** ");
			// Signed-in users without a selected or saved zip code use their profile zip code.
			zipCode = userAccount.getProfileZipCode();
		}
		postalCode = zipCode;
		fetchBranchByPostalCode(zipCode);
	}

	/**
	 * Copies the nearest branch into every item and shows its address. Items are left unchanged
	 * while no branch has been found.
	 */
	private void updateLocationViews()
	{
		// Only update the postal code if it is not null
		if(locationZipView !=null)
		    locationZipView.setText(postalCode);
		if(nearestBranch!=null)
		{
			branchCode = nearestBranch.getBranchCode();
			for(CartItem item:cartItems)
			{
				item.setZipCode(postalCode);
				// The branch number is the branch code without its first character, so "X042"
				// gives "042"; the full code is kept as the location branch code.
				item.setBranchNumber(branchCode.substring(1));
				item.setLocationBranchCode(branchCode);
				item.setAccountUser(""+userAccount.isAccountUser());
				if(userAccount.isAccountUser())
				item.setAccountNumber(userAccount.getAccountNumber());
			}

			// The address is shown only when all five parts are present. isAdded guards the
			// getResources call after the fragment has detached.
			if (nearestBranch.getCity() != null && nearestBranch.getState() != null &&
					nearestBranch.getAddress1() != null && nearestBranch.getAddress2() != null && nearestBranch.getZipCode() != null)
			{
				if(branchNameView !=null && isAdded())
                {
                    // A blank second address line is left out rather than shown as an empty line.
                    String addressTwo = "";
                    if (!nearestBranch.getAddress2().isEmpty())
                    {
                        addressTwo = "\n" + nearestBranch.getAddress2();
                    }
                    AppLogger.debug("CatalogItemDetailsTab"," updateLocationViews final updating the nearbranch =  "+nearestBranch.getCity());
                    branchNameView.setText(getResources().getString(R.string.item_detail_your_branch_prefix)+" \n" + nearestBranch.getAddress1()
                            + addressTwo + "\n" + nearestBranch.getCity() + ", " + nearestBranch.getState() + "-" + nearestBranch.getZipCode());
                }
			}

		}
	}

	/**
	 * Works like updateStartDateViews for the end date. endCal must already be set, which
	 * setDefaultDates does.
	 */
	private void updateEndDateViews() {
		String dayOfMonth = dayFormat.format(endCal.getTime());
		String dayOfWeek = weekdayFormat.format(endCal.getTime());
		String monthOfYear = monthFormat.format(endCal.getTime());
		endDateView.setText(dayOfMonth);
		endDayView.setText(dayOfWeek);
		endMonthView.setText(monthOfYear);
		String dateParam = dateParamFormat.format(endCal.getTime());
		for (CartItem item : cartItems)
		{
			item.setEndDateMillis(endCal.getTimeInMillis());
			item.setEndDateParam(dateParam);
		}
	}

	/**
	 * Compares the cart's stored dates with the current selection. It returns true only when the
	 * selection was replaced by the cart dates, which tells setDefaultDates the date views are
	 * already current.
	 */
	private boolean validateDateFields()
	{
		AppLogger.debug("CatalogItemDetailsTab", "validateDateFields  start()");
		boolean rentalRates = false;
		// With no cart dates nothing changes and false is returned.
		if (cartStartDate != null)
		{
			if (cartStartDate.equals(selectedStartDate))
			{
				//No change is required
				rentalRates = false;
			} else if (cartStartDate.after(selectedStartDate))
			{
				//We have to replace the selected dates with the cart dates
				selectedStartDate = cartStartDate;
				selectedEndDate = cartEndDate;
				startCal.setTime(cartStartDate);
				endCal.setTime(cartEndDate);
				updateStartDateViews();
				updateEndDateViews();

				// Both date rows were redrawn above; setDefaultDates relies on this when it skips
				// its own view update.
				rentalRates = true;

			} else
			{
				//Keep the rental length of the cart and move the end date accordingly
				int dateDiff = (int) ((cartEndDate.getTime() - cartStartDate.getTime()) / (1000 * 60 * 60 * 24));
				// Keeps the cart's rental length. A cart from the 1st to the 8th is 7 days long,
				// so a selected start of the 10th gives an end of the 17th.
				endCal.setTime(selectedStartDate);
				endCal.add(Calendar.DAY_OF_YEAR, dateDiff);
				selectedEndDate = endCal.getTime();
				// The update has no where clause, so it writes the dates to every cart row. It
				// runs inside the transaction opened by loadCartDates.
				ContentValues cv = new ContentValues();
				cv.put("startDate", startCal.getTimeInMillis());
				cv.put("endDate", endCal.getTimeInMillis());
				database.update("HertzCartTable", cv, null, null);
				rentalRates = false;
			}
		}
		return rentalRates;
	}

	/**
	 * Inserts a cart row for each entry in selectedItems with this name. Dates come from startCal
	 * and endCal, and location comes from the current branch and job site.
	 */
	private void insertCartItem(String mItemName)
	{
		// Needs a transaction already open; updateCartQuantity opens it. The finally block marks
		// it successful and ends it even when the insert fails.
		try
		{
			for (CartItem item : selectedItems)
			{
				if (item.getItemName().equals(mItemName))
				{
					ContentValues cv = new ContentValues();
					cv.put("branchCode", item.getBranchNumber());
					cv.put("equipmentnameindex", item.getItemName());
					cv.put("loggedinusermailid", getLoggedInUserEmail());
					cv.put("itemspec1", item.getSpec1());
					cv.put("itemspec2", item.getSpec2());
					cv.put("itemspec3", item.getSpec3());
					cv.put("itemprice", item.getEstimatedPrice());
					cv.put("startDate", startCal.getTimeInMillis());
					cv.put("endDate", endCal.getTimeInMillis());
					cv.put("equipQty", item.getQuantity());
					cv.put("itemprice", item.getEstimatedPrice());
					cv.put("jobSiteAddress", jobSiteAddress);
					// Branch city and phone are stored only when a branch is known; the zip code
					// is stored either way.
					if (nearestBranch != null)
					{
						cv.put("jobSiteCity", nearestBranch.getCity()
								+ ", " + nearestBranch.getState() + "-" + nearestBranch.getZipCode());
						cv.put("jobSitePhone", nearestBranch.getPhone());
					}
					cv.put("jobSiteZip", postalCode);
					cv.put("equipClass", item.getEquipClass());
					cv.put("equipCatg", item.getEquipCategory());
					cv.put("ismEspUser", item.getEspUser());
					cv.put("elementID", item.getElementId());
					cv.put("usercountrycode",item.getCountryCode());
					cv.put("locationbranchCodeactual", item.getLocationBranchCode());

					// insertOrThrow turns a failed insert into an exception, which the catch below
					// logs.
					database.insertOrThrow("HertzCartTable", null, cv);
				}
			}
		} catch (Exception dbException)
		{
			AppLogger.debug("CatalogItemDetailsTab", "Exc in DB" + dbException);
		} finally
		{
			// signal for success
			database.setTransactionSuccessful();
			// end the transaction
			database.endTransaction();
		}
	}

	/**
	 * Redraws every item row from cartItems into two columns and rebuilds itemViewMap. It runs
	 * after each full rate reply, from onResume, and from parseItemDetails when no branch is known
	 * yet.
	 */
	private void addItemViews()
	{
		AppLogger.debug("CatalogItemDetailsTab", "enter addViewsToLayout " + cartItems.size());
		LinearLayout currentLayout;

		listOneLayout.removeAllViews();
		listTwoLayout.removeAllViews();
		// Old rows are dropped first so a rebuild never doubles them.
		itemViewMap.clear();


		int index = 0;
		for (final CartItem item : cartItems)
		{
			View view = inflater.inflate(R.layout.custom_item_details, null);

			itemTypeView = (TextView) view.findViewById(R.id.item_type_name);
			itemTypeView.setText(item.getSpec1());

			rateTypeView = (TextView) view.findViewById(R.id.tv_item_rate_type);
			rateTypeView.setVisibility(item.hasDiscountRates()?View.VISIBLE:View.INVISIBLE);

			itemDesc1View = (TextView) view.findViewById(R.id.item_details_desc1);
			itemDesc1View.setText(item.getSpec2());

			itemDesc2View = (TextView) view.findViewById(R.id.item_details_desc2);
			itemDesc2View.setText(item.getSpec3());

			quantityField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.item_quantity);
			// Every redraw resets the shown quantity to 1, whatever quantity the item holds.
			quantityField.setText("1");

			favoriteCheckBox = (CheckBox) view.findViewById(R.id.fav_cat_class);

			// Favorites are offered only to signed-in users.
			if(userAccount!=null && userAccount.isLoggedIn())
			{
				favoriteCheckBox.setVisibility(View.VISIBLE);

				if (item.isFavorite())
				{
					favoriteCheckBox.setChecked(true);
				} else
				{
					favoriteCheckBox.setChecked(false);
				}

				// Handles the favorite reply for this row. "700" and "701" show the
				// connection-retry and server-down alerts. The item and the favorite cache change
				// only when a 200 reply reports updated as "1".
				final StringCallback favoriteItemCallback = new StringCallback()
				{
					@Override
					public void onResult(String response)
					{
						if (response != null)
						{
							try
							{
								if (response == "701" || response.equals("701"))
								{
									dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
								} else if (response == "700" || response.equals("700"))
								{
									dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
								} else
								{
									JSONObject object = new JSONObject(response);
									if (object.get("Status Code").equals("200"))
									{
										if (object.has("updated"))
										{
											if (object.getString("updated").equalsIgnoreCase("1"))
											{
												if (favoriteChecked)
												{
													item.setFavorite(true);
													DialogHelper.updateFavoriteCache(item.getSpec3(), getActivity(), true);
												} else
												{
													item.setFavorite(false);
													DialogHelper.updateFavoriteCache(item.getSpec3(), getActivity(), false);
												}
											}
										} else if (object.has("Status Message"))
										{
											dialogHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle), object.get("Status Message").toString(), getActivity());
										}
									} else if (object.has("Status Message"))
									{
										dialogHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle), object.get("Status Message").toString(), getActivity());
									} else
									{
										dialogHelper.showAlert(getResources().getString(R.string.accountdashboard_errortitle), getResources().getString(R.string.alert_oops), getActivity());
									}
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

					}
				};

				favoriteCheckBox.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CheckBox cb = (CheckBox) v;

						// A checked box sends update=1 and an unchecked one sends update=2, both
						// for the item's third spec value.
						if (cb.isChecked())
						{

							favoriteChecked= true;
							String   itemEndPoint = "https://aemweb.machinery.example/c/mobile/servlets/myaccservices/svc.addToFavorites.json?"+"user="+userAccount.getUserName()+"&update=1"+"&details="+item.getSpec3()+"&source=mobile"+"&country="+AppUrls.COUNTRY_CODE;

							new HertzServiceLoader(null,itemEndPoint,favoriteItemCallback,getActivity());
						} else
						{
							favoriteChecked= false;
							String itemEndPoint = "https://aemweb.machinery.example/c/mobile/servlets/myaccservices/svc.addToFavorites.json?"+"user="+userAccount.getUserName()+"&update=2"+"&details="+item.getSpec3()+"&source=mobile"+"&country="+AppUrls.COUNTRY_CODE;

							new HertzServiceLoader(null,itemEndPoint,favoriteItemCallback,getActivity());
						}
					}
				});

			}else{
					favoriteCheckBox.setVisibility(View.GONE);
			}

			addImageView = (ImageView) view.findViewById(R.id.add_image);

			// An "NA" price means no rate came back, so the plus and minus buttons show disabled
			// images and get no handler.
			if (item.getEstimatedPrice().equals("NA"))
			{
				addImageView.setImageResource(R.drawable.add_image_disabled);
			} else
			{
				addImageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						increaseQuantity(item);
					}
				});
			}


			deleteImageView = (ImageView) view.findViewById(R.id.delete_image);

			if (item.getEstimatedPrice().equals("NA"))
			{
				deleteImageView.setImageResource(R.drawable.delete_image_disabled);

			} else
			{
				deleteImageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						decreaseQuantity(item);
					}
				});
			}

			estRateLabel = (TextView) view.findViewById(R.id.est_rental_rate);
			estRateLabel.setText(R.string.est_rental_rate);

			estRateValue = (TextView) view.findViewById(R.id.est_rental_rate_value);

			// Shows the rounded estimate, so "123.6" becomes "$124". Without a price, "$0" is set
			// and then hidden below.
			if (!item.getEstimatedPrice().equals("NA"))
			{
				Double rate = Double.parseDouble(item.getEstimatedPrice());
				estRateValue.setText("$" + Math.round(rate));
			} else
			{
				estRateValue.setText("$0");
			}
			dayRateView = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.rate_per_day);
			// Rates are rounded to whole dollars, and the unit is greyed by a span over its
			// position. For example, "45.4" gives "$45 /day" with "day" in light grey.
			Double day = Double.parseDouble(item.getDayRate());
			dayRateView.setText("$" + Math.round(day) + " /day");
			Spannable WordtoSpan = new SpannableStringBuilder(dayRateView.getText()
					.toString());
			String str=dayRateView.getText().toString();

			WordtoSpan.setSpan(new ForegroundColorSpan(Color.LTGRAY),str.toString().indexOf("day"),str.toString().indexOf("day")+"day".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dayRateView.setText(WordtoSpan, TextView.BufferType.SPANNABLE);

			weekRateView = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.rate_per_week);
			Double week = Double.parseDouble(item.getWeekRate());
			weekRateView.setText("$" + Math.round(week) + " /week");
			Spannable WordtoSpan1 = new SpannableStringBuilder(weekRateView.getText().toString());
			String str1=weekRateView.getText().toString();
			WordtoSpan1.setSpan(new ForegroundColorSpan(Color.LTGRAY),str1.toString().indexOf("week"),str1.toString().indexOf("week")+"week".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			weekRateView.setText(WordtoSpan1, TextView.BufferType.SPANNABLE);


			fourWeekRateView = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.rate_per_4wk);
			Double wk = Double.parseDouble(item.getMonthRate());
			fourWeekRateView.setText("$" + Math.round(wk) + " / 4 wk");
			Spannable WordtoSpan2 = new SpannableStringBuilder(fourWeekRateView.getText().toString());
			String str2=fourWeekRateView.getText().toString();
			WordtoSpan2.setSpan(new ForegroundColorSpan(Color.LTGRAY),str2.toString().indexOf(" 4 wk"),str2.toString().indexOf(" 4 wk")+" 4 wk".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			fourWeekRateView.setText(WordtoSpan2, TextView.BufferType.SPANNABLE);


			addToCartView= (TextView) view.findViewById(R.id.add_to_cart);
			callBranchView = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.tv_call_branch);

			// Without a price, the add-to-cart button is greyed and a call-branch link is shown.
			// With a price, only the add-to-cart handler is set.
			if(item.getEstimatedPrice().equals("NA"))
			{
				addToCartView.setBackgroundColor(Color.LTGRAY);
				callBranchView.setVisibility(View.VISIBLE);
				estRateValue.setVisibility(View.GONE);
				callBranchView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try {
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:" + "800-555-0199"));
							startActivity(callIntent);
						} catch (ActivityNotFoundException activityException) {
							Toast.makeText(getActivity(), "Unable to place call" + activityException.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}else
			{
				addToCartView.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{

							// The price is read again at click time rather than captured when the
							// row was built.
							if (item.getEstimatedPrice().equals("NA"))
							{
								AppLogger.debug("CatalogItemDetailsTab", "ESTIMATED PRICE NA" + item.getEstimatedPrice());
							} else
							{
								addItemToCart(item);
							}

						}
					});
			}
			// Rows alternate between the columns: items 0, 2 and 4 go left, and items 1, 3 and 5
			// go right.
			if(index%2 == 0)
			{
				currentLayout = listOneLayout;
			}else
			{
				currentLayout = listTwoLayout;
			}

			currentLayout.addView(view);
			// Keyed by name, so two items with the same name share one entry and only the later
			// row is reachable.
			itemViewMap.put(item.getItemName(),view);
			index++;
		}

	}

	/**
	 * Sends the zip code to the nearby-branch service, and nearbyBranchCallback takes the reply. A
	 * null zip code sends nothing.
	 */
	private void fetchBranchByPostalCode(final String postalCode){
		AppLogger.debug("CatalogItemDetailsTab", "ENTER getBranchCodeFromPostalCode  ");
		if(postalCode ==null)
			return;
		// Stored so the callbacks and cart writes use the zip code the branch was looked up for.
		this.postalCode = postalCode;

		JSONObject requestParams = new JSONObject();
		try
		{
			requestParams.put("DeviceType", "android");

			requestParams.put("Zipcode", dialogHelper.encodeValue(postalCode));
			// Account users send their account number with the lookup.
			if(userAccount.isLoggedIn() && userAccount.isAccountUser()) {
				requestParams.put("Account", userAccount.getAccountNumber());
			}
		} catch (JSONException jsonException)
		{
			jsonException.printStackTrace();
		}

		new HertzServiceLoader(requestParams, "https://aemweb.machinery.example/c/aem/servlets/services/svc.getNearByBranchNew.json?",
				nearbyBranchCallback, getActivity());
	}

	/**
	 * Reads the first cart row's dates for this user and passes them to validateDateFields, all
	 * inside one transaction. It returns that method's result, or false when the user has no cart
	 * rows.
	 */
	private boolean loadCartDates() {
		Calendar cartDate = Calendar.getInstance();
		Calendar cartDateEnd = Calendar.getInstance();

		// Opened before the query so that the date update in validateDateFields commits together
		// with it.
		database.beginTransaction();
		boolean notify = false;
		Cursor cartItemsCursor = database.query("HertzCartTable",
				new String[]{"startDate", "endDate"},
				"loggedinusermailid" + "=?",
				new String[]{getLoggedInUserEmail()}, null, null,
				null);
		AppLogger.debug("CatalogItemDetailsTab","Count  =="+cartItemsCursor.getCount());

		if (cartItemsCursor != null && cartItemsCursor.getCount() > 0){

			try {
				if( cartItemsCursor.moveToNext() ) {
					cartDate.setTimeInMillis(cartItemsCursor.getLong(cartItemsCursor.getColumnIndex("startDate")));
					cartStartDate = cartDate.getTime();
					cartDateEnd.setTimeInMillis(cartItemsCursor.getLong(cartItemsCursor.getColumnIndex("endDate")));
					cartEndDate = cartDateEnd.getTime();

				}
				notify = validateDateFields();
				// signal for success
				database.setTransactionSuccessful();
			} finally {
				if(cartItemsCursor != null && !cartItemsCursor.isClosed()) {
					cartItemsCursor.close();
				}
				// end the transaction
				database.endTransaction();

			}
		} else
		{
			// With no rows, the transaction ends without being marked successful.
			if (cartItemsCursor != null)
				cartItemsCursor.close();
			database.endTransaction();
		}
		return notify;
	}

	/**
	 * Returns the zip code stored with this user's cart rows. updateJobSiteLocation treats null as
	 * no saved zip code.
	 */
	private String loadSavedPostalCode() {
		String zipCode;
		zipCode = cartDbHelper.getSavedZipCode(getLoggedInUserEmail());
		return zipCode;
	}



	/**
	 * Gives cached bitmaps to their images at once and sends the remaining URLs to the loader in
	 * one call; when every image is cached, no call is made.
	 */
	private void loadItemImages()
	{
		ArrayList<String> imageUrlList = new ArrayList<>();
		for (ItemImage item : itemImages)
		{
			if (imageCache.getBitmap(item.getImageUrl()) != null)
			{
				AppLogger.debug("CatalogItemDetailsTab", "image already available in cache for ==" + item.getImageUrl());
				item.setBitmap(imageCache.getBitmap(item.getImageUrl()));
			} else
			{
				AppLogger.debug("CatalogItemDetailsTab", "IMGS getImageLoader IMGURL =" + item.getImageUrl());
				imageUrlList.add(item.getImageUrl());

			}
		}


		if (imageUrlList.size() > 0)
		{
			imageLoader.loadImages(imageUrlList);
		}

	}



	/**
	 * Requests the reservation interval. A 200 reply replaces the default interval, recomputes the
	 * default dates, pushes them into the items and restarts the rate batch when there are items.
	 */
	private void fetchReservationInterval()
	{

		reservationCallback = new StringCallback()
		{
			@Override
			public void onResult(String response)
			{
				String strStatusCode = "";

				try
				{
					if (response != null && !response.equals(""))
					{
						if (response.contains("Status Code"))
						{
							JSONObject jsonObject = new JSONObject(response);
							strStatusCode = jsonObject.getString("Status Code");
							if (strStatusCode.equals("200"))
							{
								e_reservation_Interval= jsonObject.getString("ReservationInterval");
								AppLogger.debug("CatalogItemDetailsTab", " getReservationIntervalService result = "+e_reservation_Interval);
								// Passing true also rechecks the dates against the cart under the
								// new interval.
								setDefaultDates(true);
								String startParam = dateParamFormat.format(startCal.getTime());
								String endParam = dateParamFormat.format(endCal.getTime());
								for (CartItem item : cartItems)
								{
									item.setStartDateMillis(startCal.getTimeInMillis());
									item.setStartDateParam(startParam);
									item.setEndDateMillis(endCal.getTimeInMillis());
									item.setEndDateParam(endParam);
								}
								// Before the product reply cartItems is empty; in that case
								// parseItemDetails starts the rates instead.
								if (cartItems.size() > 0)
								{
									if (rentalRatesTask != null)
										rentalRatesTask.cancel();
									fetchRentalRates();
								}
							}
						}

					}
				} catch (JSONException ex)
				{
					ex.printStackTrace();
				}


			}
		};

		AppLogger.debug("CatalogItemDetailsTab", "ENTER getReservationIntervalService ");

		new HertzServiceLoader(null, "https://aemweb.machinery.example/c/web/servlets/services/svc.getReservationInterval.json", reservationCallback,getActivity());
	}



	/**
	 * Reloads the account list for the signed-in user. Every account gets the user's country, and
	 * the branch lookup is then repeated for the screen's zip code.
	 */
	private void fetchUserAccounts()
	{
		StringCallback userAccountsCallback = new StringCallback() {
			@Override
			public void onResult(String response) {
				if (response != null) {
					try {

						if (response == "701" || response.equals("701")) {
							dialogHelper.showAlert(getResources().getString(R.string.error_title),
									getResources().getString(R.string.server_down), getActivity());
						}else if (response == "700" || response.equals("700")) {
							dialogHelper.showAlert(getResources().getString(R.string.error_title),
									getResources().getString(R.string.connection_retry), getActivity());

						} else
						{
							if (response.contains("Status Code")) {
								JSONObject jsonObject = new JSONObject(response);
								String strStatusCode = jsonObject.getString("Status Code");
								if (strStatusCode.equals("200")) {
									// A 200 reply can still carry a failure message. Any message
									// without "Success" is shown, and handling stops.
									if (jsonObject.has("Status Message") && !jsonObject.getString("Status Message").contains("Success")) {
										dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
												jsonObject.getString("Status Message"), getActivity());
										return;
									}

									JSONArray jsonArray = jsonObject.getJSONArray("Data");
									// An empty list leaves the stored account maps as they were.
									if (jsonArray != null && jsonArray.length() > 0) {
										// Linked maps keep the reply's order; each account is
										// given the user's own country.
										LinkedHashMap<String,String> listAcc = new LinkedHashMap<String,String>();
										LinkedHashMap<String,String> listCountry = new LinkedHashMap<String,String>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jobjt = jsonArray.getJSONObject(i);
											String accountName = jobjt.getString("AccountName");
											String accountNumber = jobjt.getString("AccountNumber");
											listAcc.put(accountNumber,accountName);
											listCountry.put(accountNumber,userAccount.getCountryCode());
										}
										userAccount.setAccountNameMap(listAcc);
										userAccount.setAccountCountryMap(listCountry);
										// The branch lookup sends the account number for account
										// users, so it is repeated once the accounts are known.
										fetchBranchByPostalCode(postalCode);
										showAccountInfo();
									}
								} else {
									if (jsonObject.has("Status Message")) {
										dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
												jsonObject.getString("Status Message"), getActivity());
									} else {
										dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
												getResources().getString(R.string.alert_oops), getActivity());
									}
								}

							} else {
								dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
										getResources().getString(R.string.server_down), getActivity());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new HertzServiceLoader(null, "https://aemweb.machinery.example/c/mobile/servlets/myaccservices/svc.getUserAccountInfo.json?",
				userAccountsCallback, getActivity());
	}

	/**
	 * Responds to the click of  start date
	 */
	private void initStartDateListener()
	{
		startDateListener = new DatePickerDialog.OnDateSetListener()
		{

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, day);
				Date selectedDate = cal.getTime();

				// The earliest allowed start is midnight of today plus the interval. With an
				// interval of 2 on the 10th, the limit is the 12th at 00:00: picking the 11th
				// alerts, while the 12th passes because the picked date keeps the current time of
				// day.
				Calendar callenderDate = Calendar.getInstance();
				callenderDate.add(Calendar.DAY_OF_YEAR, Integer.parseInt(e_reservation_Interval));
				callenderDate.set(Calendar.HOUR_OF_DAY, 0);
				callenderDate.set(Calendar.MINUTE, 0);
				callenderDate.set(Calendar.SECOND, 0);
				callenderDate.set(Calendar.MILLISECOND, 0);
				Date currentDate = callenderDate.getTime();

				AppLogger.debug("DATEESTART  normal111", "mSelectedStartDate=" + selectedStartDate+"selectedDate="+selectedDate);
				// Once the cart has dates, a pick is never applied. When the current start is not
				// before the cart start, a picked moment that differs from it shows an alert, and
				// the selection stays.
				if (cartStartDate != null)
				{
					if (!selectedStartDate.before(cartStartDate)) {
						if (selectedDate.after(cartStartDate) || selectedDate.before(cartStartDate)) {
							dialogHelper.showAlert("", getResources().getString(R.string.dbdate_errormsg), getActivity());
						}
					}
				} else {

					if(currentDate.after(selectedDate))
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(R.string.fromdate_currentdate);
                        dialog.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }else {
                        // A valid pick moves the start, resets the end to seven days later and
                        // refetches rates for every item.
                        startCal.set(Calendar.YEAR, year);
                        startCal.set(Calendar.MONTH, month);
                        startCal.set(Calendar.DAY_OF_MONTH, day);
                        selectedStartDate = startCal.getTime();

                        updateStartDateViews();

                        // Default the end date to +7 days from start
                        endCal.setTime(selectedStartDate);
                        endCal.add(Calendar.DAY_OF_YEAR, 7);
                        selectedEndDate = endCal.getTime();
                        updateEndDateViews();

                        // Cancelling first keeps replies for the old dates out of the new batch.
                        if (rentalRatesTask != null) {
                            rentalRatesTask.cancel();
                        }
                        fetchRentalRates();


                    }

				}

			}
		};
	}

	/**
	 * Responds to the click of  end date
	 */
	private void initEndDateListener(){
		endDateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, day);
				Date selectedDate = cal.getTime();

				AppLogger.debug("DATEEE", "curDate,mSelectedStartDate=" + selectedStartDate + "selectedEndDate=" + selectedDate);
				// While the cart has an end date, every pick is refused with the same alert the
				// start picker uses.
				if (cartEndDate != null) {
					dialogHelper.showAlert("", getResources().getString(R.string.dbdate_errormsg), getActivity());
				} else if (selectedDate.before(selectedStartDate) || ((selectedDate.getDate() == selectedStartDate.getDate()) && selectedDate.getDay() == selectedStartDate.getDay())) {
					dialogHelper.showAlert("", getResources().getString(R.string.todate_fromdate), getActivity());
				} else {
					// Only the end moves; the start and its views stay as they were.
					endCal.set(Calendar.YEAR, year);
					endCal.set(Calendar.MONTH, month);
					endCal.set(Calendar.DAY_OF_MONTH, day);
					selectedEndDate = endCal.getTime();
					updateEndDateViews();

					if (rentalRatesTask != null) {
						rentalRatesTask.cancel();
					}
					fetchRentalRates();

				}

			}
		};
	}

	/**
	 * Requests the product and its variants. A 200 reply starts the job-site lookup and parses the
	 * items; other replies show a retry or alert dialog.
	 */
	private void fetchMasterProduct(){

		// The retry action dismisses the dialog and hands the previous screen name to the host's
		// header handler.
		retryListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(noResultDialog !=null)
					noResultDialog.dismiss();
				((HeaderCallbacks)getActivity()).onHeaderItemSelected(1001, __previousScreen);
			}
		};
		masterProductCallback = new StringCallback()
		{
			@Override
			public void onResult(String response)
			{
				try
				{
					String tabStatusCode;
					if(response!=null && !response.equals("")) {
						if ( response.equals("700")) {
							noResultDialog=dialogHelper.showRetryDialog(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.connection_retry), getActivity(), retryListener);
						}else if (response.equals("701")) {
							noResultDialog=dialogHelper.showRetryDialog(getResources().getString(R.string.serverissue_title),
									getResources().getString(R.string.server_down), getActivity(),retryListener);
						} else {
							if (response.contains("Status Code")) {
								JSONObject jsonObject = new JSONObject(response);
								tabStatusCode = jsonObject.getString("Status Code");

								if (tabStatusCode.equals("200")) {
									AppLogger.debug("CatalogItemDetailsTab", "START updateJobSiteLocation makeMasterProductServiceCall* ");
									// The lookup starts before the items are parsed, so
									// parseItemDetails may find branchCode still null and draw
									// rows without rates; the branch reply then fetches them.
									updateJobSiteLocation();
									parseItemDetails(jsonObject);
								}else {
									noResultDialog=dialogHelper.showRetryDialog(getResources().getString(R.string.serverissue_title),
											getResources().getString(R.string.str_no_search_result), getActivity(), retryListener);
								}
							} else {

								dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
										getResources().getString(R.string.server_down), getActivity());
							}
						}
					}else{
						// A null or empty reply shows the no-results message with the retry
						// action.
						noResultDialog=dialogHelper.showMessageDialog(getResources().getString(R.string.str_no_search_result), getActivity(),retryListener);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};

		AppLogger.debug("CatalogItemDetailsTab", "ENTER makemasterproduceservicecall ");

		String encodedEquipmentName = null;

		try
		{
			// The name is URL-encoded as UTF-8 so spaces and symbols survive in the query string.
			encodedEquipmentName = URLEncoder.encode(equipmentName, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
        String   itemEndPoint      = "https://aemweb.machinery.example/c/aem/servlets/services/svc.getMasterProductById.json?" +
				"DeviceType=android&EquipmentName="+encodedEquipmentName;

        //pick the country from the account, else from the format of the zip code
		if(userAccount.isLoggedIn() && (userAccount.getCountryCode()!=null)) {
			countryCode = userAccount.getCountryCode();
		} else if(postalCode !=null){
			// A zip code with at least one letter or space gives "CR", as with "K1A 0B1"; an
			// all-digit code such as "12345" gives "HG".
			if(postalCode.toString().matches("^(?=.*[a-zA-Z ])([a-zA-Z0-9 ]+)$")) {
				countryCode="CR";
			}else
				countryCode="HG";
	}else{
			countryCode = AppUrls.BRAND_CODE;
		}
		if(countryCode !=null)
		itemEndPoint= itemEndPoint + "&Country="+countryCode;
		if (parentCategory != null)
			itemEndPoint = itemEndPoint + "&CategoryName="+dialogHelper.encodeValue(parentCategory);
		// Guests send the literal text "null" as the user.
		if(userAccount!=null && userAccount.isLoggedIn())
			itemEndPoint=itemEndPoint+"&user="+userAccount.getUserName();
		else
			itemEndPoint=itemEndPoint+"&user="+"null";
		new HertzServiceLoader(null, itemEndPoint, masterProductCallback, getActivity());
	}

	/**
	 * Starts a rate batch for all items and shows a loading dialog. The callback fills in rates
	 * only once the reply map holds as many entries as there are items.
	 */
	private void fetchRentalRates(){

		rentalRatesCallback = new RequestBatch.ResultCallback()
		{
			@Override
			public void onResult(HashMap<String, String> map)
			{

				// A null map means the batch failed. The error is shown only while the loading
				// dialog is up, so a batch whose dialog is already gone stays silent.
				if( map == null )
				{
					AppLogger.debug("CatalogItemDetailsTab", "ENTER makeRentalManServiceCall****  MAP==null() ");
					if(progressDialog.isShowing())
					{
						dialogHelper.showAlert("",getResources().getString(R.string.rateserror_message), getActivity());
						rentalRatesTask.cancel();
					}else{
						return;
					}
				} else if( map.size() == cartItems.size() )
				{

					AppLogger.debug("CatalogItemDetailsTab", "ENTER makeRentalManServiceCall****  map.size() == itemList.size() ");
					progressDialog.dismiss();
					try
					{
						// Each item takes its reply by name. A rental amount of "0.00" becomes
						// "NA", which disables the row's buttons, and the discount flag is read
						// only for a nonzero amount.
						for(CartItem item: cartItems)
						{
							for(Map.Entry<String, String> entry : map.entrySet()) {
								if (item.getItemName().equals(entry.getKey())) {
									String rateValues = map.get(item.getItemName());
									if (rateValues != null) {
										JSONObject json = new JSONObject(rateValues);
										if (json.has("isSuccess") && json.getString("isSuccess").equalsIgnoreCase("True")) {
											if (json.has("dayRate"))
												item.setDayRate(json.getString("dayRate"));
											if (json.has("weekRate"))
												item.setWeekRate(json.getString("weekRate"));
											if (json.has("monthRate"))
												item.setMonthRate(json.getString("monthRate"));
											if(json.has("rentalAmt"))
												item.setEstimatedPrice(json.getString("rentalAmt").equals("0.00")?"NA":json.getString("rentalAmt"));

											if(json.has("discountRates") && !json.getString("rentalAmt").equals("0.00"))
												item.setDiscountRates(json.getString("discountRates").equalsIgnoreCase("Y")?true:false);
										}
									}
								}
							}
						}

						addItemViews();


					} catch (JSONException e)
					{
						// Rows are redrawn even when a reply is malformed, so items updated before
						// the error show their new rates.
						addItemViews();
						e.printStackTrace();
					}

					rateRequestParams.clear();

				}else
				{
					// A partial map means replies are still coming, so the dialog stays up.
					if(progressDialog ==null || !progressDialog.isShowing())
					   return;
				}
				progressDialog.dismiss();
			}
		};



		// Rates need a branch, so nothing starts while the first item has no branch number.
		// updateLocationViews gives every item the same branch, so the first item stands for all.
		if(cartItems.size() > 0 && cartItems.get(0).getBranchNumber()!=null)
		{
			// A dialog that is already showing is reused instead of stacking a second one.
			if(progressDialog==null||(progressDialog!=null && !progressDialog.isShowing()))
			{
				progressDialog = new LoadingDialog(getActivity());
				progressDialog.show();
			}
			// rentalRatesTask always refers to the newest batch, and that is the one the date and
			// location handlers cancel.
			// replies left from an earlier batch would count as replies of this one
			rateRequestParams.clear();
			rentalRatesTask = new RequestBatch(rateRequestParams,rentalRatesCallback,"RENTAL_RATES");
			rentalRatesTask.execute(cartItems, getActivity());
		}

	}


	@SuppressLint("MissingPermission")
	private void callPhone(String phoneNumber) {
		// Opens the dialer with the number instead of placing the call, and shows a toast when the
		// intent fails. A null number does nothing.
		if(phoneNumber ==null)
			return;
		try
		{
			AppLogger.warn("Within", "OnClick>>>>");
			Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
			phoneCallIntent.setData(Uri.parse("tel:" + phoneNumber));
			startActivity(phoneCallIntent);
		} catch (Exception activityException)
		{
			Toast.makeText(getActivity(), "Error in your phone call" + activityException.getMessage(), Toast.LENGTH_LONG).show();
		}
	}


	// get the user mail ID if a registered user is logged in
	// if not guest user
	private String getLoggedInUserEmail() {
		// Cart rows are stored under the value returned here: the signed-in user's email, or
		// "GUEST", passed through hashUserId.
		String userId;
		if (userAccount.isLoggedIn()) {
			userId = userAccount.getEmail();
		} else {
			userId = "GUEST";
		}
		return new DialogHelper().hashUserId(userId);
	}

	/**
	 * Gets the nearest branch based on inputed zipcode or autolocation
	 */
	private void initGeocodeCallback() {
		geocodeCallback = new StringCallback()
		{
			@Override
			public void onResult(String response)
			{
				try
				{
					// Only the first geocode result is used. Its formatted address becomes the
					// job-site address, and each component whose first type is postal_code
					// overwrites the zip code.
					if( !response.contains("Error") && !response.contains("Exception") && response.contains("results") )
					{
						JSONObject json = new JSONObject(response).getJSONArray("results")
								.getJSONObject(0);

						JSONArray addressArray = json.getJSONArray("address_components");

						jobSiteAddress = json.getString("formatted_address");
						for( int index = 0; index < addressArray.length(); index++) {
							JSONObject addressObj = addressArray.getJSONObject(index);
							if(addressObj.getJSONArray("types").get(0).equals("postal_code")) {
								postalCode = addressObj.getString("long_name");
							}
						}

					}else
						dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
								getResources().getString(R.string.nobranch__forzipcode_error), getActivity());

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The branch request is sent even when parsing failed, using whatever zip code was
				// held before.
				String sendZipCode= postalCode;
				if(postalCode!=null)
					sendZipCode =dialogHelper.encodeValue(postalCode);

				JSONObject requestParams = new JSONObject();
				try
				{
					requestParams.put("DeviceType", "android");

					requestParams.put("Zipcode", sendZipCode);
					if(userAccount.isLoggedIn() && userAccount.isAccountUser()) {
						requestParams.put("Account", userAccount.getAccountNumber());
					}
				} catch (JSONException jsonException)
				{
					jsonException.printStackTrace();
				}

				new HertzServiceLoader(requestParams, "https://aemweb.machinery.example/c/aem/servlets/services/svc.getNearByBranchNew.json?",
						nearbyBranchCallback, getActivity());
			}
		};

	}

	/**
	 * Adds one bullet per page, but only for two or more pages. The first bullet starts yellow,
	 * and onPageSelected moves the color.
	 */
	private void createPageIndicators()
	{
		pageCount = imageAdapter.getCount();
		// The array is sized even for a single page, but its entries then stay null;
		// onPageSelected checks pageCount before touching them.
		pageIndicators = new TextView[pageCount];
		if(pageCount >1){
			for (int index = 0; index < pageCount; ++index) {
				pageIndicators[index] = new TextView(getActivity());
				pageIndicators[index]
						.setText(Html.fromHtml("&#8226;"));
				pageIndicators[index].setTextSize(30);
				circleLayout.addView(pageIndicators[index]);
			}

			pageIndicators[0].setTextColor(getResources().getColor(R.color.yellow));
	 }
	}

	private void initNearbyBranchCallback(){
		nearbyBranchCallback = new StringCallback()
		{
			@Override
			public void onResult(String response)
			{
				if(response!=null)
				{

					try
					{
						if (response == "701" || response.equals("701"))
						{
							dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
						} else if (response == "700" || response.equals("700"))
						{
							dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
						} else
						{
							if (response.contains("Status Code"))
							{
								JSONObject json = new JSONObject(response);
								String tabStatusCode = json.getString("Status Code");

								if (tabStatusCode.equals("200"))
								{
									// A 200 reply can still report failure in its message. The zip
									// code is then shown with the generic branch label, and no
									// rates are fetched.
									if (json.has("Status Message") && !json.getString("Status Message").contains("Success"))
									{
										String statusMessage = json.getString("Status Message");
										dialogHelper.showAlert(getResources().getString(R.string.serverissue_title), statusMessage, getActivity());
										if (locationZipView!=null)
											locationZipView.setText(postalCode);
										if (branchNameView!=null)
											branchNameView.setText(getResources().getString(R.string.item_detail_your_branch));
										return;
									}
									// On success the branch is parsed, copied into every item, and
									// the rate batch starts; this is the usual path to rates after
									// a location change.
									parseNearestBranch(json);
									updateLocationViews();
									AppLogger.debug("CatalogItemDetailsTab", "start makeRentalManServiceCall from ZIPCODE  branch ");
									fetchRentalRates();
								} else
								{
									// Any non-200 code is appended to the error message.
									if (locationZipView!=null)
										locationZipView.setText(postalCode);
									if (branchNameView!=null)
										branchNameView.setText(getResources().getString(R.string.item_detail_your_branch));
									dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
											getResources().getString(R.string.branchstatus_errormessage) + json.getString("Status Code"), getActivity());
								}
							} else
							{
								if (locationZipView!=null)
									locationZipView.setText(postalCode);
								if (branchNameView!=null)
									branchNameView.setText(getResources().getString(R.string.item_detail_your_branch));
								dialogHelper.showAlert(getResources().getString(R.string.serverissue_title),
										getResources().getString(R.string.branch_errormessage), getActivity());
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			}
		};
	}


	/*-------------------------------------------------------------
		User Account Session start (showAccountInfo())
	----------------------------------------------------------------*/

	private void  showAccountInfo(){
		// Shows the account header. It uses the stored account number when the account map
		// contains it; otherwise it uses the first account and saves that to the session.
		headerLayout.setVisibility(View.VISIBLE);
		signInView.setVisibility(View.GONE);
		String accountNumber = null;
		String accountName =null;
		HashMap accounts = userAccount.getAccountNameMap();
		if(userAccount.getAccountNumber() !=null && accounts.containsKey(userAccount.getAccountNumber())) {
			accountNumber = userAccount.getAccountNumber();

		}else if(userAccount.getAccounts() !=null && userAccount.getAccounts().size()>0){
			accountNumber = userAccount.getFirstAccountNumber();
			userAccount.setAccountNumber(accountNumber);
			userAccount.setAccountName(userAccount.getFirstAccountName());
		}
		accountNumberView.setText("Account "+accountNumber);
		if(accounts!=null)
		accountName = (String) accounts.get(accountNumber);
		accountNameView.setText(accountName);
	}


/*-------------------------------------------------------------
		User Account Session End (showAccountInfo())
----------------------------------------------------------------*/
	private void updateCartQuantity(String itemName, int quantityOfItemsToAdd, String estimatedPrice)  {

			// Opens the transaction that this method ends, or that insertCartItem ends when a new
			// row is needed.
			database.beginTransaction();
			String escapedName = escapeQuotes(itemName);
			// The name passes through escapeQuotes before it is placed between single quotes in
			// the query.
			String selectQuery = "select * from HertzCartTable where " + "equipmentnameindex" + " = '"
					+ escapedName + "' AND "  + "loggedinusermailid" + " = '" + getLoggedInUserEmail() + "'";
			Cursor updateItemCursor = database.rawQuery(selectQuery, null);

			AppLogger.debug("CatalogItemDetailsTab", "updateDBValue cursor Count  ==" + updateItemCursor.getCount());
			if (updateItemCursor != null && updateItemCursor.getCount() > 0)
			{
				int fetchedQuantity = 0;
				try
				{
					// When several rows match, the last row's quantity is used.
					while (updateItemCursor.moveToNext()) {
						fetchedQuantity = updateItemCursor.getInt(updateItemCursor.getColumnIndex("equipQty"));
					}
					fetchedQuantity = fetchedQuantity + quantityOfItemsToAdd;
					// The cart holds at most 99 of one item. With 95 in the cart, adding 5 gives
					// 100, so an alert is shown and the row keeps 95.
					if(fetchedQuantity > 99){
						dialogHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.cart_errormsg), getActivity());

					}else {
						ContentValues cv = new ContentValues();
						cv.put("equipQty", fetchedQuantity);

						String whereClause = "equipmentnameindex" + " = '" + escapedName + "'";
						database.update("HertzCartTable", cv, whereClause + " AND loggedinusermailid = ?", new String[]{getLoggedInUserEmail()});
					}
				} catch (Exception e) {
					AppLogger.debug("CatalogItemDetailsTab", " crash in update = " + e.getMessage());
				} finally {
					if (updateItemCursor != null && !updateItemCursor.isClosed()) {
						updateItemCursor.close();
					}
				}
				// signal for success
				database.setTransactionSuccessful();
				// end the transaction
				database.endTransaction();
			}else{
				// No row exists yet, so one is inserted, and the current selection becomes the
				// cart's dates, which the date pickers then enforce.
				insertCartItem(itemName);
				cartStartDate = selectedStartDate;
				cartEndDate = selectedEndDate;

			}

	}
    /**
     * Adds the given item, which must match an entry in cartItems, with the quantity typed in its
     * row. It then shows a status dialog, rereads the cart count and schedules the dialog's
     * dismissal.
     */
    public void addItemToCart(Object data)
    {
        boolean found = false;
        int quantity = 0;
        selectedItems.clear();
        AppLogger.debug("CatalogItemDetailsTab", " Enter onItemAdded ");
        for (CartItem item : cartItems)
        {
            if (((CartItem) data).getItemName().equals(item.getItemName()))
            {
                AppLogger.debug("CatalogItemDetailsTab", " Enter addItemToCart,getmItemname = " + item.getItemName());
                View itemView = (View) itemViewMap.get(item.getItemName());
                EditText quantityText = (EditText) itemView.findViewById(R.id.item_quantity);
                addToCartView = (TextView) itemView.findViewById(R.id.add_to_cart);
                // The quantity comes from the row's text field, so the row must be in itemViewMap;
                // a non-numeric or empty entry counts as 1, the row's starting quantity.
                quantity = readQuantity(quantityText);
                found = true;
            }
        }
        if (found)
        {
            // The status dialog is kept in gpsDialog so the delayed runnable can dismiss it.
            gpsDialog = dialogHelper.showStatusDialog(getResources().getString(R.string.cart_success), getContext(), false);
            selectedItems.add((CartItem) data);
            CartItem addedItem = (CartItem) data;
            addedItem.setQuantity(quantity);

            // A cart that already has rows gets the current job site and branch written to them,
            // so all rows share one location. nearestBranch must be set at this point.
            int status = AppSession.getCartCount();
            if (status > 0)
            {
                String branchData = nearestBranch.getCity() + ", " + nearestBranch.getState() + "-" + nearestBranch.getZipCode();
                cartDbHelper.updateJobSite(postalCode, branchData, addedItem.getLocationBranchCode(), addedItem.getBranchNumber(), jobSiteAddress);
            }

            updateCartQuantity(addedItem.getItemName(), addedItem.getQuantity(), addedItem.getEstimatedPrice());
            // The count is reread from the database rather than incremented, since an add may only
            // raise an existing row's quantity.
            int itemCnt= cartDbHelper.getItemCount(getLoggedInUserEmail());

            AppLogger.debug("CatalogItemDetailsTab", "new itemcnt from new db itemCnt=" +itemCnt);
            AppSession.setCartCount(itemCnt);
            HeaderCallbacks headerCallbacks = (HeaderCallbacks) getActivity();
            headerCallbacks.navigateTo(null);
            scheduleAddedDialogDismiss(addedItem);
        }
    }

	/**
	 * Zero and negative numbers are returned as typed; only text that fails to parse is replaced.
	 */
	private int readQuantity(EditText quantityText)
	{
		try
		{
			return Integer.parseInt(quantityText.getText().toString());
		} catch (NumberFormatException e)
		{
			return 1;
		}
	}

	/**
	 * Removes a scheduled dismissal, if any, and forgets it, so a second call does nothing.
	 */
	public void cancelPendingDismiss()
	{
		if(dismissHandler !=null && dismissRunnable!=null) {
			dismissHandler.removeCallbacks(dismissRunnable);
			dismissRunnable = null;
			dismissHandler=null;
		}

	}
	/**
	 * Creates the loader and the pager adapter for itemImages, then resets the pager to its first
	 * page.
	 */
	public void setupImageAdapter() {
		AppLogger.debug("CatalogItemDetailsTab","Enter createAdapter() ");
		imageLoadListener = new PhotoImageLoader.ImageLoadCallback()
		{

			@Override
			public void onImageLoaded(String imageUrl)
			{
				// A loaded bitmap goes to every image with that URL, and the adapter is then set
				// again so the pager redraws.
				for(ItemImage item : itemImages)
				{
					if( item.getImageUrl().equals( imageUrl ) )
					{
						item.setBitmap((Bitmap) imageCache.getBitmap(imageUrl));
					}
				}
				imageAdapter.notifyDataSetChanged();
				imagePager.setAdapter(imageAdapter);
			}

		};

		// Both are sized to the host activity's screen width, so the activity must be a
		// HercBaseActivity.
		imageLoader   = new PhotoImageLoader(imageCache, imageLoadListener,  ((HercBaseActivity)getActivity()).screenWidth, 0);

		imageAdapter = new CatalogPagerAdapter(getActivity(),itemImages, ((HercBaseActivity)getActivity()).screenWidth, 0);

		imagePager.setAdapter(imageAdapter);
		imagePager.setCurrentItem(0);
		imageAdapter.notifyDataSetChanged();

		createPageIndicators();
	}

	public void scheduleAddedDialogDismiss(CartItem addedItem)
	{
		try
		{
			//Cancel any dismissal that is still pending
			cancelPendingDismiss();

			dismissRunnable = new Runnable() {
				@Override
				public void run() {
					if(gpsDialog!=null)
						gpsDialog.dismiss();
					// getHasSuggestedItems is set only when the reply had HAS_SUGGESTED_ITEMS; for
					// other items this call depends on the CartItem default.
					// The Solutions tab has no suggested-items page; only the catalog tab opens it.
					if (addedItem.getHasSuggestedItems().equals("Y") && getParentFragment() instanceof CatalogContainerFragment)
					{
						openSuggestedItems(addedItem);
					}
				}
			};
			dismissHandler = new Handler();
			// The status dialog closes 1.5 seconds after an add. Adding another item sooner
			// replaces the pending run.
			dismissHandler.postDelayed(dismissRunnable, 1500);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when fine and coarse location are both granted, or on platforms below API 23.
	 * Otherwise it requests both with request code 2, which onRequestPermissionsResult checks, and
	 * returns false.
	 */
	public boolean checkLocationPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				AppLogger.warn("TAG", "Permission is granted");
				return true;
			} else {

				AppLogger.warn("TAG", "Permission is revoked");
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
				return false;
			}
		}
		else { //permission is automatically granted on sdk<23 upon installation
			AppLogger.warn("TAG","Permission is granted");
			return true;
		}
	}

	/**
	 * Raises the row's quantity by one, up to 99, and updates the estimate; a price of 120.4 at
	 * quantity 3 shows "$361".
	 */
	public void increaseQuantity(Object data)
	{
		for (CartItem item : cartItems)
		{
			if (((CartItem) data).getItemName().equals(item.getItemName()))
			{
				View itemView = (View) itemViewMap.get(item.getItemName());
				EditText quantityText = (EditText) itemView.findViewById(R.id.item_quantity);
				int quantity = readQuantity(quantityText);
				// A quantity of one or more re-enables the minus button, since it will be at least
				// two after the step.
				if (quantity >= 1)
				{
					ImageView deleteImage = (ImageView) itemView.findViewById(R.id.delete_image);
					deleteImage.setImageResource(R.drawable.delete_image);
				}
				ImageView addImage = (ImageView) itemView.findViewById(R.id.add_image);
				// At 99 the plus button is disabled and the step is skipped.
				if (quantity >= 99)
				{
					addImage.setImageResource(R.drawable.add_image_disabled);
					continue;
				}
				quantity++;
				addImage.setImageResource(R.drawable.add_image);
				quantityText.setText("" + quantity);
				// The item keeps the new quantity, but addItemToCart reads the text field instead.
				item.setQuantity(quantity);
				if (quantity == 99)
				{
					addImage.setImageResource(R.drawable.add_image_disabled);
				}
				if (!item.getEstimatedPrice().equals("NA"))
				{
					Double price = Double.parseDouble(item.getEstimatedPrice());
					estRateValue = (TextView) itemView.findViewById(R.id.est_rental_rate_value);
					estRateValue.setText("$" + Math.round(quantity * price));
				}
			}
		}
	}

	/**
	 * Lowers the quantity by one, never below 1: 3 becomes 2, while 2 or less becomes 1 and
	 * disables the minus button. Unlike increaseQuantity, it does not store the quantity on the
	 * item.
	 */
	public void decreaseQuantity(Object data)
	{
		AppLogger.debug("CatalogItemDetailsTab", " Enter onItemDeleted ");
		for (CartItem item : cartItems)
		{
			if (((CartItem) data).getItemName().equals(item.getItemName()))
			{
				View itemView = (View) itemViewMap.get(item.getItemName());
				EditText quantityText = (EditText) itemView.findViewById(R.id.item_quantity);
				int quantity = readQuantity(quantityText);
				if (quantity > 2)
				{
					// Leaving 99 re-enables the plus button.
					if (quantity >= 99)
					{
						ImageView addImage = (ImageView) itemView.findViewById(R.id.add_image);
						addImage.setImageResource(R.drawable.add_image);
					}
					quantity--;
				} else
				{
					quantity = 1;
					ImageView deleteImage = (ImageView) itemView.findViewById(R.id.delete_image);
					deleteImage.setImageResource(R.drawable.delete_image_disabled);
				}
				quantityText.setText("" + quantity);
				if (!item.getEstimatedPrice().equals("NA"))
				{
					AppLogger.debug("CatalogItemDetailsTab", " ******* Estmaedd price =  " + quantity);
					Double price = Double.parseDouble(item.getEstimatedPrice());
					estRateValue = (TextView) itemView.findViewById(R.id.est_rental_rate_value);
					estRateValue.setText("$" + Math.round(quantity * price));
				}
			}
		}
	}


	/**
	 * Hands the item, branch, job site and both dates to the catalog container and opens its
	 * suggested-items page. The calendars are cloned so later changes here do not reach that page.
	 */
	public void openSuggestedItems(CartItem clickedItem)
	{
		((CatalogContainerFragment) getParentFragment()).setSuggestedItemDetails(clickedItem,nearestBranch,postalCode,jobSiteAddress, dateParamFormat.format(startCal.getTime()),dateParamFormat.format(endCal.getTime()),(Calendar) startCal.clone(),(Calendar) endCal.clone());
		CatalogContainerFragment fragment = (CatalogContainerFragment) getParentFragment();
		fragment.navigateTo("catalogdetails", "Suggested Items", null, null, "Suggested Items");
	}



	/**
	 * Rebuilds cartItems and itemImages from the product reply. The description and images come
	 * from the first EQUIPMENT entry, and each DETAILS entry with a category becomes one item.
	 */
	public void parseItemDetails(JSONObject wholeresponse)
	{
		cartItems.clear();
		itemImages.clear();
		String dateParam = dateParamFormat.format(startCal.getTime());
		String endDateParam = dateParamFormat.format(endCal.getTime());
		try
		{
			// A reply without EQUIPMENT, or without DETAILS, shows the no-results retry dialog.
			Boolean isItemFound = wholeresponse.has("EQUIPMENT");
			if(isItemFound)
			{
			   JSONArray jsonArray = wholeresponse.getJSONArray("EQUIPMENT");
			   JSONObject jsonObject = jsonArray.getJSONObject(0);

			   if (jsonObject.has("EQUIPMENT_NAME"))
				{
					jsonObject.getString("EQUIPMENT_NAME");
				}
				if (jsonObject.has("EQUIPMENT_DESCRIPTION"))
				{
					description = jsonObject.getString("EQUIPMENT_DESCRIPTION");
					if (description != null && !description.equals(""))
					{
						showDescription();
					}
				}

				// refreshHeaderImage runs whenever the image array key exists, even when the array
				// is empty.
				if (jsonObject.has("EQUIPMENT_IMAGEARRAY"))
				{
					JSONArray imageArray = jsonObject.getJSONArray("EQUIPMENT_IMAGEARRAY");
					if (imageArray != null)
					{
						int count = imageArray.length();
						if (count > 0)
						{
							for (int imageIndex = 0; imageIndex < count; imageIndex++)
							{
								ItemImage image = new ItemImage();
								image.setImageUrl(baseUrl + imageArray.getJSONObject(imageIndex).getString("IMAGE_PATH"));
								itemImages.add(image);
							}
						}
					}
					refreshHeaderImage();
				}
			if (wholeresponse.has("DETAILS"))
			{
				JSONArray itemArray = wholeresponse.getJSONArray("DETAILS");
				int itemArraySize = itemArray.length();
				// Declared outside the loop, so an entry without category or class keys keeps the
				// previous entry's values.
				String eqCat = null;
				String eqCla = null;
				for (int index = 0; index < itemArraySize; index++)
				{
					CartItem item = new CartItem();
					JSONObject itemObject = itemArray.getJSONObject(index);
					if (itemObject.has("SPEC1"))
						item.setSpec1(itemObject.getString("SPEC1"));
					if (itemObject.has("SPEC2"))
						item.setSpec2(itemObject.getString("SPEC2"));
					if (itemObject.has("SPEC3"))
						item.setSpec3(itemObject.getString("SPEC3"));

					if (itemObject.has("EQUIPMENT_CAT"))
					{
						eqCat = itemObject.getString("EQUIPMENT_CAT");
						if (!eqCat.equals("") && eqCat != "" && eqCat != null)
						{
							item.setEquipCategory(eqCat);
						}
					}
					if (itemObject.has("EQUIPMENT_CLASS"))
					{
						eqCla = itemObject.getString("EQUIPMENT_CLASS");
						if (!eqCla.equals("") && eqCla != "" && eqCla != null)
						{
							item.setEquipClass(eqCla);
						}
					}
					if (itemObject.has("isMyFavorite"))
					{
						item.setFavorite(itemObject.getBoolean("isMyFavorite"));
						if (item.isFavorite())
							DialogHelper.updateFavoriteCache(item.getSpec3(), getActivity(), true);
					}
					if (itemObject.has("HAS_SUGGESTED_ITEMS"))
					{
						item.setHasSuggestedItems(itemObject.getString("HAS_SUGGESTED_ITEMS"));
					}
					// Only entries with a category become items. The cat-class is the category
					// followed by the class, so "12" and "34" give "1234".
					if (eqCat != null && !eqCat.equals("") && eqCat != "")
					{
						item.setCatClass(eqCat + eqCla);
						if (branchCode !=null )
						{
							item.setBranchNumber(branchCode.substring(1));
							item.setLocationBranchCode(branchCode);
						}
						item.setZipCode(postalCode);
						item.setStartDateParam(dateParam);
						item.setEndDateParam(endDateParam);
						item.setCartListener(this);
						// Every new item starts with zero rates, an "NA" estimate and quantity 1
						// until the rate batch fills them in.
						item.setDayRate("0");
						item.setWeekRate("0");
						item.setMonthRate("0");
						item.setEstimatedPrice("NA");
						item.setQuantity(1);
						item.setCountryCode(countryCode);
						item.setAccountUser(""+userAccount.isAccountUser());
						if(userAccount.isAccountUser())
						item.setAccountNumber(userAccount.getAccountNumber());

						cartItems.add(item);

					}
				}
				if (cartItems.size() > 0)
				{
					AppLogger.debug("CatalogItemDetailsTab", "parse master response = " + branchCode);
					// With a known branch, rates are fetched and the rows are drawn from the
					// reply. Without one, the rows are drawn now, and the branch reply fetches
					// rates later.
					if (branchCode != null)
					{
						AppLogger.debug("CatalogItemDetailsTab", "start makeRentalManServiceCall from MASTRER ");
						if (rentalRatesTask != null)
							rentalRatesTask.cancel();
						fetchRentalRates();
					} else
						addItemViews();

				}
			}
				else
			{
				noResultDialog=dialogHelper.showRetryDialog(getResources().getString(R.string.serverissue_title),
						getResources().getString(R.string.str_no_search_result), getActivity(), retryListener);
			}
		}else
			{	noResultDialog=dialogHelper.showRetryDialog(getResources().getString(R.string.serverissue_title),
						getResources().getString(R.string.str_no_search_result), getActivity(), retryListener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

	}




	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		dialogHelper = new DialogHelper();
		dateHelper = DateFormatter.getInstance();
		cartDbHelper = new CartDbManager();
		// Opened before any request starts, because replies write to the cart through this
		// database.
		database = cartDbHelper.openDatabase(getActivity().getBaseContext());

		loginSession = LocationStore.getInstance(getActivity());
		// Cleared here because this creation already loads the product, so neither onCreateView
		// nor onResume acts on an older reload request.
		AppSession.reloadCatalogPending=false;
		userAccount = UserSession.getInstance(getActivity());
		if( userAccount != null && userAccount.getCountryCode()!=null){
			countryCode = userAccount.getCountryCode();
		}
		Bundle fragData = getArguments();
		if (fragData != null)
		{
		    equipmentName = fragData.getString("SELECTED_EQUIPMENT");
			parentCategory = fragData.getString("PARENT_CATEGORY");
			__previousScreen = fragData.getString("ITEMDETAIL_PREVIOUS");
		}
        // Both requests start before the branch and geocode callbacks below exist. Those callbacks
        // are used only once the product reply reaches updateJobSiteLocation.
        fetchReservationInterval();
		locationHelper = new LocationFinder(getContext());
		AppLogger.debug("CatalogItemDetailsTab", " sQLITe table created ,,mCountryCode= " +countryCode);
	    fetchMasterProduct();
		initNearbyBranchCallback();

		initGeocodeCallback();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_catalog_item_details, container, false);
		this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parentLayout = (RelativeLayout) rootView.findViewById(R.id.item_details_parentlayout);
		itemListLayout = (LinearLayout) rootView.findViewById(R.id.item_details_list);
		listOneLayout = (LinearLayout) rootView.findViewById(R.id.item_details_listone);
		listTwoLayout = (LinearLayout) rootView.findViewById(R.id.item_details_listtwo);

		cartLocIcon = (ImageView) rootView.findViewById(R.id.cart_loc_icon);
		HertzGothamNarrowBookTxtView locationView = (HertzGothamNarrowBookTxtView) rootView.findViewById(R.id.cart_loc_text1);
		locationView.setText(AppUrls.COUNTRY_CODE.equals("CA")? getResources().getString(R.string.item_detail_zipcode_ca):getResources().getString(R.string.item_detail_zipcode));
		locationZipView = (HertzDINNextLTProBoldTxtView) rootView.findViewById(R.id.cart_loc_text3);
		branchNameView = (HertzGothamNarrowBookTxtView) rootView.findViewById(R.id.cart_loc_text2);
		//sign In
		signInView = (HertzGothamNarrowBookTxtView) rootView.findViewById(R.id.itemdetails_hdr_signin);
		//Acct info
		accountNameView = (HertzVitesseMediumTextView) rootView.findViewById(R.id.acct_name_cart);
		accountNumberView = (HertzGothamNarrowBookTxtView) rootView.findViewById(R.id.acct_number_cart);

		headerLayout =(LinearLayout) rootView.findViewById(R.id.itemdetails_hdr_layout);
		// Remembers the account before the switch screen opens, so onResume can tell whether it
		// changed.
		headerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentAccountNumber = userAccount.getAccountNumber();
				if("solutiondetailsfragment".equals(__previousScreen))
					((SolutionsContainerFragment)getParentFragment()).navigateTo("switchUserAccount",null,"catalogdetalfromSol");
				else
					((CatalogContainerFragment) getParentFragment()).navigateTo("catalogdetails", "switchUserAccount", null, null, null);
			}
		});

		// Account users with accounts see the account header, other signed-in users see neither
		// view, and guests get the sign-in link.
		if(userAccount.isLoggedIn())
		{
			if(userAccount.isAccountUser())
			{
				if (userAccount.getAccounts()!=null && userAccount.getAccounts().size()>0)
                {
                    showAccountInfo();
                }
			}else{
				signInView.setVisibility(View.GONE);
				headerLayout.setVisibility(View.GONE);
			}

		}else {
			headerLayout.setVisibility(View.GONE);
			signInView.setVisibility(View.VISIBLE);
			signInView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppLogger.warn("CatalogItemDetailsTab", "inside onClick,  acctSignIn action  ");
					// The loaded flag tells onResume after sign-in to redo the branch lookup with
					// the profile zip code.
					loginSession.setLoaded(true);
					Intent imageGridIntent = new Intent(getActivity(), LoginHomeActivity.class);
					imageGridIntent.putExtra("LOGIN_TYPE", 102);
					imageGridIntent.putExtra("LOGIN_PREVIOUSSCREEN", "catalogdetails");
					startActivity(imageGridIntent);
				}
			});

		}

		cartLocIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if("solutiondetailsfragment".equals(__previousScreen))
					((SolutionsContainerFragment)getParentFragment()).navigateTo("cataloglocationsearch",null,"catalogdetalfromSol");
				else
					((CatalogContainerFragment)getParentFragment()).navigateTo("catalogdetails","cataloglocationsearch",null,null,null);
			}
		});

		scrollView = (ScrollView) rootView.findViewById(R.id.item_details_scrollview);

		final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				scrollView.smoothScrollTo(0,0);
			}
		});
		// Show the scroll-to-top button only once the user scrolled down
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged()
			{
				int scrollY = scrollView.getScrollY();
				scrollView.getScrollX();
				// The button appears after more than 1000 pixels of scroll.
				fab.setVisibility(scrollY > 1000 ? View.VISIBLE : View.GONE);
			}
		});

		startDateView = (HertzVitesseMediumTextView) rootView.findViewById(R.id.start_date_text);
		startDayView = (HertzVitesseMediumTextView) rootView.findViewById(R.id.start_date_day);
		startMonthView = (HertzVitesseLightTextView) rootView.findViewById(R.id.start_date_month);
		endDateView = (HertzVitesseMediumTextView) rootView.findViewById(R.id.end_date_text);
		endDayView = (HertzVitesseMediumTextView) rootView.findViewById(R.id.end_date_day);
		endMonthView = (HertzVitesseLightTextView) rootView.findViewById(R.id.end_date_month);

		expandFrame = (RelativeLayout) rootView.findViewById(R.id.expand_frame);
		expandText = (TextView) rootView.findViewById(R.id.expand_text);
		moreButton = (ImageView) rootView.findViewById(R.id.more_button);

		itemNameView = (HertzVitesseMediumTextView) rootView.findViewById(R.id.catalog_item_name);

		itemNameView.setText(equipmentName);


		 try
		   {
		      // A failure here only loses the clickable phone link; it is logged, and the rest of
		      // the view is still built.
		      assistanceView = (HertzDINNextLTProBoldTxtView) parentLayout.findViewById(R.id.immediateassistance_text);
		      final String callUs    =getResources().getString(R.string.immediate_assistance_mobile_no);

		      assistanceView.setLinkTextColor(Color.RED);
			  ClickableSpan clickableSpan = new ClickableSpan() {
				  @Override
				  public void onClick(View view) {
					  callPhone(callUs);
				  }
			  };
			  dialogHelper.setClickableLinks(assistanceView,new String[]{callUs},new ClickableSpan[]{clickableSpan});
	      }catch(Exception e)
	      {
	    	  AppLogger.warn("CatalogItemDetailsTab", "Exception in making assistance text clickable"+e.getMessage());
	      }

		circleLayout = (LinearLayout) rootView.findViewById(R.id.circle);
		imagePager = (ViewPager) rootView.findViewById(R.id.custom_Pager);

		// When the view is rebuilt after the product was parsed, the kept images go straight into
		// a new adapter without waiting for a reply.
		if (itemImages.size() > 0 && !AppSession.reloadCatalogPending)
		{
			imageAdapter = new CatalogPagerAdapter(getActivity(), itemImages, ((HercBaseActivity) getActivity()).screenWidth, 0);
			imagePager.setAdapter(imageAdapter);
			createPageIndicators();
			imagePager.setCurrentItem(0);
		}
		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				AppLogger.debug("CatalogItemDetailsTab", "PAGER_VIEW new image have to be set here");
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				if (pageCount > 1)
				{
					for (int i = 0; i < pageCount; i++)
						pageIndicators[i].setTextColor(getResources().getColor(android.R.color.black));

					pageIndicators[position].setTextColor(getResources().getColor(R.color.yellow));
				}
			}
		});

		// A rebuilt view shows the description kept from the earlier parse.
		if (description != null && !description.equals(""))
		{
			showDescription();
		}

		// A view rebuilt after onDestroyView rechecks the cart dates. A first build uses the
		// defaults and, with false, writes them straight to the views.
		if( needsDbCheck )
		{
			AppLogger.debug("Need to check from Db>>", " Yes");
			setDefaultDates(true);
		}
		else
		{
			AppLogger.debug("Need to check from Db>>", "No");
			setDefaultDates(false);
		}

		initStartDateListener();
		startDateView.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
					final DatePickerDialog dateDialog = new DatePickerDialog(getContext(), R.style.datePickerTheme,
							startDateListener, startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal
							.get(Calendar.DAY_OF_MONTH))
					{
						@Override
						public void onDateChanged(DatePicker view, int year, int month, int day) {
							dateHelper.onPickerDateChanged(view, year, month, day, true);

						}

					};
				DatePicker datePicker = dateDialog.getDatePicker();
			    // The start picker's minimum date comes from the reservation interval.
			    datePicker.setMinDate(dateHelper.getMinStartDate(e_reservation_Interval));
				dateDialog.show();
			}
		});


		initEndDateListener();
		endDateView.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DatePickerDialog dateDialog = new DatePickerDialog(getContext(), R.style.datePickerTheme, endDateListener, endCal.get
						(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH))
				{
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day)
					{
						dateHelper.onPickerDateChanged(view, year, month, day, false);
					}
				};
				DatePicker datePicker = dateDialog.getDatePicker();
				// The end picker's earliest date is the interval plus one day from now; with an
				// interval of 2, that is three days ahead.
				datePicker.setMinDate(System.currentTimeMillis() + Integer.parseInt(e_reservation_Interval)*24*60*60*1000 + (24*60*60*1000L)); //reservation interval plus one day from today
				dateDialog.show();

			}
		});




		// Fills the location views from a branch found before this view existed.
		updateLocationViews();
		return rootView;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		needsDbCheck = false;
		// Stops updates from the location finder created in onCreate.
		locationHelper.stopUpdates();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clears rows and cart dates so a rebuilt view starts fresh and, through needsDbCheck,
		// reads the cart dates again.
		itemListLayout.removeAllViews();
		parentLayout.removeAllViews();
		itemViewMap.clear();
		selectedItems.clear();
		// Calendar.clear resets endCal's fields but keeps the object, so later code still has a
		// Calendar to set.
		endCal.clear();
		cartStartDate = null;
		cartEndDate = null;
		needsDbCheck = true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (requestCode == 2 && (grantResults.length <= 0
				|| grantResults[0] != PackageManager.PERMISSION_GRANTED)) {

			// Only a denied request is handled here, with the same no-GPS dialog and labels
			// updateJobSiteLocation uses; a grant does nothing in this method.
			gpsDialog = dialogHelper.showMessageDialog(AppUrls.COUNTRY_CODE.equals("CA")? getResources().getString(R.string.branchstatus_no_gps_ca):getResources().getString(R.string.branchstatus_no_gps), getActivity(), locationSearchListener);
			if (locationZipView != null)
				locationZipView.setText(postalCode);
			if (branchNameView != null)
				branchNameView.setText(getResources().getString(R.string.item_detail_your_branch));
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		AppLogger.debug("CatalogItemDetailsTab", " onResume    mScreenOnResumed=");
		// A location chosen elsewhere reruns the lookup, whose reply redraws the rows. Otherwise
		// the rows are redrawn from the current items.
		boolean shouldUpdate = userAccount.isLocationUpdated();
		boolean mNewlyloggedIn = loginSession.isLoaded();
		if (shouldUpdate) {
			if (rentalRatesTask != null)
				rentalRatesTask.cancel();
			updateJobSiteLocation();
			userAccount.setLocationUpdated(false);
		}
		else{
			addItemViews();
		}
			if(userAccount.isLoggedIn())
			{
				// Signed-in users drop the old branch code; the lookup that follows brings a new
				// one.
				branchCode = null;
				if (userAccount.isAccountUser())
				{
					AppLogger.debug("CatalogItemDetailsTab", " onResume    mCurrentAcctNumber=" + currentAccountNumber);
					// The accounts reply repeats the branch lookup, and that reply fetches new
					// rates.
					fetchUserAccounts();
					// Refetch the rates when the selected account has changed
					if (currentAccountNumber == null || !currentAccountNumber.equals(userAccount.getAccountNumber()))
					{
						AppLogger.debug("CatalogItemDetailsTab", " onResume    Fetching hte rates again for account switch=");
						currentAccountNumber = userAccount.getAccountNumber();
						if(rentalRatesTask!=null) {
							rentalRatesTask.cancel();
						}
						// The flag makes parseNearestBranch write the new branch into existing
						// cart rows once.
						fetchRatesOnSwitch = true;
					}
				} else if(mNewlyloggedIn) // for guest
				{
					loginSession.setLoaded(false);
					if(rentalRatesTask!=null)
						rentalRatesTask.cancel();
					// A guest who has just signed in is looked up by profile zip code, and the
					// sign-in link is hidden.
					fetchBranchByPostalCode(userAccount.getProfileZipCode());
					signInView.setVisibility(View.GONE);
					headerLayout.setVisibility(View.GONE);
				}
			}

		// A reload requested elsewhere refetches the product here and clears the flag.
		if(AppSession.reloadCatalogPending){
			fetchMasterProduct();
			AppSession.reloadCatalogPending = false;
		}
	}

	/**
	 * Appends each string of the array to list in order. A bad entry stops the copy, and entries
	 * added so far are kept.
	 */
	public void parseAddresses(JSONArray jsonArray, ArrayList<String> list){
		String address;
		try{
			int length = jsonArray.length();
			for(int index = 0; index < length; ++index){
				address = jsonArray.getString(index);
				list.add(address);
			}
		}catch(JSONException e){e.printStackTrace();}
	}

	/**
	 * Reads only the first record, even when the reply has more, and makes it the nearest branch.
	 */
	public void parseNearestBranch(JSONObject json)
	{
		ArrayList<BranchInfo> branchObjects = new ArrayList<BranchInfo>();

		try
		{
			// A missing field throws and is caught, which leaves nearestBranch as it was.
			JSONArray jsonArray = json.getJSONArray("records");
			if( jsonArray != null && jsonArray.length() > 0 )
			{
				int numRecords = 1;
				BranchInfo info;
				JSONObject jsonObject;

				for( int index = 0; index < numRecords; ++index )
				{
					info = new BranchInfo();

					jsonObject = jsonArray.getJSONObject(index);

					info.setZipCode(jsonObject.getString("ZIP_CODE"));
					info.setBranchCode(jsonObject.getString("BRANCH_CODE"));
					info.setBranchName(jsonObject.getString("BRANCH_NAME"));
					info.setCity(jsonObject.getString("CITY"));
					info.setState(jsonObject.getString("STATE"));
					info.setAddress1(jsonObject.getString("ADRESS1"));
					info.setAddress2(jsonObject.getString("ADRESS2"));

					info.setPhone(jsonObject.getString("PHONE1"));
					info.setDescription(jsonObject.getString("BRANCH_DESCRIPTION"));
					JSONArray addressArray = jsonObject.getJSONArray("CATEGORIES");
					parseAddresses(addressArray, info.getCategories());
					branchObjects.add(info);
				}
			}
		}catch(JSONException e){e.printStackTrace();}

		if(branchObjects.size() > 0)
		{
			nearestBranch = branchObjects.get(0);
			branchCode = nearestBranch.getBranchCode();
			String address2 ="";
			if(nearestBranch.getAddress2().isEmpty())
			{
				address2 = "";
			}else
				address2 = "|"+nearestBranch.getAddress2();
			// The job-site address joins the two address lines with "|", or is the first line
			// alone when the second is blank.
			jobSiteAddress = nearestBranch.getAddress1()+address2;
			AppLogger.debug("CatalogItemDetailsTab","updateDBLocValue to update the ONSITE branch ,00000000000 ");
			int status =  AppSession.getCartCount();
			// Cart rows are rewritten here only for account users after an account switch. For an
			// ordinary location change, addItemToCart writes the job site instead.
			if(status > 0)
			{
				AppLogger.debug("CatalogItemDetailsTab","updateDBLocValue to update the ONSITE branch ,1111111111 ");
				if(userAccount.isLoggedIn() && userAccount.isAccountUser()) {
					AppLogger.debug("CatalogItemDetailsTab","updateDBLocValue to update the ONSITE branch ,22222222222 ");
					if(fetchRatesOnSwitch) {
						AppLogger.debug("CatalogItemDetailsTab","updateDBLocValue to update the ONSITE branch ,mAddress= " +jobSiteAddress);
						fetchRatesOnSwitch = false;
						cartDbHelper.updateJobSite(postalCode, nearestBranch.getCity()
								+ ", " + nearestBranch.getState() + "-" + nearestBranch.getZipCode(), branchCode, branchCode.substring(1), jobSiteAddress);
					}
				}
			}
		}
	}

	/**
	 * Sets the start to today shifted by the reservation interval and the end to seven days after
	 * the start, then optionally checks the cart dates. The date views are written here unless the
	 * cart dates already replaced the selection.
	 */
	public void setDefaultDates( boolean checkDb)
	{
		// mSelectedStartDate should be today plus the reservation interval
		Calendar currentCal = Calendar.getInstance();
		int intvlTIme  = Integer.parseInt(e_reservation_Interval);
		AppLogger.debug("CatalogItemDetailsTab", "intvlTIme from service = " +intvlTIme);
		startCal.setTime(currentCal.getTime());

		// applyReservationInterval moves startCal forward by the interval in days, following
		// DateFormatter's rule.
		dateHelper.applyReservationInterval(startCal, intvlTIme );
		selectedStartDate = startCal.getTime();
		AppLogger.debug("CatalogItemDetailsTab", "intvlTIme,mSelectedStartDate= " +selectedStartDate);
		// Default the end date to +7 days from start
		endCal = Calendar.getInstance();
		endCal.setTime(startCal.getTime());
		endCal.add(Calendar.DAY_OF_YEAR, 7);
		selectedEndDate = endCal.getTime();

		boolean loadDatesFromDb = false;

		// The cart is consulted only when asked and when the cart count is above zero.
		if( checkDb &&  AppSession.getCartCount() > 0 )
		{
			loadDatesFromDb = !loadCartDates();
		}else
		{
			loadDatesFromDb = true;
		}

		// This can run from a reply before onCreateView, when the views do not exist yet, so
		// startDateView is checked.
		if( loadDatesFromDb && startDateView != null )
		{

			String fromDay = dayFormat.format(startCal.getTime());
			String fromDow = weekdayFormat.format(startCal.getTime());
			String fromMoy = monthFormat.format(startCal.getTime());


			startDateView.setText(fromDay);
			startDayView.setText(fromDow);
			startMonthView.setText(fromMoy);


			String endDay = dayFormat.format(endCal.getTime());
			String endMoy = monthFormat.format(endCal.getTime());
			String endDow = weekdayFormat.format(endCal.getTime());
			endDateView.setText(endDay);
			endDayView.setText(endDow);
			endMonthView.setText(endMoy);

		}

	}
	/**
	 * Sets the view's line count to its laid-out line count once. The listener then removes itself
	 * so later layouts do not reset the count.
	 */
	public void fitLinesToContent(final TextView tv) {
		tv.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int lineCount = tv.getLayout().getLineCount();
						tv.setLines(lineCount);
					}
				});
	}

}
