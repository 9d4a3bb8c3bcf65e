/*
 * Shows the details screen for one solution. On creation it requests the solution's JSON by name;
 * the string callback shows an error alert for the reply codes "700" and "701" and otherwise
 * passes the reply to parseSolution. Parsing fills the description, the header image URL, a flat
 * resources list (website links, then documents, then videos) and a list of suggested equipment,
 * then builds rows for both lists and starts an image loader over urlsToLoad. Loaded bitmaps go
 * into a shared BitmapCache and are pushed into the header image and the matching equipment rows.
 * When the view is recreated, the lifecycle methods rebuild the rows from the kept lists; the two
 * panel headers toggle the resources list or open a call dialog, and taps are reported through
 * Analytics.
 */
package com.lansara.hercmobileapp.solutions.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.equipment.model.CatalogItem;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
import com.lansara.hercmobileapp.n.b.SolutionDetails;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowMediumTextView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionDetailsFragment extends SolutionsBaseFragment implements OnClickListener {
    public PhotoImageLoader imageLoader;
    PhotoImageLoader.ImageLoadCallback imageLoadListener;
    private StringCallback solutionCallback;
    DialogHelper utilHelper;
    LinearLayout suggestionList;
    RelativeLayout resourcesNameLayout,callLayout;
    private String description;
    HertzGothamNarrowBookTxtView solutionDescription;
    HertzVitesseBoldTextView mightNeedText;
    /**
     * True while the description shows in full, or when it is short enough to need no cut. The
     * more button's handler flips it on each tap.
     */
    boolean expanded = false;
    LinearLayout resourceList;
    String resourceUrl = null;
    /**
     * Image URLs handed to the loader in setupImageLoader: the header image first, then each
     * equipment icon not already in imageCache.
     */
    private ArrayList<String> urlsToLoad = new ArrayList();
    private String solutionName;
    private String imageUrl;
    /**
     * Shared by the loader, the load callback, row creation and loadSolutionImage; its keys are
     * full image URLs.
     */
    private BitmapCache imageCache = new BitmapCache();
    ImageView moreButton, solutionImage, resInfoIcon;
    HertzGothamNarrowBookTxtView resInfoText;
    private ArrayList<CatalogItem> equipments = new ArrayList<>();
    /**
     * Icon size for resource rows, written straight into layout params, so the value is in pixels.
     */
    private int thumbWidth = 90;
    private int thumbHeight = 90;

    /**
     * Resource rows in display order; a row's index in this list is what trackResourceClick maps
     * to an action name.
     */
    private ArrayList<SolutionDetails> resources = new ArrayList<>();

    /**
     * Keyed by equipment image URL, so when two items share a URL only the later row is kept here
     * and only that row gets the loaded bitmap.
     */
    private HashMap<String, View> equipmentViews = new HashMap<>();
    /**
     * Characters shown while collapsed; onCreate replaces this with 340 on tablets.
     */
    private int descMaxLength = 170;

    /**
     * Formats the description and shows it either collapsed or whole. Example on a phone with
     * descMaxLength 170: a 200-character text shows its first 170 characters plus "...." and the
     * more button. A 120-character text shows whole and sets expanded to true, and the more button
     * is not made visible here.
     */
    private void setupDescription() {
        AppLogger.debug("SolutionDetailsFragment", "mSelectedSolutionDesc  000000 " + description);
        String solutionDesc ="";
        // Replaces one fixed phrase with another before formatting. The formatted text then
        // replaces description, so later taps work on the formatted form.
        description =this.description.replaceAll("Former Brand’s", "Current Brand’s");
        solutionDesc = utilHelper.formatDescription(description);
        description = solutionDesc;
        if (description.length() > descMaxLength) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(description, 0, descMaxLength);
            ssb.append("....");
            solutionDescription.setText(ssb);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.more_btn);
        } else {
            solutionDescription.setText(description);
            expanded = true;
        }

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapsing cuts the text back to descMaxLength characters and fixes the view at
                // four lines.
                if (expanded) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(description, 0, descMaxLength);
                    ssb.append("....");
                    solutionDescription.setText(ssb);
                    moreButton.setImageResource(R.drawable.more_btn);
                    solutionDescription.setLines(4);
                    expanded = false;
                } else {
                    AppLogger.debug("SolutionDetailsFragment", "onclick else --mSelectedSolutionDesc.length()  11111 ==" + description.length());
                    // Expanding gives the full text on tablets or for texts under 500 characters.
                    // Longer text on a phone is cut at 500 characters plus "....", so an
                    // 800-character description shows its first 500.
                    if((getResources().getBoolean(R.bool.isTabletRes))||(description.length()<500)){
                        solutionDescription.setText(description);
                    }else{

                        AppLogger.debug("SolutionDetailsFragment", "onclick else --mSelectedSolutionDesc.length()  2222 ==" + description.length());
                        SpannableStringBuilder ssb = new SpannableStringBuilder(description, 0, 500);
                        ssb.append("....");
                        solutionDescription.setText(ssb);
                    }
                    // Removes the four-line limit set while collapsed by sizing the view to the
                    // lines the new text actually needs.
                    fitLinesToContent(solutionDescription);
                    moreButton.setImageResource(R.drawable.less_btn);
                    expanded = true;
                }
            }

        });
    }

    /**
     * Updates the Resources view based on the resources received from
     * Solutions web service
     */
    private void addResourceViews() {
        /* Resources List Data*/
        int ressize;
        ressize = resources.size();
        AppLogger.debug("SolutionDetailsFragment", "updateResourceView ressize=" + ressize);
        for (int i = 0; i < ressize; i++) {
            // Each row is built from the resource at index i and appended in list order, so
            // website links come first, then documents, then videos.
            View view = createResourceView(resources, R.layout.solgrid_singleitem, i);
            resourceList.addView(view);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // parseSolution stores each resource's link in the description field of
                    // SolutionDetails.
                    resourceUrl = resources.get(index).getDescription();
                    try {
                        AppLogger.debug("SolutionDetailsFragment", "links mResURL=" + resourceUrl);
                        // Only non-null links open; parseSolution has already skipped entries
                        // whose link is null or empty.
                        if (resourceUrl != null) {
                            // ACTION_VIEW lets the system choose the app for the link. If no app
                            // can handle it, startActivity throws, the catch logs it, and the
                            // analytics call is skipped.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resourceUrl));
                            startActivity(intent);
                            trackResourceClick(index,solutionName);
                        }
                    } catch (Exception e) {
                        AppLogger.debug("SolutionDetailsFragment", "Exception in solution links" + e);
                    }
                }
            });
        }
    }

    public SolutionDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // Handles taps on the two panel headers; onCreateView registers this fragment as their
        // listener.
        switch (v.getId()) {
            case R.id.call_layout:
                // Opening the call dialog also collapses the resources list and resets its header
                // to the unselected colours and icon.
                resourceList.setVisibility(View.GONE);
                resourcesNameLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
                resInfoIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.resources_icon_unselect));
                resInfoText.setTextColor(getActivity().getResources().getColor(R.color.black_solution));
                AppLogger.debug("SolutionDetailsFragment"," calltab ");
                Intent intent = new Intent(getActivity(), CallDialogActivity.class);
                // Starts the dialog activity only when the package manager can resolve the intent.
                // The extras carry the solution name and a number to dial.
                if(intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    intent.putExtra("Solution Name", solutionName);
                    intent.putExtra("DIAL_PHONENO", "555-555-0100");
                    startActivity(intent);
                }
                break;
            case R.id.resourcesname_layout:
                // Toggles the resources list. The selected look (dark header, select icon, grey
                // text) goes with the visible state.
                if (resourceList.getVisibility() == View.VISIBLE) {
                    resourceList.setVisibility(View.GONE);
                    resourcesNameLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
                    resInfoIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.resources_icon_unselect));
                    resInfoText.setTextColor(getActivity().getResources().getColor(R.color.black_solution));
                } else {
                    resourceList.setVisibility(View.VISIBLE);
                    resourcesNameLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.black_solution));
                    resInfoIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.resources_icon_select));
                    resInfoText.setTextColor(getActivity().getResources().getColor(R.color.grey));
                    // Only opening the list is reported, tagged with the solution name.
                    final HashMap<String, Object> extra = new HashMap<String, Object>();
                    extra.put("hercApp.solName", solutionName);
                    Analytics.trackAction("hercApp.resClick", extra);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The solution name comes from the arguments. Without arguments it stays null and no name
        // is mapped for the request.
        Bundle args = getArguments();
        if (args != null) {
            solutionName = args.getString("SOLUTIONITEM_NAME");
        }
        utilHelper = new DialogHelper();
        solutionCallback =new StringCallback() {

            @Override
            public void onResult(String response) {
                // A reply that arrives after the fragment has left its activity is ignored,
                // because the alerts and resources below need a context.
                if (getActivity() == null) {
                    return;
                }
                JSONObject jsonResult;
                try {
                    // The loader reports failures as the strings "701" (server-down alert) and
                    // "700" (connection-retry alert). Any other reply is parsed as JSON, and a
                    // JSONException is only printed.
                    if (response == "701" || response.equals("701")) {
                        utilHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                    } else if (response == "700" || response.equals("700")) {
                        utilHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                    } else {
                        jsonResult = new JSONObject(response);
                        parseSolution(jsonResult);
                        // equipments becomes null only in onDetach.
                        if (equipments != null) {
                            setupImageLoader();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            String solName = null;
            AppLogger.debug("SolutionDetailsFragment", "SOL URL==https://content.example/c/aem/servlets/services/solutions.getSolutionDetails.json?DeviceType=android&SolutionName=" + solutionName);

            if (solutionName != null) {
                // "ProContractor", in any letter case, is sent under a different name; every other
                // name is sent unchanged.
                if (solutionName.equalsIgnoreCase("ProContractor")) {
                    solName = "PRO CONTRACTOR TOOLS";
                } else {
                    solName = solutionName;
                }
            }

            // The name is encoded before it is appended as the SolutionName query value.
            String encodedSol =utilHelper.encodeParam(solName);
            // The loader is given the request URL and solutionCallback, which receives the reply.
            HertzServiceLoader solServiceLoader = new HertzServiceLoader(null, "https://content.example/c/aem/servlets/services/solutions.getSolutionDetails.json?DeviceType=android&SolutionName=" + encodedSol, solutionCallback, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tablets show 340 characters while collapsed, phones 170.
        descMaxLength = getResources().getBoolean(R.bool.isTabletRes)?340:170;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_solution_details,
                container, false);

        solutionImage = (ImageView) view.findViewById(R.id.sol_image);
        HertzVitesseBoldTextView solutionTextView = (HertzVitesseBoldTextView) view.findViewById(R.id.solutionName);
        solutionTextView.setText(solutionName);
        solutionDescription = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.solutionDesc);
        moreButton = (ImageView) view.findViewById(R.id.sol_more_button);
        suggestionList = (LinearLayout) view.findViewById(R.id.suggestionlist);
        resourcesNameLayout = (RelativeLayout) view.findViewById(R.id.resourcesname_layout);
        resourcesNameLayout.setOnClickListener(this);
        callLayout = (RelativeLayout) view.findViewById(R.id.call_layout);
        callLayout.setOnClickListener(this);

        ImageView callIcon = (ImageView) view.findViewById(R.id.callus_icon);
        resInfoIcon = (ImageView) view.findViewById(R.id.resinfo_icon);
        HertzGothamNarrowBookTxtView callText = (HertzGothamNarrowBookTxtView) view
                .findViewById(R.id.callus_text);
        resInfoText = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.resinfo_text);

        resourceList = (LinearLayout) view.findViewById(R.id.resource_listView);
        mightNeedText = (HertzVitesseBoldTextView) view.findViewById(R.id.mightNeed);
        // Only parseSolution sets description, so a non-null value here means the reply arrived
        // before this view was created, and the text is laid out again.
        if (description != null) {
            setupDescription();
        }
        // Applies the same visibility rule as addEquipmentViews, before any rows exist.
        if (equipments.size() > 0) {
            mightNeedText.setVisibility(View.VISIBLE);
        } else {
            mightNeedText.setVisibility(View.GONE);
        }

        // Rebuilds the resource rows from an earlier parse when the view is recreated.
        if (resources.size() > 0) {
            addResourceViews();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // The loader exists only after a successful reply has been parsed.
        if (imageLoader != null) {
            imageLoader.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (imageLoader != null) {
            imageLoader.cancelAll();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The lists are cleared to null after detaching; a details reply that comes later is
        // dropped.
        super.onDetach();
        solutionImage = null;
        resourcesNameLayout =null;
        callLayout = null;
        equipments = null;
        resources = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume, so lifecycle data is collected only while
        // this screen is in front.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A freshly created view has an empty suggestion list, so the rows are rebuilt from the
        // kept equipments. A list that already has rows is left alone so rows are not duplicated.
        if (suggestionList.getChildCount() <= 0) {
            addEquipmentViews(equipments);
        }
        // Shows the header image if it is already cached; otherwise the load callback sets it
        // later.
        loadSolutionImage();
        Config.collectLifecycleData();

        // The screen state name is "solutions:detailspage:" followed by the solution name, taken
        // from the arguments or from the reply.
        final String myScreenID = "solutions:detailspage:" + solutionName;
        Analytics.trackState(myScreenID, UserSession.getInstance(getActivity()).getContextData(myScreenID));
    }

    /**
     * Inflates one resource row from the given layout, shows the record's name and its icon
     * drawable resource, and sizes the icon to thumbWidth by thumbHeight.
     */
    public View createResourceView(ArrayList<SolutionDetails> itemValues,
                                   int layout, int pos) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        SolutionDetails singlerecord = itemValues.get(pos);

        // The row is inflated without a parent; the caller attaches it.
        View listrow = vi.inflate(layout, null);

        HertzGothamNarrowBookTxtView textView = (HertzGothamNarrowBookTxtView) listrow
                .findViewById(R.id.gridtext);
        ImageView imageView = (ImageView) listrow.findViewById(R.id.gridimage);

        textView.setText(singlerecord.getName());
        imageView.setImageResource(singlerecord.getIconIndex());
        imageView.getLayoutParams().width = thumbWidth;
        imageView.getLayoutParams().height = thumbHeight;

        return listrow;
    }

    /**
     * Create a suggested equipment view that can be inserted into the might need list.
     *
     * @param item An equipment item object.
     * @return View containing the detail information for an equipment item.
     */
    public View createEquipmentView(CatalogItem item) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowitem = layoutInflater.inflate(R.layout.row_list_item, null);

        ImageView thumbnailImage = (ImageView) rowitem.findViewById(R.id.item_image);
        TextView nameText = (HertzGothamNarrowMediumTextView) rowitem.findViewById(R.id.item_name);
        TextView descText = (HertzGothamNarrowBookTxtView) rowitem.findViewById(R.id.item_description);
        TextView moreText = (HertzGothamNarrowBookTxtView) rowitem.findViewById(R.id.item_more_description);

        nameText.setText(item.getName());
        descText.setText(item.getDescription());
        moreText.setText(item.getSubDescription());

        // The thumbnail size comes from the hosting activity, which must be of that base activity
        // type or the cast fails.
        thumbnailImage.getLayoutParams().width = ((HercBaseActivity) getActivity()).thumbnailSize;
        thumbnailImage.getLayoutParams().height = ((HercBaseActivity) getActivity()).thumbnailSize;

        // A cached bitmap for the item's URL overwrites the item's own bitmap. When neither
        // exists, the placeholder is shown.
        Bitmap mIcon = imageCache.get(item.getImageUrl());

        if (mIcon != null) {
            item.setBitmap(mIcon);
        }

        if (item.getBitmap() == null) {
            thumbnailImage.setScaleType(ScaleType.FIT_XY);
            thumbnailImage.setImageResource(R.drawable.placeholder_thumb_image);
        } else {
            thumbnailImage.setScaleType(ScaleType.FIT_XY);
            thumbnailImage.setImageBitmap(item.getBitmap());
        }

        return rowitem;
    }

    /**
     * Asks the parent fragment to open the catalog detail of an item.
     *
     * @param item CatalogItem.
     */
    public void openCatalogDetail(CatalogItem item) {
        ((SolutionsContainerFragment) getParentFragment()).navigateTo("catalogdetalfromSol", item.getName(), "solutiondetailsfragment");
    }

    /**
     * Builds the load callback and starts loading every URL in urlsToLoad into imageCache. For
     * each loaded URL, the callback updates the header image when the URL equals imageUrl.
     * Otherwise it stores the bitmap on every equipment item with that URL. In both cases it then
     * refreshes the equipment row registered under that URL.
     */
    public void setupImageLoader() {
        imageLoadListener = new PhotoImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String imageUrl) {
                // parseSolution sets imageUrl before this loader is built, so the comparison
                // starts from a set value.
                if (SolutionDetailsFragment.this.imageUrl.equals(imageUrl)) {
                    solutionImage.setImageBitmap(imageCache.get(imageUrl));
                } else {
                    for (CatalogItem item : equipments) {
                        if (item.getImageUrl().equals(imageUrl)) {
                            item.setBitmap(imageCache.get(imageUrl));
                        }
                    }
                }

                //Iterate through equipment views
                for (Map.Entry<String, View> entry : equipmentViews.entrySet()) {
                    View equipmentView = entry.getValue();

                    // Only the row keyed by this URL is refreshed.
                    if (entry.getKey().equals(imageUrl)) {
                        AppLogger.debug("SOLUTION", "url==" + entry.getKey());
                        ImageView imageview = (ImageView) equipmentView
                                .findViewById(R.id.item_image);
                        imageview.setImageBitmap(imageCache.get(imageUrl));
                    }
                }
            }
        };

        imageLoader = new PhotoImageLoader(imageCache, imageLoadListener, 0, 0);
        imageLoader.loadAll(urlsToLoad, true);
    }

    /**
     * Method to track the link tap based on the resource's position,
     * @param index Index of the resource item
     * @param solName Solution label
     */
    public void trackResourceClick(int index, String solName) {
        HashMap<String, Object> contextMap = new HashMap<String, Object>();
        contextMap.put("hercApp.solName", solName);
        String adboekey ="";
        // Indexes 0, 1 and 2 map to three action names in order; any higher index returns without
        // tracking. The index counts the flat resources list, so with two website links, index 1
        // is the second website.
        switch(index){
            case 0:
                adboekey ="hercApp.solWebClick";
                break;
            case 1:
                adboekey ="hercApp.solWpapClick";
                break;
            case 2:
                adboekey ="hercApp.solVidClick";
                break;
            default:
                return;
        }
        Analytics.trackAction(adboekey, contextMap);

    }

    /**
     * Fills the fields from a details reply and builds the views. resources is cleared first, but
     * equipments and urlsToLoad keep earlier entries. A missing required key throws a
     * JSONException; the outer catch handles it and parsing stops there. Rows are still added for
     * any resources collected before the failure.
     */
    public void parseSolution(final JSONObject solutionJson) {
        resources.clear();
        String resourceTitle;
        String resourceValue;
        try {
            solutionName = solutionJson.getString("SOLUTION_NAME");
            description = solutionJson.getString("SOLUTION_DESCRIPTION");
            // Shows the raw text at four lines; setupDescription then replaces it with the
            // formatted, possibly cut form.
            solutionDescription.setLines(4);
            solutionDescription.setText(description);
            setupDescription();

            // SOLUTION_IMAGE is a path appended to the content host.
            imageUrl = "https://content.example"
                    + solutionJson.getString("SOLUTION_IMAGE");

            // Each of the three link arrays is optional. Within an entry, getString requires both
            // the name key and the link key.
            if (solutionJson.has("SOLUTION_WEBSITE_LINKARRAY")) {
                JSONArray websiteArray = solutionJson
                        .getJSONArray("SOLUTION_WEBSITE_LINKARRAY");
                if (websiteArray != null) {
                    int noOfLinks = websiteArray.length();
                    if (noOfLinks > 0) {
                        for (int i = 0; i < noOfLinks; i++) {
                            SolutionDetails solDetailsObj = new SolutionDetails();
                            JSONObject websiteObj = websiteArray.getJSONObject(i);
                            resourceTitle = websiteObj.getString("SOLUTION_WEBSITE_NAME");
                            resourceValue = websiteObj.getString("SOLUTION_WEBSITE_LINK");
                            if (resourceTitle != null) {
                                solDetailsObj.setName(resourceTitle);
                            }
                            if (resourceValue != null) {
                                solDetailsObj.setDescription(resourceValue);
                            }
                            solDetailsObj.setIconIndex(R.drawable.websites_icon);
                            AppLogger.debug("SolutionDetailsFragment", "solution resources WEBSITE ==" + resourceTitle + "&&& " + resourceValue);
                            // Entries with an empty link are dropped, so a resource's index can
                            // differ from its position in the reply.
                            if (resourceValue != null && !resourceValue.equals("")) {
                                this.resources.add(solDetailsObj);
                            }
                        }
                    }
                }
            }
            if (solutionJson.has("SOLUTION_DOCUMENT_ARRAY")) {
                JSONArray docArray = solutionJson.getJSONArray("SOLUTION_DOCUMENT_ARRAY");
                if (docArray != null) {
                    int documentNumbers = docArray.length();
                    if (documentNumbers > 0) {
                        for (int i = 0; i < documentNumbers; i++) {
                            SolutionDetails solDetailsObj = new SolutionDetails();
                            JSONObject websiteObj = docArray.getJSONObject(i);
                            resourceTitle = websiteObj.getString("SOLUTION_DOCUMENT_NAME");
                            resourceValue = websiteObj.getString("SOLUTION_DOCUMENT_LINK");
                            // Documents set the name and link without null checks, unlike websites
                            // and videos; the same empty-link filter still applies.
                            solDetailsObj.setName(resourceTitle);
                            solDetailsObj.setDescription(resourceValue);
                            AppLogger.debug("SolutionDetailsFragment", "solution resources DOCUMENT  ==" + resourceTitle + "&&& " + resourceValue);
                            solDetailsObj.setIconIndex(R.drawable.whitepaper_icon);
                            if (resourceValue != null && !resourceValue.equals("")) {
                                this.resources.add(solDetailsObj);
                            }
                        }
                    }
                }
            }

            if (solutionJson.has("SOLUTION_VIDEO_ARRAY")) {
                JSONArray videoArray = solutionJson.getJSONArray("SOLUTION_VIDEO_ARRAY");
                if (videoArray != null) {
                    int vidoeNumbers = videoArray.length();
                    if (vidoeNumbers > 0) {
                        for (int i = 0; i < vidoeNumbers; i++) {
                            SolutionDetails solDetailsObj = new SolutionDetails();
                            JSONObject websiteObj = videoArray.getJSONObject(i);
                            resourceTitle = websiteObj.getString("SOLUTION_VIDEO_NAME");
                            resourceValue = websiteObj.getString("SOLUTION_VIDEO_LINK");
                            if (resourceTitle != null) {
                                solDetailsObj.setName(resourceTitle);
                            }
                            if (resourceValue != null) {
                                solDetailsObj.setDescription(resourceValue);
                            }
                            solDetailsObj.setIconIndex(R.drawable.play_icon);
                            AppLogger.debug("SolutionDetailsFragment", "solution resources  VIDEO ==" + resourceTitle + "&&resourceValue= " + resourceValue);
                            if (resourceValue != null && !resourceValue.equals("")) {
                                this.resources.add(solDetailsObj);
                            }
                        }
                    }
                }
            }

            // This runs after the link arrays, so a failure while reading them leaves the header
            // image out of urlsToLoad.
            urlsToLoad.add(imageUrl);

            /* Suggestions List Data*/
            JSONArray equipmentsJSON = solutionJson.getJSONArray("EQUIPMENTS");
            int eqsize;
            // A missing EQUIPMENTS key throws from getJSONArray, and the outer catch handles it.
            if (equipmentsJSON != null) {
                eqsize = equipmentsJSON.length();
                try {
                    // A malformed equipment entry ends this loop. Items added before it stay in
                    // equipments, but no rows are built because addEquipmentViews is skipped.
                    for (int i = 0; i < eqsize; i++) {

                        CatalogItem eqObj = new CatalogItem();

                        /* Parse each item in EQUIPMENTS array */
                        JSONObject equipObj = equipmentsJSON.getJSONObject(i);

                        eqObj.setName(equipObj.getString("EQUIPMENT_NAME"));
                        eqObj.setImageUrl("https://content.example" + equipObj.getString("EQUIPMENT_ICON_IMAGE"));
                        eqObj.setDescription(equipObj.getString("EQUIPMENT_LIST_VIEW_DESCRIPTION"));
                        eqObj.setSubDescription(equipObj.getString("EQUIPMENT_LIST_VIEW_SUB_DESCRIPTION"));
                        AppLogger.debug("SolutionDetailsFragment", "EquipmentName=" + eqObj.getName() + "ImageURL=" + eqObj.getImageUrl());
                        // Icons already in the cache are not queued again; createEquipmentView
                        // picks them up from the cache.
                        if (imageCache.get(eqObj.getImageUrl()) == null) {
                            urlsToLoad.add(eqObj.getImageUrl());
                        }

                        equipments.add(eqObj);
                    }

                    addEquipmentViews(equipments);
                } catch (JSONException je) {
                    AppLogger.error("SolutionDetailsFragment", "Exception===" + je.toString());
                }
            }

        } catch (Exception e) {
            AppLogger.debug("SolutionDetailsFragment", "parseException ==" + e);
        }
        // Runs even when parsing failed part way through.
        if (this.resources.size() > 0) {
            addResourceViews();
        }
    }

    /**
     * Sizes the view to its laid-out line count on the next layout pass, since getLayout is
     * available only after layout. The listener removes itself first so it runs just once.
     */
    public void fitLinesToContent(final TextView textView) {

        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int numberOfLines = textView.getLayout().getLineCount();
                textView.setLines(numberOfLines);
            }
        });
    }
    /**
     * Does nothing until a reply has set imageUrl and its bitmap is in the cache.
     */
    public void loadSolutionImage(){
        if(imageUrl!=null &&imageCache!=null && imageCache.get(imageUrl)!=null) {
            solutionImage.setImageBitmap(imageCache
                    .get(imageUrl));
        }
    }

    /**
     * Appends one row per item to the suggestion list and registers it under its image URL for the
     * load callback. Each row's tap opens the catalog detail and reports the item name. The
     * heading is then shown only when there are items.
     */
    public void addEquipmentViews(ArrayList<CatalogItem> equipments){
        for (final CatalogItem item : equipments) {
            View rowitem = createEquipmentView(item);
            /* Catalog List Data*/
            equipmentViews.put(item.getImageUrl(), rowitem);

            suggestionList.addView(rowitem);

            rowitem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.debug("SolutionDetailsFragment", "Constants.SOLUTION_CATALOG_DETAIL getItemNames===  " + item.getName());
                    openCatalogDetail(item);
                    HashMap<String, Object> contextMap = new HashMap<String, Object>();
                    contextMap.put("hercApp.equipName", item.getName());
                    Analytics.trackAction("hercApp.equipClick", contextMap);
                }
            });
        }
        if (equipments.size() > 0) {
            mightNeedText.setVisibility(View.VISIBLE);
        } else {
            mightNeedText.setVisibility(View.GONE);
        }
    }
}
