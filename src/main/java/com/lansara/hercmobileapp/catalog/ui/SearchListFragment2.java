/*
 * Shows catalog search results for one query in a list with thumbnails, and opens an item's
 * details when a row is tapped. onCreate sets the country code and takes the query name and type
 * from the arguments, then onCreateView either rebinds results this fragment instance already
 * holds or calls requestSearchFilters. populateFromSearchResponse and appendSearchResults parse
 * the reply into searchResults. sortAndRefresh then sorts that list, builds the adapter and image
 * loader, and asks for thumbnails that are not yet cached. searchResults, imageCache and
 * imageLoader outlive the view, so a rebuilt view reuses them without a new request.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.e.a.ListItemAdapter;
import com.lansara.hercmobileapp.equipment.model.CatalogItem;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
import com.lansara.hercmobileapp.util.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListFragment2 extends CatalogBaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Rebuilt by createAdapter4 and onCreateView over the same searchResults list, so notifying it
     * redraws whatever that list holds at that moment.
     */
    private ListItemAdapter adapter;
    /**
     * Created in createAdapter4, so onResume and onItemClick use the instance made by the last
     * response this fragment processed.
     */
    public PhotoImageLoader imageLoader;
    /**
     * Defaults used only when the fragment has no arguments; onCreate overwrites both from the
     * SELECTEDITEM_NAME and SELECTEDITEM_TYPE keys.
     */
    private String selectedItemName = "Aerial";
    private String selectedItemType = "subcategory";
    private StringCallback responseListener = null;
    ListView listView = null;
    /**
     * Shared by the parser, the adapter and the image callback. Rows are appended and never
     * cleared, and after sorting, the positions that onItemClick receives refer to this list's
     * order.
     */
    private ArrayList<CatalogItem> searchResults = new ArrayList<CatalogItem>();
    /**
     * Query text that, when passed as the search input, makes requestSearchFilters skip the
     * network call and only log.
     */
    private String noResultsMessage = "No search results !!!";

    private PhotoImageLoader.ImageLoadCallback imageLoadListener = null;
    /**
     * Keyed by image URL; the image loader fills it, and it is read both before requesting images
     * and when a load finishes.
     */
    private BitmapCache imageCache = new BitmapCache();
    UserSession session = null;
    /**
     * Appended to every search request as CountryCode; set in onCreate before any request is made.
     */
    private String countryCode = null;

    public SearchListFragment2() {

    }

    /**
     * Sends one search request and lets the type decide what its reply does. The query is the
     * type, a colon and the URL-encoded input, or just the encoded input for "synonymserchtype".
     * For example, input "Boom Lift" with type SUB_CATEGORY_NAME gives
     * searchString=SUB_CATEGORY_NAME:Boom+Lift followed by &CountryCode= and the code. index is
     * only forwarded to openEquipmentDetails.
     */
    private void requestSearchFilters(final int index, final String searchInput,
                                      final String type) {
        String encodedinput = null;
        String urlsynonymSearchInput = "https://aemweb.example/EquipmentSearch/rest/solrfulltext/searchFilters?DeviceType=android&searchString=";

        if (searchInput != noResultsMessage && !searchInput.equals(
                noResultsMessage)) {

            responseListener = new StringCallback() {

                @Override
                public void onResult(String result) {
                    // A reply can arrive after the fragment has left its activity or lost its
                    // view, and touching the list then would fail, so such a reply is dropped.
                    if (getActivity() == null || listView == null) {
                        return;
                    }
                    try {
                        // For an equipment name the reply body is never parsed; its arrival only
                        // triggers opening the details screen for the input.
                        if (type.equals("EQUIPMENT_NAME")) {
                            AppLogger.debug("SearchEquipListFragment",
                                    "alex EQUIP selected ");

                            openEquipmentDetails(index, searchInput);
                            return;
                        }

                        JSONObject jsonObject = null;

                        // Get the JSON Object
                        jsonObject = new JSONObject(result);

                        AppLogger.debug("SearchEquipListFragment", " Search response :  \n " + jsonObject);
                        JSONObject groupObjects = jsonObject
                                .getJSONObject("grouped");

                        // Only SUB_CATEGORY_NAME, and MAJOR_CATEGORIES whose grouped object lacks
                        // a SUB_CATEGORY_NAME_STRING key, fall through to fill the list; every
                        // other type returns inside this switch.
                        switch (type) {
                            case "MAJOR_CATEGORIES": {
                                if (groupObjects
                                        .has("SUB_CATEGORY_NAME_STRING")) {
                                    return;
                                }
                                break;
                            }
                            case "SUB_CATEGORY_NAME": {
                                AppLogger.debug("SearchEquipListFragment",
                                        "alex item click,SUB_CAT" + searchInput);
                                break;
                            }
                            case "EQUIPMENT_NAME": {
                                openEquipmentDetails(index, searchInput);
                                AppLogger.debug("SearchEquipListFragment",
                                        "alex item click,  EQUIPMENT_NAME = "
                                                + searchInput);

                                return;
                            }
                            default:
                                return;

                        }

                        populateFromSearchResponse(groupObjects);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            try {
                // URLEncoder with UTF-8 turns spaces into "+" and escapes reserved characters, so
                // input such as "A&B" cannot split the query into extra parameters.
                if (type.equals("synonymserchtype")) {
                    encodedinput = URLEncoder.encode(searchInput, "UTF-8");

                    urlsynonymSearchInput += (encodedinput);
                } else {

                    encodedinput = URLEncoder.encode(searchInput, "UTF-8");
                    urlsynonymSearchInput += (type) + ":" + encodedinput;
                }
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }

            AppLogger.debug("SearchEquipListFragment", "URL== urlsynonymSearchInput "
                    + urlsynonymSearchInput);

            // The loader gets the callback and the activity, and the reply comes back through
            // responseListener.onResult.
            new HertzServiceLoader(null, urlsynonymSearchInput
                    + "&CountryCode=" + countryCode, responseListener, getActivity());
        } else {
            AppLogger.debug("SearchEquipListFragment", " no search results ");
        }

    }

    /**
     * Collects the URLs of results whose bitmap is not in imageCache and hands them to the loader
     * in one batch. It must run after createAdapter4, which creates imageLoader. When nothing is
     * missing, the loader is not called.
     */
    private void requestMissingImages() {
        AppLogger.debug("SearchEquipListFragment", "Enter getImageLoader() ");

        ArrayList<String> requestImageList = new ArrayList<String>();
        for (CatalogItem item : searchResults) {
            if (imageCache.get(item.getImageUrl()) != null) {
                AppLogger.debug("SearchEquipListFragment", "image already available in cache for =="
                        + item.getImageUrl());
                continue;
            }
            requestImageList.add(item.getImageUrl());
        }
        AppLogger.debug("SearchEquipListFragment", "requestImageList size =  "
                + requestImageList.size());

        if (requestImageList.size() > 0) {
            imageLoader.loadAll(requestImageList, true);
        }
    }

    /**
     * Turns each entry of a docs array into a CatalogItem using the list-view description keys,
     * and prefixes the image path with the image host. The list is appended to, not replaced, so
     * rows from several groups add up in one list.
     */
    private void appendSearchResults(JSONArray data) {
        String name = "";
        String description = "";
        String subDescription = "";
        String imagePath = null;
        try {
            for (int j = 0; j < data.length(); j++) {

                JSONObject itemObject = (JSONObject) data.get(j);

                CatalogItem catalogItem = new CatalogItem();
                if (itemObject.has("EQUIPMENT_NAME")) {
                    name = itemObject.getString("EQUIPMENT_NAME");
                }
                if (itemObject.has("EQUIPMENT_LIST_VIEW_DESCRIPTION")) {
                    description = itemObject
                            .getString("EQUIPMENT_LIST_VIEW_DESCRIPTION");
                }
                if (itemObject.has("EQUIPMENT_LIST_VIEW_SUB_DESCRIPTION")) {
                    subDescription = itemObject
                            .getString("EQUIPMENT_LIST_VIEW_SUB_DESCRIPTION");
                }

                if (itemObject.has("EQUIPMENT_IMAGE")) {
                    imagePath = itemObject.getString("EQUIPMENT_IMAGE");
                }

                catalogItem.setName(name);
                catalogItem.setDescription(description);
                catalogItem.setSubDescription(subDescription);

                catalogItem.setImageUrl("https://aemweb.example"
                        + imagePath);

                searchResults.add(catalogItem);

            }
        } catch (JSONException e) {
            // stops at the first malformed entry, keeping what was read so far
        }

    }

    /**
     * Sorts by name with String.compareTo, which is case-sensitive: "Zoom" comes before "boom"
     * because upper-case letters have lower code points. It then rebuilds the adapter and loader
     * and asks for images, even for an empty list, so the list view is always rebound.
     */
    private void sortAndRefresh() {
        if (!searchResults.isEmpty()) {
            Collections.sort(searchResults,
                    new Comparator<CatalogItem>() {
                        
                        @Override
                        public int compare(final CatalogItem object1,
                                           final CatalogItem object2) {
                            return object1.getName()
                                    .compareTo(object2.getName());
                        }
                    });
        }

        createAdapter4();

        requestMissingImages();
    }

    /**
     * Builds a CatalogItem holding only the search input as its name, so the details screen
     * receives that name and whatever description a new item carries. The parent category is
     * passed as null, and index is unused.
     */
    private void openEquipmentDetails(final int index, final String searchInput) {
        CatalogItem catalogItem = new CatalogItem();
        catalogItem.setName(searchInput);

        ((CatalogContainerFragment) getParentFragment())
                .launchCatalogSubScreens("searcheqipmentcategoryslist",
                        "catalogdetails", catalogItem.getName(),
                        catalogItem.getDescription(), null);
    }

    /**
     * Walks grouped.EQUIPMENT_NAME_STRING.groups and, for each group, hands its doclist.docs array
     * to appendSearchResults.
     */
    private void populateFromSearchResponse(JSONObject data) {

        AppLogger.debug("SearchEquipListFragment", " populate item list NOW");

        try {

            JSONArray subcategories = data.getJSONObject("EQUIPMENT_NAME_STRING")
                    .getJSONArray("groups");

            if (subcategories != null) {
                int arrayLength = subcategories.length();

                for (int j = 0; j < arrayLength; j++) {

                    try {
                        JSONObject docListObject = subcategories
                                .getJSONObject(j);

                        appendSearchResults(((JSONObject) docListObject
                                .get("doclist")).getJSONArray("docs"));

                    } catch (JSONException e) {
                        AppLogger.error("SearchEquipListFragment", e.toString());

                        // A malformed group ends the walk, but rows read from earlier groups are
                        // kept.
                        break;

                    }
                }
            } else {
                AppLogger.debug("SearchEquipListFragment", " no equipment dataALEX, show alert");
                CatalogItem catalogItem = new CatalogItem();
                catalogItem.setName(noResultsMessage);
            }
        } catch (JSONException e) {
            AppLogger.error("SearchEquipListFragment", e.toString());

        }

        // Runs even when the outer lookup failed, so the list is rebound with whatever rows were
        // gathered, possibly none.
        sortAndRefresh();

    }


    /**
     * Makes the image callback, a loader bound to imageCache and the host activity's thumbnail
     * size, and a fresh adapter set on the list. It needs listView to be set and the host activity
     * to be the app's base activity, because getActivity() is cast to it.
     */
    public void createAdapter4() {

        AppLogger.debug("SearchEquipListFragment", "Enter createAdapter() ");

        imageLoadListener = new PhotoImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String url) {
                // Every result with the loaded URL gets the bitmap, so rows sharing one image all
                // update from a single load.
                for (CatalogItem item : searchResults) {
                    if (item.getImageUrl().equals(
                            url)) {
                        item.setImage((Bitmap) imageCache.get(url));
                    }
                }
                AppLogger.debug("SearchEquipListFragment", "onResume List Fragment");
                adapter.notifyDataSetChanged();
            }
        };

        imageLoader = new PhotoImageLoader(imageCache,
                imageLoadListener, ((HercBaseActivity) getActivity()).thumbnailSize,
                ((HercBaseActivity) getActivity()).thumbnailSize);

        adapter = new ListItemAdapter(getActivity(),
                searchResults, ((HercBaseActivity) getActivity()).thumbnailSize,
                ((HercBaseActivity) getActivity()).thumbnailSize);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

    }

    /**
     * Logged-in users search in their account's country, and others use the brand default code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = UserSession.getInstance(getActivity());
        if (session.isLoggedIn()) {
            countryCode = session.getCountry();
        } else {
            countryCode = AppUrls.BRAND_CODE;
        }

        Bundle args = getArguments();
        if (args != null) {
            selectedItemName = args.getString("SELECTEDITEM_NAME");
            selectedItemType = args.getString("SELECTEDITEM_TYPE");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_sub_category_list, container,
                false);

        listView = (ListView) rootView.findViewById(R.id.subcategory_list);

        // Results kept from an earlier view of this same fragment instance are shown again without
        // a network request.
        if ((searchResults != null) && (searchResults.size() > 0)) {
            AppLogger.debug("SearchEquipListFragment",
                    "oncreagteView, launching populateitemlist, "
                            + searchResults.size());
            listView.setVisibility(View.VISIBLE);

            adapter = new ListItemAdapter(getActivity(),
                    searchResults, ((HercBaseActivity) getActivity()).thumbnailSize,
                    ((HercBaseActivity) getActivity()).thumbnailSize);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

        } else {
            // Position 0 is only passed along; the first fetch is driven by the argument name and
            // type.
            requestSearchFilters(0, selectedItemName, selectedItemType);
        }

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search reply that arrives after this point is dropped; the view asks again when rebuilt.
        listView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long arg3) {
        AppLogger.debug("SearchEquipListFragment", " onItemClick() in serarch frag  ==");

        // position indexes searchResults directly, which works because the adapter shows that same
        // sorted list.
        if (searchResults != null && searchResults.size() > 0) {

            CatalogItem catalogItem = searchResults.get(position);

            AppLogger.debug("SearchEquipListFragment", " launch details for item = "
                    + catalogItem.getName());

            // Pending thumbnail loads are stopped before leaving, because their callbacks would
            // redraw a list that is no longer shown.
            imageLoader.cancelAll();

            ((CatalogContainerFragment) getParentFragment())
                    .launchCatalogSubScreens("searcheqipmentcategoryslist",
                            "catalogdetails", catalogItem.getName(),
                            catalogItem.getDescription(), null);
        }

    }


    @Override
    public void onResume() {
        // Requests again every result that still has no bitmap, such as loads cancelled by
        // onItemClick before the user came back.
        ArrayList<String> requestImageList = new ArrayList<String>();
        for (CatalogItem item : searchResults) {
            if (item.getImage() == null) {
                requestImageList.add(item.getImageUrl());
            }
        }
        if (requestImageList.size() > 0) {
            imageLoader.loadAll(requestImageList, true);
        }
        super.onResume();
    }

}
