/*
 * Shows the details of one rental branch: it reads the branch code and coordinates from the
 * launching intent, posts a request for the branch record, and fills the screen when the response
 * arrives. The request is sent at the end of onCreate, and branchCallback routes its response
 * through parseBranchDetails into branchDetails and then populateViews, which builds the address,
 * phone, opening-hours and service rows. The header, phone, map and favourite views start actions
 * such as sharing, dialling, driving directions and favourite updates. Dialling goes through
 * checkCallPermission, with selectedPhone keeping the number until onRequestPermissionsResult can
 * dial it. The screen also overwrites a session value with its own marker on creation and writes
 * back the caller's value when the user leaves.
 */
package com.lansara.hercmobileapp.locations.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.maps.model.LatLng;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HeaderFragment;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseLightTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetailActivity extends HercBaseActivity {
    {
        // constructed only for its constructor's side effects
        new BitmapCache();
    }

    /**
     * Session for the signed-in user; it decides whether the favourite toggle sends a request and
     * whether the branch request carries a user name.
     */
    private UserSession userSession;
    FragmentTransaction fragmentTransaction = null;
    HeaderFragment headerFragment = null;
    private ImageView favIcon = null;
    private HertzGothamNarrowBookTxtView rewardsMessage;
    private ImageView dropdownArrow = null;
    private LinearLayout dateContainer = null;
    private LinearLayout lcnInfoContainer = null;
    /**
     * Day labels starting on Monday; populateViews uses the same index for these labels, the hours
     * rows and the computed index of today.
     */
    private String[] weekdayNames = {"M", "T", "W", "Th", "F", "S", "S"};
    /**
     * Plain-text weekly hours built by populateViews; the share action adds it to the shared text,
     * so it is empty until a branch response has been shown.
     */
    private String timingsText = "";

    private HertzVitesseMediumTextView branchName;
    private HertzGothamNarrowBookTxtView branchId;
    private HertzGothamNarrowBookTxtView address1;
    private HertzGothamNarrowBookTxtView address2;
    private HertzGothamNarrowBookTxtView manager;
    private HertzVitesseLightTextView phoneNumber;
    private HertzGothamNarrowBookTxtView milesText;
    private HertzGothamNarrowBookTxtView faxNumber;
    private HertzGothamNarrowBookTxtView locationInfo;
    private HertzGothamNarrowBookTxtView timingHeader;

    private StringCallback branchCallback = null;
    private StringCallback favoriteCallback = null;
    /**
     * Set again by parseBranchDetails on every branch response, so it is never null once a
     * response has been handled.
     */
    private BranchInfo branchDetails = null;
    /**
     * Caller's value from the CURRENT_STATE extra; onBackPressed writes it back to the session
     * when it is not null.
     */
    private String currentState = null;

    /**
     * isFavorite tracks the icon state the toggle flips; showBanner comes from the response and
     * controls whether the reward banner may be shown.
     */
    private Boolean isFavorite = false,showBanner=false;
    private ImageView carIcon = null;
    private ImageView branchImage;

    /**
     * Branch coordinates from the LAT and LNG extras; zero means no location was given, which
     * turns off directions.
     */
    private double latitude = 0, longitude = 0;
    Dialog errorDialog;
    private DialogHelper dialogHelper2 = new DialogHelper();
    private View.OnClickListener retryClickListener;
    private LinearLayout rewardPoints=null;
    private LinearLayout phoneLayout=null;
    /**
     * Number the user last tapped, kept here so it can be dialled once the runtime call permission
     * is granted.
     */
    private String selectedPhone = null;

    /**
     * Lint is silenced because every caller either checks CALL_PHONE first or runs only after it
     * was granted.
     */
    @SuppressLint("MissingPermission")
    private void dialPhone(String phoneNumber) {

        // A null number, for example after a permission result with no tap before it, does
        // nothing.
        if (phoneNumber == null) {
            return;
        }

        try {
            AppLogger.warn("Within", "OnClick>>>>");
            // ACTION_CALL places the call directly instead of opening the dialer, which is why the
            // CALL_PHONE permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);

            // Analytics logs the tap only after the call activity has started; if no activity can
            // handle the intent, the catch below skips tracking.
            HashMap<String,Object> attributes_locations = new HashMap<>();
            attributes_locations.put("hercApp.search.locationCTAClick", branchDetails.getBranchName());
            Analytics.trackAction("hercApp.search.locationCTAClick", attributes_locations);


        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Error in your phone call" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Returns the reward points as a grouped string. The session value is parsed as a number and
     * sorted into tiers: 20000 or more gives 250, 10000 or more gives 200, 5000 or more gives 150,
     * and anything lower gives 100. For example, 12000 gives 200.0, which is then formatted as
     * "200". If the value is null or not numeric, the exception is logged and the default "100" is
     * returned.
     */
    private String calculateRewardPoints() {
        String earnPoints = String.valueOf(100);
        String totalpts = "0";
        try {

            totalpts = UserSession.getInstance(LocationDetailActivity.this).getLanguage();
            AppLogger.debug("Thanks Activity", "EARN pts  1111= " + totalpts);

            double totaldays = Double.parseDouble(totalpts);

            if (totaldays >= 20000) {
                earnPoints = String.valueOf(250.00);

            } else if (totaldays >= 10000) {
                earnPoints = String.valueOf(200.00);

            } else if (totaldays >= 5000) {
                earnPoints = String.valueOf(150.00);

            } else {
                earnPoints = String.valueOf(100.00);

            }

            // The tiers are stored as strings such as "250.0", so they are parsed again and
            // formatted with no decimals and with grouping separators.
            DecimalFormat formatter = new DecimalFormat("#,###");
            earnPoints = formatter.format(Double.parseDouble(earnPoints));



        } catch (Exception e) {
            AppLogger.warn("LOGGER_CLASS", "Exception in UpdateLoyaltyPoints>>>" + e.getMessage());
        }
        return earnPoints;

    }

    /**
     * Returns true only when the call can go ahead now. Otherwise it asks for the permission with
     * request code 1, and onRequestPermissionsResult handles that code later.
     */
    public boolean checkCallPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {

                AppLogger.warn("TAG", "Permission is revoked");
                // The request runs asynchronously, so the caller must leave selectedPhone set for
                // the result handler to use.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Replaces branchDetails with a new record and fills it from the response. The codes "701" and
     * "700" show server-down or retry alerts and leave the record empty. Any other text is parsed
     * as JSON. A missing key or a bad value throws JSONException, which is printed, and fields not
     * yet set stay at their defaults. The caller still runs populateViews afterwards, because
     * branchDetails is never null here.
     */
    public void parseBranchDetails(String result) {
        branchDetails = new BranchInfo();
        try {
            if (result == "701" || result.equals("701")) {
                    dialogHelper2.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), LocationDetailActivity.this);

            } else if (result == "700" || result.equals("700")) {
                dialogHelper2.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), LocationDetailActivity.this);
            } else {
                JSONObject jsonObject = new JSONObject(result);
                // showBanner is optional in the response; when it is absent, the earlier value and
                // the banner's current visibility are kept.
                if(jsonObject.has("showBanner")){
                   showBanner= Boolean.valueOf(jsonObject.getBoolean("showBanner"));
                    rewardPoints.setVisibility(showBanner? View.VISIBLE:View.GONE);
                }
                // The branch code comes from the launching intent, not from the response.
                branchDetails.setBranchCode(getIntent().getStringExtra("BRANCH_CODE"));
                branchDetails.setZipCode(jsonObject.getString("BRANCH_ZIPCODE"));
                // The image field holds a path, so the fixed host prefix is added in front to make
                // a full URL for Picasso.
                branchDetails.setImageUrl("https://aem.example" + jsonObject.getString("BRANCH_IMAGE"));
                branchDetails.setBranchName(jsonObject.getString("BRANCH_NAME"));
                branchDetails.setFax(jsonObject.getString("BRANCH_FAX"));
                branchDetails.setDescription(jsonObject.getString("BRANCH_DESCRIPTION"));
                branchDetails.setManager(jsonObject.getString("BRANCH_MANAGER"));
                branchDetails.setManagerPhone(jsonObject.getString("BRANCH_MANAGER_PHONE"));
                branchDetails.setInFavorites(jsonObject.getString("InFavorites"));
                // Each list is appended to the record's own list, so the getters must return
                // non-null lists that copyJsonArray can add to.
                copyJsonArray(jsonObject.getJSONArray("PHONE_NUMBERS"), branchDetails.getPhoneNumbers());
                copyJsonArray(jsonObject.getJSONArray("BRANCH_TYPE"), branchDetails.getBranchTypes());


                copyJsonArray(jsonObject.getJSONArray("OPEN_HOURS"), branchDetails.getOpenHours());
                copyJsonArray(jsonObject.getJSONArray("CLOSE_HOURS"), branchDetails.getCloseHours());
                copyJsonArray(jsonObject.getJSONArray("BRANCH_TYPE_PHONE"), branchDetails.getBranchTypePhones());
                copyJsonArray(jsonObject.getJSONArray("LOCATION_INFO_DESCRIPTION"), branchDetails.getLocationInfo());


            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Appends each element of the array to the list as a string, in order. If reading an element
     * fails, the elements copied before it stay and the rest are skipped.
     */
    public void copyJsonArray(JSONArray joCountries, ArrayList<String> arrayList) {

        try {
            for (int i = 0; i < joCountries.length(); i++) {
                arrayList.add((joCountries.getString(i)));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Copies branchDetails into the views and builds the hours and service rows. Fields that are
     * missing or empty get "NA" or hide their view. Everything runs in one try block, so the first
     * exception, such as a location-info list with fewer than four entries, stops filling at that
     * point, leaves the later views as they were, and is only logged.
     */
    public void populateViews() {

        try {
            if (branchDetails.getImageUrl() != null) {
                Picasso.with(this).setIndicatorsEnabled(false);

                // Picasso shows the default branch drawable until the image loads and, if loading
                // fails, leaves it in place.
                RequestCreator picassoRequestCreator = Picasso.with(LocationDetailActivity.this).load(branchDetails.getImageUrl());
                picassoRequestCreator.placeholder(R.drawable.branch_default);
                picassoRequestCreator.into(branchImage);

            }
            // Location-info entries 2 and 3 are joined with a comma for the title and the header;
            // index 3 must exist even to test for emptiness.
            if (branchDetails.getLocationInfo() != null && branchDetails.getLocationInfo().get(3) != null && !branchDetails.getLocationInfo().get(3).isEmpty()) {
                branchName.setText(branchDetails.getLocationInfo().get(2) + ", " + branchDetails.getLocationInfo().get(3));
                headerFragment.updateHeaderImages(branchDetails.getLocationInfo().get(2) + ", " + branchDetails.getLocationInfo().get(3));
            } else {
                branchName.setText("NA, NA");
                headerFragment.updateHeaderImages("NANA");
            }
            if (branchDetails.getBranchCode() != null && !branchDetails.getBranchCode().isEmpty()) {
                branchId.setText("Branch " + branchDetails.getBranchCode());
            } else {
                branchId.setText("BranchNA");
            }

            if (branchDetails.getLocationInfo().get(0) != null && !branchDetails.getLocationInfo().get(0).isEmpty()) {
                address1.setText(branchDetails.getLocationInfo().get(0));

            } else {
                address1.setText("NA");

            }
            // The second address line is entries 2 and 3 plus the ZIP code, for example "X, Y
            // 12345".
            if (!branchDetails.getLocationInfo().get(2).isEmpty() && !branchDetails.getLocationInfo().get(3).isEmpty()) {
                address2.setText(branchDetails.getLocationInfo().get(2) + ", " + branchDetails.getLocationInfo().get(3) + " " + branchDetails.getZipCode());

            } else {
                address2.setText("NA");
            }
            if (branchDetails.getManager() != null && !branchDetails.getManager().isEmpty()) {

                manager.setText("Branch Manager: " + branchDetails.getManager());
            } else {
                manager.setVisibility(View.GONE);
            }
            if (branchDetails.getPhoneNumbers() != null && !branchDetails.getPhoneNumbers().isEmpty()) {
                phoneNumber.setText(branchDetails.getPhoneNumbers().get(0));
            } else {
                phoneLayout.setVisibility(View.GONE);
            }

            if (branchDetails.getFax() != null && !branchDetails.getFax().isEmpty()) {
                // Appends to the view's current text instead of replacing it, so any text the
                // layout already holds stays in front of the fax number.
                faxNumber.setText(faxNumber.getText() + branchDetails.getFax());
            } else {
                faxNumber.setText(faxNumber.getText() + "NA");
            }
            if (branchDetails.getDescription() != null && !branchDetails.getDescription().isEmpty()) {

                // One fixed phrase is replaced with another before formatText is applied to the
                // description.
                String herc_changed_msg=branchDetails.getDescription().replaceAll("Acme Tool Hire\u2019s","Apex Tool Hire\u2019s");
                herc_changed_msg=dialogHelper2.formatText(herc_changed_msg);
                locationInfo.setText(herc_changed_msg);
            } else {
                locationInfo.setText("NA");
            }


            // The search origin comes from the LATITUDE and LONGITUDE extras and is compared with
            // the branch coordinates read in onCreate. A zero origin latitude shows "NA" instead
            // of a distance.
            if (getIntent().getDoubleExtra("LATITUDE", 0) != 0) {


                LatLng fromGooglePlacesLatLong = new LatLng(getIntent().getDoubleExtra("LATITUDE", 0), getIntent().getDoubleExtra("LONGITUDE", 0));

                LatLng branchLatlng = new LatLng(latitude, longitude);

                milesText.setText(String.valueOf(LocationBaseFragment.distanceInMiles(fromGooglePlacesLatLong, branchLatlng)) + " mi");
            } else {
                milesText.setText("NA");
            }

            // A branch that is already a favourite never shows the reward banner; otherwise the
            // banner is shown only when the response asked for it.
            if (branchDetails.getInFavorites().equals("Yes")) {
                isFavorite = true;
                favIcon.setImageResource(R.drawable.fav_icon_select);
                rewardPoints.setVisibility(View.GONE);
            } else {
                isFavorite = false;
                favIcon.setImageResource(R.drawable.fav_icon_unselect);
                if(showBanner) {
                    rewardPoints.setVisibility(View.VISIBLE);
                }
            }

            // The icon and isFavorite change right away, before the server replies, and
            // favoriteCallback only reports the outcome. Marking a favourite hides the reward
            // banner; removing one does not bring it back.
            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userSession != null && userSession.isLoggedIn()) {
                        if (!isFavorite) {
                            favIcon.setImageResource(R.drawable.fav_icon_select);
                            isFavorite = true;
                            rewardPoints.setVisibility(View.GONE);
                            // The user name is URL-encoded for the query string, and Flag=true
                            // adds the branch to favourites while Flag=false below removes it.
                            new HertzServiceLoader(null, "https://aem.example/c/aem/servlets/services/app.setBranchAsFavorite.json" + "?UserName=" + Uri.encode(userSession.getUserName()) + "&DeviceType=android&BranchNumber=" + branchDetails.getBranchCode() + "&Flag=true", favoriteCallback, LocationDetailActivity.this);
                        } else {
                            favIcon.setImageResource(R.drawable.fav_icon_unselect);
                            isFavorite = false;
                            new HertzServiceLoader(null, "https://aem.example/c/aem/servlets/services/app.setBranchAsFavorite.json" + "?UserName=" + Uri.encode(userSession.getUserName()) + "&DeviceType=android&BranchNumber=" + branchDetails.getBranchCode() + "&Flag=false", favoriteCallback, LocationDetailActivity.this);
                        }
                    } else {
                        dialogHelper2.showAlert("Alert", "User not Logged In", LocationDetailActivity.this);
                    }
                }
            });
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 2 gives Monday = 0
            // through Saturday = 5. Sunday's -1 is moved to 6, for example Wednesday (4) becomes
            // 2.
            Calendar c = Calendar.getInstance();
            int date = c.get(Calendar.DAY_OF_WEEK);
            // index into weekdayNames, Monday = 0
            date = date - 2;
            if (date < 0) {
                date = 6;
            }

            StringBuilder builder = new StringBuilder();
            // One row is made per open-hours entry, and index i is also used for weekdayNames and
            // the close-hours list. So there can be at most seven entries, and the close-hours
            // list must be at least as long.
            if (branchDetails.getOpenHours() != null && branchDetails.getOpenHours().size() > 0) {

                for (int i = 0; i < branchDetails.getOpenHours().size(); i++) {
                    LinearLayout weekRow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.weekdays_row_item, null);
                    TextView day = (HertzGothamNarrowBookTxtView) weekRow.findViewById(R.id.days);
                    TextView startTime = ((HertzGothamNarrowBookTxtView) weekRow.findViewById(R.id.starttime));
                    TextView endTime = ((HertzGothamNarrowBookTxtView) weekRow.findViewById(R.id.endtime));
                    day.setText(weekdayNames[i]);

                    String builderTxt = weekdayNames[i];

                    // An empty open or close time is shown as "Closed" on screen and written as
                    // "closed" in the shared text.
                    if (!branchDetails.getOpenHours().get(i).isEmpty()) {

                        startTime.setText(branchDetails.getOpenHours().get(i));
                        builderTxt += "  " + branchDetails.getOpenHours().get(i);
                    } else {

                        startTime.setText("Closed");
                        builderTxt += "  " + "closed";
                    }
                    if (!branchDetails.getCloseHours().get(i).isEmpty()) {

                        endTime.setText(branchDetails.getCloseHours().get(i));

                        builderTxt += "  " + branchDetails.getCloseHours().get(i);
                    } else {
                        endTime.setText("Closed");

                        builderTxt += "  " + "closed";
                    }

                    builder.append(builderTxt + "\n");
                    dateContainer.addView(weekRow);
                    // A 5-pixel bar follows each day row: yellow under today and light grey under
                    // the other days.
                    View v = new View(this);
                    v.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            5));

                    // Today's row is drawn in bold black, and the header line is filled from
                    // today's hours only.
                    if (i == date) {
                        v.setBackgroundColor(getResources().getColor(R.color.yellow));
                        (day).setTypeface(FontManager.getInstance(this).
                                getBookTypeface(), Typeface.BOLD);
                        (day).setTextColor(getResources().getColor(R.color.black));

                        (startTime).setTypeface(FontManager.getInstance(this).
                                getBookTypeface(), Typeface.BOLD);
                        (startTime).setTextColor(getResources().getColor(R.color.black));

                        (endTime).setTypeface(FontManager.getInstance(this).
                                getBookTypeface(), Typeface.BOLD);
                        (endTime).setTextColor(getResources().getColor(R.color.black));

                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        // From 06:00 up to 16:59 the header shows "Open till" with today's closing
                        // time; at any other hour it shows "Opens at" with today's opening time.
                        // For example, 14:00 uses the closing time and 20:00 the opening time.
                        if (hour >= 6 && hour < 17) {
                            String timing = "Open till "+branchDetails.getCloseHours().get(i);
                            timingHeader.setText(timing);
                        } else {
                            String timing = "Opens at "+branchDetails.getOpenHours().get(i);
                            timingHeader.setText(timing);
                        }


                    } else {

                        v.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                    }
                    dateContainer.addView(v);

                }

            }
            // The hours list starts collapsed; toggle_view shows and hides it.
            dateContainer.setVisibility(View.GONE);
            dropdownArrow.setImageResource(R.drawable.show_all_down);

            timingsText = builder.toString();

            // One block is built per branch type: a short yellow bar, the type name, and, when
            // there is a matching entry, a phone line that dials when tapped.
            if (branchDetails.getBranchTypes() != null && branchDetails.getBranchTypes().size() > 0) {


                for (int i = 0; i < branchDetails.getBranchTypes().size(); i++) {
                    LinearLayout lcnRow = new LinearLayout(this);
                    lcnRow.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParam.setMargins(0, 40, 0, 0);
                    lcnRow.setLayoutParams(layoutParam);

                    View v1 = new View(this);
                    v1.setLayoutParams(new LinearLayout.LayoutParams(150,
                            10));
                    v1.setBackgroundColor(getResources().getColor(R.color.yellow));
                    TextView title = new HertzVitesseMediumTextView(this);
                    title.setText(branchDetails.getBranchTypes().get(i).trim());
                    title.setLayoutParams(layoutParam);
                    title.setTextSize(16);
                    title.setTextColor(getResources().getColor(R.color.black));
                    lcnRow.addView(v1);
                    lcnRow.addView(title);


                    final TextView phone = new HertzGothamNarrowBookTxtView(this);
                    // The phone line is added only when the type-phone list has an entry at this
                    // index that is neither empty nor a single space.
                    if(i<branchDetails.getBranchTypePhones().size()&&!branchDetails.getBranchTypePhones().get(i).isEmpty()&&!branchDetails.getBranchTypePhones().get(i).equals(" ")){
                    phone.setText(branchDetails.getBranchTypePhones().get(i));
                    phone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_icon_small, 0, 0, 0);

                    phone.setLayoutParams(layoutParam);
                    phone.setCompoundDrawablePadding(15);
                    // The index is copied into a final local so the click listener can read the
                    // matching phone number when it runs.
                    final int finalI = i;
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPhone = branchDetails.getBranchTypePhones().get(finalI);
                            if (checkCallPermission()) {
                                dialPhone(selectedPhone);
                            }
                        }
                    });
                    lcnRow.addView(phone);
                    }
                    lcnInfoContainer.addView(lcnRow);

                }
            }

        } catch (Exception e) {
            AppLogger.debug("Location Detail", e.getMessage().toString());
        }


    }

    /**
     * Header id 1001 acts as back. Id 1002 shares plain text taken from the views on screen plus
     * timingsText, and the manager line is added only when the manager field is not empty.
     */
    @Override
    public void onHeaderItemSelected(int id, String title) {
        if (id == 1001) {
            onBackPressed();
        } else if (id == 1002) {
            StringBuilder shareContent = new StringBuilder(branchId.getText().toString() + "\n");
            shareContent.append(address1.getText().toString() + "\n");
            shareContent.append(address2.getText().toString() + "\n");
            if (!branchDetails.getManager().isEmpty()) {
                shareContent.append(manager.getText().toString() + "\n");
            }
            shareContent.append(phoneNumber.getText().toString() + "\n" + "Timings:"+"\n" + timingsText);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent.toString());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share Location"));
        }
    }

    /**
     * Writes back the session value saved from the launching intent, undoing the marker set in
     * onCreate, before the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (currentState != null) {
            AppLogger.debug("Location Detail", "current state in LOCATION_dETAIL onBackPressed ="+currentState);
            AppSession.setEmailAddress(currentState);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Binds the views, builds the reward banner text, sets up the header fragment, creates both
     * response callbacks, and then sends the branch request. The request body always has the
     * device type and branch number, and the user name only when someone is signed in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);
        boolean wasLaunched = true;
        // Before doing any foreground task check if object is created from dead state
        if (!WelcomeScreenActivity.isCreated) {
            wasLaunched = false;
            // Restart from the welcome screen
            Intent i = new Intent(this,
                    WelcomeScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
            finish();
        }
        AppLogger.debug("Location Detail", wasLaunched ? " initialized" : "not initialized");

        userSession = UserSession.getInstance(this);

        dropdownArrow = (ImageView) findViewById(R.id.dropdown_arrow);
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.detail_container);
        dateContainer = (LinearLayout) findViewById(R.id.date_container);
        lcnInfoContainer = (LinearLayout) findViewById(R.id.lcn_info_container);
        RelativeLayout dropdownLayout = (RelativeLayout) findViewById(R.id.dropdown_layout);
        carIcon = (ImageView) findViewById(R.id.car_icon);
        rewardPoints=(LinearLayout)findViewById(R.id.reward_points);
        phoneLayout=(LinearLayout)findViewById(R.id.phone_layout);
        branchImage=(ImageView)findViewById(R.id.img_branchimage);

        // Zero is taken to mean that the LAT extra is missing; in that case both coordinates stay
        // at zero.
        if (getIntent().getDoubleExtra("LAT", 0) != 0) {
            latitude = getIntent().getDoubleExtra("LAT", 0);
            longitude = getIntent().getDoubleExtra("LNG", 0);
        }
        AppLogger.debug("Location Detail", "BRANCH lat/long ===" + latitude + "  & long=" + longitude);
        branchName = (HertzVitesseMediumTextView) findViewById(R.id.branch_name);
        branchId = (HertzGothamNarrowBookTxtView) findViewById(R.id.branch_id);
        address1 = (HertzGothamNarrowBookTxtView) findViewById(R.id.address1);
        address2 = (HertzGothamNarrowBookTxtView) findViewById(R.id.address2);
        manager = (HertzGothamNarrowBookTxtView) findViewById(R.id.manager);
        milesText = (HertzGothamNarrowBookTxtView) findViewById(R.id.miles);
        phoneNumber = (HertzVitesseLightTextView) findViewById(R.id.phone_number);
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the view, so it is whatever populateViews put there from
                // the first entry of the phone-number list.
                selectedPhone =   phoneNumber.getText().toString();
                if (checkCallPermission()) {
                    dialPhone(selectedPhone);
                }
            }
        });
        carIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Directions need both coordinates to be non-zero. The intent is aimed at the
                // Google Maps activity by component name, so another app cannot handle it.
                if (latitude != 0 && longitude != 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?f=d&daddr=" + latitude + "," + longitude));
                    intent.setComponent(new ComponentName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity"));
                    startActivity(intent);
                } else {
                    Toast.makeText(LocationDetailActivity.this, "No Directions", Toast.LENGTH_SHORT).show();
                }
            }
        });
        faxNumber = (HertzGothamNarrowBookTxtView) findViewById(R.id.fax_number);
        locationInfo = (HertzGothamNarrowBookTxtView) findViewById(R.id.location_info);
        timingHeader = (HertzGothamNarrowBookTxtView) findViewById(R.id.timing_header);
        favIcon = (ImageView) findViewById(R.id.img_favicon);
        rewardsMessage=(HertzGothamNarrowBookTxtView)findViewById(R.id.rewards_message);
        FontManager fontManager = FontManager.getInstance(this);
        // The layout's banner text must contain "100". It is swapped for the computed points, for
        // example "250", and then "250 pts" is coloured yellow.
        String cost = calculateRewardPoints();
        String formattedr_cost=cost;
        String append = formattedr_cost + " pts";
        String result1 = rewardsMessage.getText().toString();

        result1 = result1.replace("100", cost);

        int ycolor = ContextCompat.getColor(this, R.color.yellow);

        SpannableStringBuilder ssb = new SpannableStringBuilder(result1);

        ForegroundColorSpan foreCoyellow = new ForegroundColorSpan(ycolor);
        ssb.setSpan(foreCoyellow, result1.indexOf(append), (result1.indexOf(append) + append.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomTypefaceSpan span = new CustomTypefaceSpan(fontManager.getBookTypeface());
        // The typeface span covers the length of the original layout text, and the last character
        // is replaced by a down-arrow image span.
        ssb.setSpan(span, 0, rewardsMessage.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        ssb.setSpan(new ImageSpan(this,R.drawable.text_arrow_dwn), ssb.length() - 1, ssb.length(), 0);
        rewardsMessage.setText(ssb, TextView.BufferType.SPANNABLE);

        // Sets this screen's marker in the session; onBackPressed puts back the caller's value.
        AppSession.setEmailAddress("locationdetail");
        // On a first start a new header fragment is created and added. After recreation the one
        // the fragment manager restored into the header container is used instead, so it is not
        // added twice.
        headerFragment = savedInstanceState == null ? new HeaderFragment()
                : (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.lcn_header_container);
        headerFragment.updateHeaderImages("");
        if (savedInstanceState == null) {
            fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.lcn_header_container, headerFragment);
            fragmentTransaction.commit();
        }

        // A null or empty response opens an error dialog whose button dismisses it and leaves the
        // screen. Any other response is parsed and shown.
        branchCallback = new StringCallback() {

            @Override
            public void onResult(String result) {
                if (result != null && !result.equals("")) {
                    if (result != null) {

                        parseBranchDetails(result);
                    }
                    if (branchDetails != null) {

                        populateViews();
                    }
                } else {

                    retryClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (errorDialog != null) {
                                errorDialog.dismiss();
                                onBackPressed();
                            }

                        }
                    };
                    errorDialog = dialogHelper2.showDialog(getResources().getString(R.string.serverissue_title), getResources().getString(R.string.server_down), LocationDetailActivity.this,retryClickListener);
                }
            }
        };

        // Reports the result of a favourite update. The codes "701" and "700" show alerts. For a
        // JSON reply with status "200" and favourites "ENABLED", the status message is shown as a
        // toast. A "200" reply without that key shows the message in an alert, and any other
        // status shows the message or a generic error.
        favoriteCallback = new StringCallback() {

            @Override
            public void onResult(String result) {

                try {
                    if (result != null) {
                        if (result == "701" || result.equals("701")) {
                            dialogHelper2.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), LocationDetailActivity.this);

                        } else if (result == "700" || result.equals("700")) {
                            dialogHelper2.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), LocationDetailActivity.this);
                        } else {


                            JSONObject jsonObject = new JSONObject(result);

                            String statusMessage = "";
                            if (jsonObject.get("Status Code").equals("200")) {
                                if (jsonObject.has("FAVOURITES")) {
                                    if (jsonObject.getString("FAVOURITES").equals("ENABLED")) {

                                        if (jsonObject.has("isLimitCrossed") && jsonObject.getBoolean("isLimitCrossed") && jsonObject.has("Status Message")) {
                                            statusMessage = jsonObject.get("Status Message").toString();
                                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                                        } else if (jsonObject.has("Status Message")) {
                                            statusMessage = jsonObject.get("Status Message").toString();
                                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                } else {
                                    if (jsonObject.has("Status Message")) {
                                        statusMessage = jsonObject.get("Status Message").toString();
                                        dialogHelper2.showAlert(getResources().getString(R.string.accountdashboard_errortitle), statusMessage, LocationDetailActivity.this);
                                    }
                                }
                            } else {
                                if (jsonObject.has("Status Message")) {
                                    statusMessage = jsonObject.get("Status Message").toString();
                                    dialogHelper2.showAlert(getResources().getString(R.string.accountdashboard_errortitle), statusMessage, LocationDetailActivity.this);
                                } else {
                                    dialogHelper2.showAlert(getResources().getString(R.string.accountdashboard_errortitle), getResources().getString(R.string.alert_oops), LocationDetailActivity.this);
                                }
                            }


                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        };
        // Read here and used only by onBackPressed.
        currentState = getIntent().getStringExtra("CURRENT_STATE");

        JSONObject jsonObject = new JSONObject();
        try {
            if (userSession.isLoggedIn()) {
                jsonObject.put("UserName", userSession.getUserName());
            }
            jsonObject.put("DeviceType", "android");
            jsonObject.put("BranchNumber", getIntent().getStringExtra("BRANCH_CODE"));

        } catch (JSONException e1) {

            e1.printStackTrace();
        }
        HertzServiceLoader hertzServiceLoader;

        // The loader is given the request body and branchCallback; the response reaches the screen
        // only through that callback.
        hertzServiceLoader = new HertzServiceLoader(jsonObject, "https://aem.example/c/aem/servlets/services/app.getBranchDetails.json", branchCallback, this);
        // Passes this context to the Adobe Mobile config and turns on its debug logging.
        Config.setContext(this);
        Config.setDebugLogging(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_location_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Stops analytics lifecycle collection; onResume starts it again, so the two calls stay
     * paired.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Code 1 matches the request made by checkCallPermission. A grant dials the number saved in
     * selectedPhone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone(selectedPhone);
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    DialogHelper.showPermissionAlert(this,getString(R.string.alert_permission_off_phone));
                }
            }
        }
    }
    /**
     * Resumes lifecycle collection and records a page view with the session's analytics data for
     * this screen.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Config.collectLifecycleData();
        Analytics.trackState("locations:detail",UserSession.getInstance(this).getAnalyticsData("locations:detail"));
    }
    /**
     * Takes a View so it can serve as a click handler. The arrow is chosen after the visibility
     * changes, so a collapsed list becomes visible with the up arrow, and the reverse.
     */
    public void toggle_view(View view) {
        dateContainer.setVisibility(dateContainer.isShown() ? View.GONE : View.VISIBLE);
        dropdownArrow.setImageResource(dateContainer.isShown() ? R.drawable.show_all_up : R.drawable.show_all_down);
    }
}
