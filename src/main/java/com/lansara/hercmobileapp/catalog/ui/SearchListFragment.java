/*
 * Runs a catalog search when the fragment is created and shows the results as a thumbnail list
 * sorted by name. onCreate builds a search URL from the argument name and type plus a country
 * code. The response callback picks a parser by search type, and the parser fills the shared items
 * list with either sub categories or equipment documents. sortAndDisplay then builds a new image
 * loader and adapter over that list and requests thumbnails; each loaded image updates the
 * matching items and refreshes the adapter. Clicking a row passes the chosen name and type to the
 * parent container fragment, which opens a further list or a details screen.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.app.Activity;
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
import com.lansara.hercmobileapp.e.a.CategoryAdapter;
import com.lansara.hercmobileapp.e.a.ListItemAdapter;
import com.lansara.hercmobileapp.equipment.model.CatalogItem;
import com.lansara.hercmobileapp.equipment.model.CategoryItem;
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

/**
 * A Fragment that shows the user a list of search based items.
 */
public class SearchListFragment  extends CatalogBaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "SearchListFragment";
    private String itemName = null;
    private String itemType = null;
    ListView  listView = null;
    /**
     * Shared result list. The parsers clear and refill it, it is sorted in place, and the adapter
     * is built directly over it. Bitmaps the image callback sets on its items appear after
     * notifyDataSetChanged.
     */
    private ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
    private ListItemAdapter itemAdapter;
    CategoryAdapter categoryAdapter;
    /**
     * Shown as category rows in onCreateView only when items is empty and this list has entries.
     */
    private ArrayList<CategoryItem> categoryItems = null;
    /**
     * Sentinel text: performSearch sends no request when the search term equals it.
     */
    private String noResultsMessage = "No search results !!!";
    private StringCallback responseListener;
    private PhotoImageLoader.ImageLoadCallback imageCallback =  null;
    /**
     * Created anew by createAdapter2, so it stays null until the first response has been parsed
     * and displayed.
     */
    public    PhotoImageLoader imageLoader;
    /**
     * Cache shared with the image loader; the load callback reads bitmaps from it by URL.
     */
    private BitmapCache imageCache = new BitmapCache();
    UserSession session = null;
    private String countryCode = null;

    public SearchListFragment() {
        // Requires empty public constructor
    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryItems = new ArrayList<>();
        session = UserSession.getInstance(getActivity());
        // The country code is appended to every search URL: the session country when logged in,
        // otherwise AppUrls.BRAND_CODE.
        if (session.isLoggedIn()){
            countryCode = session.getCountry();
        } else{
            countryCode = AppUrls.BRAND_CODE;
        }
        // The arguments carry the name and type to search for; without arguments both stay null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            itemName = bundle.getString("SELECTEDITEM_NAME");
            itemType = bundle.getString("SELECTEDITEM_TYPE");
        }
        // The search starts in onCreate, before any view exists. Its result arrives later through
        // the callback, which needs listView from onCreateView.
        performSearch(0, itemName, itemType);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sub_category_list,
                                         container,
                                         false);

        listView = (ListView) rootView.findViewById(R.id.subcategory_list);
        // When the view is rebuilt while items already hold results, a new adapter is attached
        // here rather than waiting for another response.
        if (items!= null && items.size() > 0) {
            AppLogger.debug(TAG, "oncreagteView, launching populateitemlist, " + items.size());
            listView.setVisibility(View.VISIBLE);
            itemAdapter = new ListItemAdapter(getActivity(), items, ((HercBaseActivity) getActivity()).thumbnailSize, ((HercBaseActivity) getActivity()).thumbnailSize);
            listView.setAdapter(itemAdapter);
        } else {
          // Falls back to category rows when there are no item results.
          if (categoryItems != null && categoryItems.size() > 0){
              categoryAdapter = new CategoryAdapter(getActivity(), categoryItems);
              listView.setAdapter(categoryAdapter);
              listView.setVisibility(View.VISIBLE);
          }else {
             // nothing to display yet
             return rootView;
          }
        }
        // Set only when an adapter was attached. Otherwise createAdapter2 sets it once results
        // arrive.
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onResume(){
        // Only items still lacking a bitmap are requested again, with true passed as the loader's
        // second argument.
        ArrayList<String> requestImageList = new ArrayList<String>();
        for (CatalogItem item : items) {
            if (item.getBitmap() == null) {
                requestImageList.add(item.getImageUrl());
            }
        }
        if (requestImageList.size() > 0){
            imageLoader.loadAll(requestImageList, true);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the adapter cleared, the image callback skips notifyDataSetChanged while stopped.
        // onCreateView or createAdapter2 builds a new adapter.
        itemAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, which matches the item adapter built over the same
        // list.
        if (items!= null && items.size() > 0) {
           CatalogItem selItem = items.get(position);
            AppLogger.debug(TAG, " launch details for item = " + selItem.getName() + "  && cat TYPE=" + selItem.getType());
            // Pending thumbnail loads are cancelled before another screen is opened.
            imageLoader.cancelAll();
            // Sub category rows open a further search list for that sub category. Any other type,
            // such as EQUIPMENTS, opens the details screen.
            if (selItem.getType().equals("SUB_CATEGORY_NAME")) {
                ((CatalogContainerFragment) getParentFragment()).launchCatalogSubScreens("catalogsearchlistnew", "searcheqipmentcategoryslist", selItem.getName(), selItem.getType(), null);
            } else {
                ((CatalogContainerFragment) getParentFragment()).launchCatalogSubScreens("catalogsearchlistnew", "catalogdetails", selItem.getName(), selItem.getType(), null);
            }
            if (imageLoader != null) {
                imageLoader.cancelAll();
            }
        }
    }


    /**
     * Fills the item list from the grouped search response: the equipment list for a
     * sub category, or the sub categories of a major category.
     */
    public void parsePivotResponse(JSONObject mResponse, String equipmentCategoryName, String searchType) {
        items.clear();
        JSONObject docObj = null;
        JSONArray docs = null;
        JSONObject group  = null;
        String groupValue = "";
        try {
            // The second argument is checked for the literal SUB_CATEGORY_NAME; when it matches,
            // the response is read as equipment groups.
            if (equipmentCategoryName.equals("SUB_CATEGORY_NAME")) { // populate equipment list
                populateEquipmentList(mResponse);
            } else if (searchType.equals("MAJOR_CATEGORIES")) { // search equipment/subcategory list
                // Each group is one sub category. Its groupValue is the row name, and its first
                // doc can supply an image path.
                JSONArray subCatPivotGroup = mResponse.getJSONObject("SUB_CATEGORY_NAME_STRING").getJSONArray("groups");
                String subCatImgUrl = null;
                CatalogItem item  = null;
                items.clear();
                for (int j = 0; j < subCatPivotGroup.length(); j++) {
                    group = subCatPivotGroup.getJSONObject(j);
                    groupValue = group.getString("groupValue");
                    // Groups whose value is empty, a single space or the text "null" are skipped.
                    // For example, a groupValue of " " adds no row.
                    if (!groupValue.equals("null") && !groupValue.equals("") && !groupValue.equals(" ")) {
                        item = new CatalogItem();
                        docs = group.getJSONObject("doclist").getJSONArray("docs");
                        if (docs != null && docs.length() > 0) {
                            docObj = docs.getJSONObject(0);
                            if (docObj.has("SOLR_SUBCAT_IMAGE")) {
                                subCatImgUrl = docObj.getString("SOLR_SUBCAT_IMAGE");
                            }
                        }
                        item.setType("SUB_CATEGORY_NAME");
                        item.setName(groupValue);
                        // The image path from the doc is appended to the catalog host prefix.
                        item.setImageUrl("https://catalog.example" + subCatImgUrl);
                        items.add(item);
                    }
                }
                sortAndDisplay();
            }
        } catch (JSONException e) {
            AppLogger.debug(TAG, "parsePivotResponseAndUpdateList exc" + e );

        }
    }

    /**
     * Unlike onResume, this requests the URL of every item, whether or not it already has a
     * bitmap.
     */
    private void requestImages() {
        AppLogger.debug(TAG, "Enter getImageLoader() ");
        ArrayList<String> requestImageList = new ArrayList<String>();
        for (CatalogItem item : items) {
            requestImageList.add(item.getImageUrl());
        }
        AppLogger.debug(TAG, "requestImageList size =  " + requestImageList.size());
        if (requestImageList.size() > 0) {
            imageLoader.loadAll(requestImageList);
        }
    }

    /**
     * Builds the search URL, attaches a callback that routes the response by search type, and
     * hands both to the service loader.
     */
    private void performSearch(int pos, String searchTerm, final String searchType){
        String urlsynonymSearchInput = "https://catalog.example/ProductSearch/rest/solrfulltext/searchFilters?DeviceType=android&searchString=";
        // No request is sent when the term equals noResultsMessage.
        if ((searchTerm != noResultsMessage) && (!searchTerm.equals(noResultsMessage))) {
        responseListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                // The callback can run after the fragment has detached; getActivity is then null,
                // and it returns without touching views.
                if (getActivity() == null) {
                    return;
                }
                JSONObject response;
                try {
                    // For EQUIPMENT_NAME the response body is not parsed: the search term itself
                    // is opened in the details screen.
                    if (searchType.equals("EQUIPMENT_NAME")  ) {
                        openSubCategory(pos,searchTerm);
                    } else {
                        response = new JSONObject(result);
                        AppLogger.debug(TAG, " Search response :  \n " + response);

                        JSONObject grouped = response.getJSONObject("grouped");
                        // MAJOR_CATEGORIES responses grouped by sub category go to
                        // parsePivotResponse; otherwise their equipment groups are read directly.
                        // SUB_CATEGORY_NAME always yields equipment. Types that match no case
                        // leave the list unchanged.
                        switch (searchType) {
                            case "MAJOR_CATEGORIES":
                                if (grouped.has("SUB_CATEGORY_NAME_STRING")){
                                    parsePivotResponse(grouped, searchTerm, searchType);
                                }else{
                                    populateEquipmentList(grouped);
                                }
                                break;
                            case "SUB_CATEGORY_NAME":
                                AppLogger.debug(TAG, "dana item click,SUB_CAT" + searchTerm);
                                populateEquipmentList(grouped);
                                break;
                            case "EQUIPMENT_NAME":
                                openSubCategory(pos,searchTerm);
                                AppLogger.debug(TAG, "dana item click,  EQUIPMENT_NAME = " + searchTerm);
                                break;
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // synonymserchtype sends only the encoded term. Other types send a field query of the
            // form type:term. For example, type SUB_CATEGORY_NAME with term "Air Compressors"
            // gives searchString=SUB_CATEGORY_NAME:Air+Compressors, since URLEncoder turns the
            // space into '+'.
            if (searchType.equals("synonymserchtype")) {
                urlsynonymSearchInput = urlsynonymSearchInput + URLEncoder.encode(searchTerm, "UTF-8");
            } else {
                String searchTermEnc = URLEncoder.encode(searchTerm, "UTF-8");
                urlsynonymSearchInput = urlsynonymSearchInput + searchType + ":" + searchTermEnc;
            }
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        AppLogger.debug(TAG, "URL== urlsynonymSearchInput " + urlsynonymSearchInput);
        // The country code is appended after logging, so the logged URL does not show it.
        urlsynonymSearchInput = urlsynonymSearchInput + "&CountryCode=" + countryCode;
        // The loader receives the finished URL, the callback and the activity; this code keeps no
        // reference to it.
        new HertzServiceLoader(null, urlsynonymSearchInput, responseListener, getActivity());
} else { AppLogger.debug(TAG, " no search results ");			}
    }

    /**
     * Fills the item list from the grouped equipment results and shows it.
     */
    private void populateEquipmentList(JSONObject groupedObj){
        AppLogger.debug(TAG, " populate item list NOW");

        try {
            // Equipment results are grouped under EQUIPMENT_NAME_STRING. The docs in each group's
            // doclist are parsed into items.
            JSONObject equipObj = groupedObj.getJSONObject("EQUIPMENT_NAME_STRING");
            JSONArray groups = equipObj.getJSONArray("groups");
            items.clear();
            if(groups != null) {
                int equipGroupLen = groups.length();
                for (int j = 0; j < equipGroupLen; j++) {
                    try {
                        parseEquipmentDocs(((JSONObject) groups.getJSONObject(j).get("doclist")).getJSONArray("docs"));
                    } catch (JSONException e) {
                        AppLogger.error(TAG, e.toString());
                        break;
                    }
                }
            }else {
                AppLogger.debug(TAG, " no equipment dataDANA, show alert");
                CatalogItem item = new CatalogItem();
                item.setName(noResultsMessage);
            }
        } catch (JSONException e) {
            AppLogger.error(TAG, e.toString());
        }
        // This runs even after an exception, so a failed parse shows an empty or partial list.
        sortAndDisplay();
    }

    /**
     * Turns each doc into an EQUIPMENTS item with the hammer placeholder, reading each field only
     * when the doc has it.
     */
    private void parseEquipmentDocs(JSONArray docs) {
        String box_value = "";
        String grid_desc = "";
        String grid_sub_desc = "";
        String grid_imgs = null;
        try {
            for (int i = 0; i < docs.length(); i++) {
                JSONObject j = (JSONObject) docs.get(i);
                CatalogItem item = new CatalogItem();
                if (j.has("EQUIPMENT_NAME")) {
                    box_value = j.getString("EQUIPMENT_NAME");
                }
                if (j.has("EQUIPMENT_LIST_VIEW_DESCRIPTION")) {
                    grid_desc = j.getString("EQUIPMENT_LIST_VIEW_DESCRIPTION");
                }

                if (j.has("EQUIPMENT_LIST_VIEW_SUB_DESCRIPTION")) {
                    grid_sub_desc = j.getString("EQUIPMENT_LIST_VIEW_SUB_DESCRIPTION");
                }

                if (j.has("EQUIPMENT_IMAGE")) {
                    grid_imgs = j.getString("EQUIPMENT_IMAGE");
                }

                item.setName(box_value);
                item.setType("EQUIPMENTS");
                item.setDescription(grid_desc);
                item.setSubDescription(grid_sub_desc);
                // The equipment image path is appended to the catalog host prefix.
                String eItemImgURL = "https://catalog.example" + grid_imgs;
                item.setImageUrl(eItemImgURL);
                item.setPlaceholderImage(R.drawable.benefits_hammer);
                items.add(item);
            }
        } catch (org.json.JSONException e) {
        }
    }


    /**
     * Sorts, then rebuilds the adapter and loader, then requests thumbnails. Requesting images
     * needs the loader that createAdapter2 has just made.
     */
    private void sortAndDisplay(){
        AppLogger.debug(TAG, "item list size   1111 === " + items.size());
        if(!items.isEmpty()){
            Collections.sort(items, new Comparator<CatalogItem>() {
                @Override
                public int compare(CatalogItem item1, CatalogItem item2) {
                    // The sort uses String.compareTo, so it is case-sensitive. For example, "Zoom"
                    // sorts before "auger" because uppercase letters have lower code points.
                    return item1.getName().compareTo(item2.getName());
                }
            });
        }
        AppLogger.debug(TAG, "item list size  222222222=== " + items.size());
        createAdapter2();
        requestImages();
    }

    /**
     * Replaces the image loader, its callback and the adapter on each call. listView must already
     * be assigned by onCreateView.
     */
    public void createAdapter2(){
        AppLogger.debug(TAG, "Enter createAdapter() ");

        imageCallback = new PhotoImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String url) {
                // Every item with the loaded URL gets the cached bitmap, so items that share a URL
                // also share one download.
                for (CatalogItem item : items) {
                    if (item.getImageUrl() != null && item.getImageUrl().equals(url)) {
                        item.setBitmap((Bitmap) imageCache.get(url));
                    }
                }
                AppLogger.debug(TAG, "onResume List Fragment");

                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }
            }
        };
        // Both thumbnail dimensions come from HercBaseActivity, so the host activity must be of
        // that type or the casts fail.
        imageLoader = new PhotoImageLoader(imageCache, imageCallback, ((HercBaseActivity) getActivity()).thumbnailSize, ((HercBaseActivity) getActivity()).thumbnailSize);
        itemAdapter = new ListItemAdapter(getActivity(), items, ((HercBaseActivity) getActivity()).thumbnailSize, ((HercBaseActivity) getActivity()).thumbnailSize);
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Opens the details screen for the search term as the item name. The type passed on is
     * whatever a new CatalogItem holds by default.
     */
    private void openSubCategory(int pos, String searchTerm){
        CatalogItem item = new CatalogItem();
        item.setName(searchTerm);
        ((CatalogContainerFragment) this.getParentFragment()).launchCatalogSubScreens("subcategoryslist","catalogdetails",item.getName(),item.getType(),null);
    }


}
