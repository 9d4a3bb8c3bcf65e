/*
 * Shows the incentives home screen: the user's earned points and tier, a progress bar toward the
 * next tier, and a list of redeemable items sorted by cost, with their images loaded in the
 * background. onCreate requests the earned points and the item list through the service loader.
 * Their callbacks feed updatePoints and parseSwagList. parseSwagList fills the item container and
 * starts the image loader, whose callback maps each loaded URL back to rows through setSwagBitmap.
 * Detail, benefits and share screens are added on top of this one in the incentives container
 * under the back stack name "INCENTIVES_HOME". The points string is kept in the user session
 * through setLanguage and read back in onResume, where a second item request is used only for its
 * banner flag.
 */
package com.lansara.hercmobileapp.incentives.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.incentives.swag.SwagItem;
import com.lansara.hercmobileapp.incentives.swag.SwagItemClickListener;
import com.lansara.hercmobileapp.incentives.swag.SwagItemView;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be an IncentiveBaseActivity, since onCreate casts it to that type and the handlers
 * and callbacks call into it for sections, items, hammer type and the image cache.
 */
public class IncentiveHomeFragment extends Fragment implements SwagItemClickListener {
    /**
     * Request body holding only the user's e-mail under "UserName". It is built once in onCreate
     * and reused for the points, item list and banner requests.
     */
    private JSONObject requestParams;
    private LinearLayout sharePanel;
    private ImageView infoImage;
    ImageView headerBackButton;
    private FrameLayout hammerTypeImageHolder;
    private TextView pointsTextView, pointsInfoTextView, incentivesPointsInfoView;
    HertzGothamNarrowBookTxtView pointsInfoText;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private IncentiveBaseActivity activity;
    private LinearLayout swagItemsContainer;
    private ArrayList<SwagItem> swagItems;
    /**
     * Bitmap cache taken from the activity. The image loader fills it, setSwagBitmap reads from
     * it, and it is handed back to the activity in onPause and onDestroy.
     */
    private BitmapCache photoBookImageCache;
    StringCallback swagCallback, pointsCallback, swagRefreshCallback;
    DialogHelper alertHelper;
    private HertzVitesseMediumTextView hammerTypeText;
    UserSession userSession;
    /**
     * Set only by handleBannerResponse when the response carries a "showBanner" key. It stays
     * false until then and is passed to the share screen as SHOW_BANNER.
     */
    private boolean showBanner;
    boolean isTablet;

    private View rootView = null;
    private PhotoImageLoader.ImageLoadCallback carouselListener = null;
    /**
     * Image URLs of the rows in container order, handed to the image loader to fetch.
     */
    ArrayList<String> swagItemNames = new ArrayList<String>();
    /**
     * The same URLs in the same order, used to turn a loaded URL back into row positions: index i
     * here is child i of swagItemsContainer.
     */
    ArrayList<String> swagItemNameList = new ArrayList<String>();
    /**
     * Last earned points parsed by updatePoints. onItemClick compares item costs against it and
     * forwards it to the detail screen.
     */
    int points = 0;
    /**
     * Progress bar maximum for the current tier, 4999, 9999 or 19999. The top tier leaves the
     * previous value in place, which starts at 0.
     */
    public int nextLevelThreshold = 0;

    PhotoImageLoader imageCarousel;
    int screenWidth;
    int screenHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_incentive_homepage, container, false);
        pointsTextView = (TextView) rootView.findViewById(R.id.pointsTextView);
        pointsInfoTextView = (TextView) rootView.findViewById(R.id.pointsInfoTextView);
        scrollView = (ScrollView)  rootView.findViewById(R.id.scrollView);
        swagItemsContainer =(LinearLayout) rootView.findViewById(R.id.incentives_list_itemholder);
        hammerTypeImageHolder = (FrameLayout) rootView.findViewById(R.id.imageViewHammerType);
        hammerTypeText = (HertzVitesseMediumTextView) rootView.findViewById(R.id.hammerType);
        // This view and incentivesPointsInfoView are found by the same id, so both fields refer to
        // one view. The HTML set here is the text that the points substitution below rewrites.
        pointsInfoText= (HertzGothamNarrowBookTxtView)rootView.findViewById(R.id.incentivespointsInfoTextView);
        pointsInfoText.setText(Html.fromHtml("Get <font color=\"#ffc20f\"><b>300</b> </font><font color=\"#ffffff\"> more points by simply sharing the app with others</font>"));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        sharePanel = (LinearLayout)rootView.findViewById(R.id.getSomeStuff);
        sharePanel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Posting defers the scroll until the views have been laid out, so getTop and
                // getBottom of the target row hold real positions.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swagItemsContainer != null && swagItemsContainer.getChildCount()>0){
                            int i = swagItemsContainer.getChildCount()>1 ? 1 : 0;
                            if (swagItemsContainer.getChildCount()>3) i =3;
                            // Scrolls to the midpoint of the target child, e.g. top 600 and bottom
                            // 900 give scrollY 750. More than three children targets child 3,
                            // otherwise child 1, or child 0 when it is the only one.
                            scrollView.scrollTo(0, (swagItemsContainer.getChildAt(i).getTop() + swagItemsContainer.getChildAt(i).getBottom())/2);
                        }
                        // The section switch runs even when the container is empty and no scroll
                        // happens.
                        activity.setCurrentSection(2);
                    }
                });

            }
        });

        infoImage = (ImageView) rootView.findViewById(R.id.infoImage);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("INCENTIVES_HOME");
                // Using add rather than replace keeps this fragment and its views beneath the info
                // screen; back pops the transaction and shows them again.
                transaction.add(R.id.incentives_container, new BenefitsInfoFragment());
                transaction.commit();
                activity.setCurrentSection(1);
            }
        });

        incentivesPointsInfoView = (TextView) rootView.findViewById(R.id.incentivespointsInfoTextView);
        incentivesPointsInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack("INCENTIVES_HOME");
                Fragment shareFragment = new IncentiveShareAppFragment();
                Bundle parameters = new Bundle();
                // Passes the banner flag as it stands at click time, so a click before the banner
                // response arrives sends false.
                parameters.putBoolean("SHOW_BANNER", showBanner);
                shareFragment.setArguments(parameters);
                transaction.add(R.id.incentives_container, shareFragment);
                transaction.commit();
            }
        });

        // Replaces the "300" placeholder in the view's current text with the activity's loyalty
        // points and highlights that number. getText().toString() drops the spans that
        // Html.fromHtml created, so colour and a 1.2x size are reapplied by hand. E.g. points
        // "500" turn "Get 300 more..." into "Get 500 more...", and both spans cover indices 4 to
        // 7, the first place "500" appears. The activity field is already set here because
        // onCreate runs before onCreateView.
        String points = activity.getLoyaltyPoints();
        String displayText = incentivesPointsInfoView.getText().toString();
        displayText = displayText.replace("300", points);
        SpannableStringBuilder str = new SpannableStringBuilder(displayText);
        int c = ContextCompat.getColor(getActivity(), R.color.yellow);
        str.setSpan(new ForegroundColorSpan(c), displayText.indexOf(points), displayText.indexOf(points)+points.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new RelativeSizeSpan(1.2f), displayText.indexOf(points), displayText.indexOf(points)+points.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        incentivesPointsInfoView.setText(str, TextView.BufferType.SPANNABLE);

        headerBackButton = (ImageView)rootView.findViewById(R.id.header_leftimage);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }
    
    /**
     * Returns every index whose element equals value; the == test lets a null value match null
     * elements before equals is tried. E.g. ["a.png", "b.png", "a.png"] with "a.png" gives [0, 2],
     * and no match gives an empty list.
     */
    private ArrayList<Integer> findIndexesOf(ArrayList<String> inputList, String value) {
        ArrayList<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < inputList.size(); i++) {
            String item = inputList.get(i);
            if (item == value || item != null && item.equals(value)) {
                indexList.add(i);
            }
        }

        return indexList;
    }
    
    @Override
    public void onItemClick(SwagItemView swagItemView) {
        AppLogger.debug("IncentiveHomeFragment", "On Item Clicked" + swagItemView.getposition());

        // IsEditable is 1 when the user has at least the item's cost and 0 otherwise; e.g. with
        // 3200 points, cost "2500" gives 1 and cost "5000" gives 0. The view's position is the
        // item's index in server order, which matches the list the activity received through
        // setItems, not the sorted row order.
        int isEditable;
        if ( Integer.parseInt( ((SwagItem) activity.getSwagItems().get(swagItemView.getposition())).getPoints() ) > this.points){
            isEditable = 0;
        }
        else isEditable = 1;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle parameters = new Bundle();
        parameters.putInt("Position", swagItemView.getposition());
        parameters.putInt("IsEditable", isEditable);
        parameters.putInt("CurrentPoints", points);
        AppLogger.debug("IncentiveHomeFragment", "BackStack to be added>>>>>>");
        transaction.addToBackStack("INCENTIVES_HOME");
        AppLogger.debug("IncentiveHomeFragment", "BackStack after added>>>>>>");
        Fragment fragment = new SwagItemFragment();
        fragment.setArguments(parameters);
        // The "INCENTIVE_DETAIL" tag lets the detail screen be found later by tag. It is added on
        // top, so this screen stays beneath it.
        transaction.add(R.id.incentives_container, fragment, "INCENTIVE_DETAIL");
        transaction.commit();
    }
    
    /**
     * swagItemsPosition is a child index of the container, in sorted row order, as produced from
     * swagItemNameList. Only a bitmap already in the cache is applied; otherwise the row keeps its
     * current image. Exceptions are logged and dropped.
     */
    public void setSwagBitmap(int swagItemsPosition, String itemImageUrl) {
        AppLogger.debug("IncentiveHomeFragment", "On swagItems>>>>position" + swagItemsPosition);
        LinearLayout swagItemLayout = (LinearLayout)swagItemsContainer.getChildAt(swagItemsPosition);
        SwagItemView swagItemView = null;

        if (swagItemLayout instanceof SwagItemView ){
            swagItemView = (SwagItemView)swagItemLayout;
        }
        try{
                Bitmap btMap = photoBookImageCache.getBitmap(itemImageUrl);
                if (btMap != null){
                    swagItemView.setBitmap(btMap);
                }
        }
        catch (Exception ex){
            AppLogger.debug("IncentiveHomeFragment", "Exception bitmap"+ex.getMessage());
        }
    }
    
    /**
     * Adds grouping separators to a numeric string. E.g. "12345" gives "12,345", and "1234.6"
     * rounds to "1,235" because the pattern has no fraction digits. The separator follows the
     * default locale. Input that does not parse, including null, is returned unchanged.
     */
    public String formatPoints(String pointString){
        try{
            double pointsDouble = Double.parseDouble(pointString);
            DecimalFormat myFormatter = new DecimalFormat("#,###");
            String output = myFormatter.format(pointsDouble).toString();
            AppLogger.debug("HertzServiceLoader", "Points>>>."+output);
            return output;
        }
        catch (Exception ex){
            AppLogger.debug("HertzServiceLoader", "Exception>>>."+ex.getMessage());
            return pointString;
        }
    }
    
    /**
     * Turns the item list response into SwagItem objects. As a side effect it adds one row view
     * per item to swagItemsContainer and starts image loading. The bare strings "701" and "700"
     * are checked before any JSON parsing: "701" shows a server-down alert, "700" a retry alert,
     * and both return an empty list.
     */
    public ArrayList<SwagItem> parseSwagList(String data) {
        ArrayList<SwagItem> swagItems = new ArrayList<SwagItem>();
        JSONObject jsonObject;
        try {
            if (data != "701" && !data.equals("701")) {
                if (data != "700" && !data.equals("700")) {
                    jsonObject = new JSONObject(data);
                    ArrayList<SwagItemView> itemList = new ArrayList<SwagItemView>();
                    // Any status other than "200" shows the server-down alert and returns an empty
                    // list. A missing key throws, and the outer catch logs it and returns the
                    // items built so far.
                    if ( jsonObject.getString("Status Code").equals("200") ){

                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        // Each view keeps its item's server index i, which onItemClick uses to
                        // look up the activity's unsorted list.
                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject swagObject = (JSONObject)jsonArray.get(i);
                            SwagItem swagItem = new SwagItem();
                            swagItem.setTitle(swagObject.getString("SWAG_NAME"));
                            // The image path from the response is prefixed with the portal host to
                            // form the full URL that the loader and the callback match on.
                            swagItem.setImageUrl("https://portal.example" + swagObject.getString("ITEM_IMAGE"));
                            swagItem.setPoints(swagObject.getString("SWAG_REDEEM_POINTS"));
                            swagItem.setDescription(swagObject.getString("SWAG_DESCRIPTION"));
                            swagItems.add(swagItem);
                            try{
                                SwagItemView swagItemView = new SwagItemView(getActivity(), swagItem, i);
                                swagItemView.setSwagItemClickListener(this);
                                itemList.add(swagItemView);
                            }
                            catch (Exception ax){
                                AppLogger.debug("IncentiveHomeFragment", "Exception in Applying List>"+ax.getMessage());
                            }
                        }

                        // Cheapest items first
                        Collections.sort(itemList, new Comparator<SwagItemView>() {
                            @Override
                            public int compare(SwagItemView o1, SwagItemView o2) {

                                // The difference of the costs orders the items: a negative result
                                // puts o1 first, e.g. 1500 against 4000 gives -2500. Ties keep
                                // their earlier order because Collections.sort is stable.
                                int firstValue = o1.getPoints();
                                int secondValue = o2.getPoints();
                                return firstValue - secondValue;
                            }
                        });

                        // Rows and both URL lists are appended in the same sorted order, so row i
                        // and URL index i describe the same item. The image callback depends on
                        // this.
                        for(int i = 0; i < itemList.size(); i++) {
                            swagItemsContainer.addView(itemList.get(i));
                            swagItemNameList.add(itemList.get(i).getSwagItem().getImageUrl());
                            swagItemNames.add(itemList.get(i).getSwagItem().getImageUrl());
                        }

                        // Image loading starts only after the rows are added, so callbacks find
                        // their rows already in place.
                        setupImageCarousel();
                    }
                    else {
                        alertHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down),getActivity());
                    }
                    return swagItems;
                }
                alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry),getActivity());
                return swagItems;
            }
            alertHelper.showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.server_down),getActivity());
        } catch (Exception exception) {
            AppLogger.debug("IncentiveHomeFragment", "Exception parsing incentives List Item" + exception.getMessage());
        }
        return swagItems;
    }
    
    public void setupImageCarousel(){

        // Runs once per loaded URL and puts the bitmap on every row whose stored URL matches, so
        // items that share one image all receive it. URLs not in the list are ignored.
        carouselListener = new PhotoImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(final String url) {
                String newUrl = url;
                // Loaded URLs come back encoded; match them against the stored image URLs
                newUrl = newUrl.replace("%20", " ");
                if (swagItemNameList.contains(newUrl) ) {
                    // E.g. two items share a URL at rows 1 and 4: the frequency is 2,
                    // findIndexesOf gives [1, 4], and both rows are set.
                    if (Collections.frequency(swagItemNameList, newUrl)>1){
                        ArrayList<Integer> indexes =findIndexesOf(swagItemNameList, newUrl);
                        for (int i=0; i<indexes.size(); i++){
                            int position = indexes.get(i);
                            setSwagBitmap(position, newUrl);
                        }
                    }
                    else{
                        int position = swagItemNameList.indexOf(newUrl);
                        setSwagBitmap(position, newUrl);
                    }
                }
            }
        };
        // Tablets request images at half the screen width and a third of its height; e.g. 1600 by
        // 2560 pixels gives 800 by 853. Phones pass 0 and 0 to the loader.
        if (isTablet){
            imageCarousel = new PhotoImageLoader(photoBookImageCache, carouselListener, (int)(screenWidth/2) , (int)(screenHeight/3));
        }
        else {
            imageCarousel = new PhotoImageLoader(photoBookImageCache, carouselListener, 0 , 0);
        }
        imageCarousel.loadAll(swagItemNames, true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the activity, cache, helper and screen size fields are
        // ready when the views are set up.
        activity = (IncentiveBaseActivity) getActivity();
        userSession = UserSession.getInstance(activity);
        isTablet = getResources().getBoolean(R.bool.isTabletRes);
        photoBookImageCache = activity.getPhotoBook();
        alertHelper = new DialogHelper();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Parses the earned points response. Status "200" passes EARNED_POINTS to updatePoints,
        // any other status shows the server-down alert, and JSON errors are only logged.
        pointsCallback = new StringCallback() {
            @Override
            public void onResult(String data) {
                AppLogger.debug("IncentiveHomeFragment", "incentivePointsCallBackListener>>>>>" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if ( jsonObject.getString("Status Code").equals("200") ) {
                        String points = jsonObject.getString("EARNED_POINTS");
                        updatePoints(points);
                    }else {
                        alertHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down),getActivity());
                    }
                } catch (Exception e) {
                    AppLogger.debug("IncentiveHomeFragment", "incentive Exceptio" + e.getMessage());
                }
            }
        };

        requestParams = new JSONObject();
        // A JSONException here is only printed, and the requests are still sent with this object.
        try {
            requestParams.put("UserName", UserSession.getInstance(activity).getEmail() );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The points and item requests start here, before any view exists. Both callbacks write to
        // views, so they rely on onCreateView having finished before they run.
        new HertzServiceLoader(requestParams, "https://portal.example/c/aem/servlets/services/app.getEarnPoints.json?UserName=", pointsCallback, getActivity());

        swagCallback = new StringCallback() {
            @Override
            public void onResult(String data) {
                // The returned list keeps server order and is shared with the activity, which
                // onItemClick later indexes by each view's server index.
                swagItems = parseSwagList(data);
                activity.setItems(swagItems);
            }
        };

        new HertzServiceLoader(requestParams, "https://portal.example/c/aem/servlets/services/app.getSwagDetailsExtended.json?", swagCallback, getActivity());

        // Used only on resume, where the item details response is read just for the banner flag.
        swagRefreshCallback = new StringCallback() {
            @Override
            public void onResult(String data) {handleBannerResponse(data);}
        };

        // Starts lifecycle collection in the analytics library, which onPause pauses again, with
        // its debug logging turned on.
        Config.collectLifecycleData(getActivity());
        Config.setDebugLogging(Boolean.valueOf(true));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug("IncentiveHomeFragment", "HertzServiceLoader Within OnResume>>>>"+userSession.getLanguage());
        // Shows the points that the last updatePoints call saved in the session. Before any such
        // call it passes whatever the session holds, and a non-numeric value stops inside
        // updatePoints after the text is set.
        updatePoints(userSession.getLanguage());
        // Requests the item details again on every resume, but only to refresh showBanner and the
        // share hint; the rows are not rebuilt.
        new HertzServiceLoader(requestParams, "https://portal.example/c/aem/servlets/services/app.getSwagDetailsExtended.json?", swagRefreshCallback, getActivity());

        Config.collectLifecycleData(getActivity());
        // Reports the page state together with the session's status map for that state name.
        Analytics.trackState("myaccount:incentives:products", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:incentives:products"));
    };

    @Override
    public void onPause() {
        super.onPause();
        // The image cache is handed back to the activity on both pause and destroy.
        activity.releaseImageCache(photoBookImageCache);
        Config.pauseCollectingLifecycleData();
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.releaseImageCache(photoBookImageCache);
    }

    /**
     * Acts only on a "200" status that includes "showBanner". False turns the flag off and
     * replaces the share hint with plain text, and true turns it on. Without the key nothing
     * changes, and any other status shows the server-down alert. The local showBanner shadows the
     * field, which is why the field is reached through this.
     */
    public void handleBannerResponse(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            if ( jsonObject.getString("Status Code").equals("200") ) {
                boolean showBanner = true;
                if(jsonObject.has("showBanner")){
                    showBanner = jsonObject.getBoolean("showBanner");
                    if (!showBanner){
                        this.showBanner = false;
                        pointsInfoText.setText(Html.fromHtml("Share the app with others"));
                    }
                    else this.showBanner = true;
                }
            }else {
                alertHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.server_down),getActivity());
            }
        } catch (Exception e) {
            AppLogger.debug("IncentiveHomeFragment", "Exception parsing incentives List Item" + e.getMessage());
        }
    }

    /**
     * Tiers: below 5000 is Hammer toward 5000, 5000 to 9999 Sledge Hammer toward 10000, 10000 to
     * 19999 Jack Hammer toward 20000, and 20000 or more
     * Wrecking Ball. E.g. 3200 points gives 1800 pts to the next level.
     */
    public void updatePoints( String points ){
        try {
            // The text is set before parsing, so a non-numeric value still appears as given.
            // parseInt then throws, and the catch skips the rest, leaving the stored points and
            // the tier unchanged.
            pointsTextView.setText(formatPoints(points));
            this.points = Integer.parseInt(points);
            // Saves the points string in the session, where onResume reads it back through
            // getLanguage.
            userSession.setLanguage(points);
            // 872 survives only in the top tier, where the hint that would show it is
            // hidden.
            int ptsToNextlevel = 872;

            if (this.points < 5000) {
                ptsToNextlevel = 5000 - this.points;
                nextLevelThreshold = 4999;
                hammerTypeImageHolder.setBackgroundResource(R.drawable.benefits_hammer_big);
                // The activity receives a drawable name for the first three tiers and "Wrecking
                // Ball" for the top one.
                activity.setHammerType("benefits_hammer_big");
                hammerTypeText.setText("Hammer!");
            } else if ((this.points > 4999) & (this.points < 10000)) {
                ptsToNextlevel = 10000 - this.points;
                nextLevelThreshold = 9999;
                hammerTypeImageHolder.setBackgroundResource(R.drawable.sledge_hammer_big);
                activity.setHammerType("sledge_hammer_big");
                hammerTypeText.setText("Sledge Hammer!");
            } else if ((this.points > 9999) & (this.points < 20000)) {
                ptsToNextlevel = 20000 - this.points;
                nextLevelThreshold = 19999;
                hammerTypeImageHolder.setBackgroundResource(R.drawable.jack_hammer_big);
                activity.setHammerType("jack_hammer_big");
                hammerTypeText.setText("Jack Hammer!");
            } else {
                hammerTypeImageHolder.setBackgroundResource(R.drawable.wreking_ball_big);
                activity.setHammerType("Wrecking Ball");
                hammerTypeText.setText("Wrecking Ball!");
            }

            // From 20000 the hint and progress bar are hidden; below 20000 they are shown.
            if (this.points >= 20000) {
                pointsInfoTextView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                pointsInfoTextView.setText(ptsToNextlevel + "  pts to the next level");
                pointsInfoTextView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
            // The bar's maximum is the tier's top value and the points go in as secondary
            // progress. E.g. 3200 points fill 3200 of 4999, about 64 percent. In the top tier the
            // bar is hidden and keeps the previous maximum.
            progressBar.setMax(nextLevelThreshold);
            progressBar.setSecondaryProgress(this.points);
            progressBar.invalidate();

        }
        catch (Exception ex){ AppLogger.warn("IncentiveHomeFragment", "Added temporarily to handle number format exception whenno results, remove later");}
    };

}
