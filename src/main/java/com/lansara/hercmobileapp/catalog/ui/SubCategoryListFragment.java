/*
 * Lists the equipment of one catalog category or subcategory with thumbnails, and opens an item's
 * details on tap. onCreate takes the country code, the item name and type, and the parent
 * category, then onCreateView reuses rows this fragment instance already holds or calls
 * fetchCatalogDetails. handleCatalogResponse and populateItemList move the reply into
 * equipmentItems. sortAndRefresh then sorts by name, builds the adapter and image loader, and
 * requests thumbnails missing from imageCache. The parent category goes out with subcategory
 * requests and is handed on to the details screen.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.lansara.hercmobileapp.util.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryListFragment extends CatalogBaseFragment implements
        AdapterView.OnItemClickListener {

    private ListItemAdapter adapter;
    public PhotoImageLoader imageLoader;
    private String selectedItemName = "Aerial";
    private String selectedItemType = "subcategory";
    /**
     * Read from the PARENT_CATEGORY argument; it stays null without arguments and is forwarded on
     * every item tap.
     */
    private String parentCategory = null;
    private StringCallback responseListener = null;
    ListView listView = null;
    /**
     * Appended to by populateItemList and never cleared; the adapter, the image callback and
     * onItemClick all read this same list.
     */
    private ArrayList<CatalogItem> equipmentItems = new ArrayList<CatalogItem>();
    UserSession session = null;
    private String countryCode = null;

    private PhotoImageLoader.ImageLoadCallback imageLoadListener = null;
    private BitmapCache imageCache = new BitmapCache();

    public SubCategoryListFragment() {

    }

    /**
     * Requests details for one named item and routes the reply to handleCatalogResponse. For
     * example, name "Scissor Lifts" with type "subcategory" gives
     * Name=Scissor+Lifts&Type=subcategory, then &Country= with the country code, then &CatName=
     * with the escaped parent category.
     */
    private void fetchCatalogDetails(
            String itemName, final String type) {

        String urlValue = null;

        responseListener = new StringCallback() {

            @Override
            public void onResult(String result) {
                // After onDestroyView the list is gone, so the reply is discarded instead of being
                // drawn.
                if (listView == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = null;
                    // Get the JSON Object
                    jsonObject = new JSONObject(result);
                    handleCatalogResponse(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String encodedinput = null;
        try {
            encodedinput = URLEncoder.encode(itemName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppLogger.debug("EquipListFragment", "encoded url = " + encodedinput);
        AppLogger.debug("EquipListFragment", "encoded url = " + encodedinput);
        urlValue = "https://aemweb.example/c/aem/servlets/services/catalog.getCatalogDetails.json?DeviceType=android&Name="
                + encodedinput + "&Type=" + type;
        // Falls back to the brand code whenever countryCode is null.
        if (countryCode != null) {
            urlValue = urlValue + "&Country=" + countryCode;
        } else {
            urlValue = urlValue + "&Country=" + AppUrls.BRAND_CODE;
        }

        // Only subcategory lookups add the parent category, escaped with DialogHelper.escape
        // rather than URLEncoder.
        if (type.equals("subcategory")) {
            DialogHelper dialogHelper = new DialogHelper();
            String escapedCategory = dialogHelper.escape(parentCategory);

            urlValue += "&CatName=" + escapedCategory;
        }
        new HertzServiceLoader(null, urlValue, responseListener,
                getActivity());
    }

    /**
     * Batches the URLs of items whose bitmap is not yet in imageCache into one loader call. It
     * must follow createAdapter3, which creates imageLoader.
     */
    private void requestMissingImages() {
        AppLogger.debug("EquipListFragment", "Enter getImageLoader() ");

        ArrayList<String> requestImageList = new ArrayList<String>();
        for (CatalogItem item : equipmentItems) {
            if (imageCache.get(item.getImageUrl()) != null) {
                AppLogger.debug("EquipListFragment", "image already available in cache for =="
                        + item.getImageUrl());
                continue;
            }
            requestImageList.add(item.getImageUrl());
        }
        AppLogger.debug("EquipListFragment", "requestImageList size =  "
                + requestImageList.size());

        if (requestImageList.size() > 0) {
            imageLoader.loadAll(requestImageList, true);
        }
    }

    /**
     * Sorts by name with case-sensitive String.compareTo, so "Zoom" comes before "boom". It then
     * rebinds the adapter and requests images, even when the list is empty.
     */
    private void sortAndRefresh() {
        if (!equipmentItems.isEmpty()) {
            Collections.sort(equipmentItems,
                    new Comparator<CatalogItem>() {
                        @Override
                        public int compare(final CatalogItem object1,
                                           final CatalogItem object2) {
                            return object1.getName()
                                    .compareTo(object2.getName());
                        }
                    });
        }

        createAdapter3();

        requestMissingImages();
    }

    /**
     * Builds a CatalogItem from each entry using the full description keys, not the list-view
     * keys, and prefixes the image path with the image host.
     */
    private void populateItemList(JSONArray data) {
        AppLogger.debug("EquipListFragment", " populateItemListScreen NOW  ");

        String name = "";
        String description = "";
        String subDescription = "";
        String imagePath = null;

        if (data != null) {

            int arrayLength = data.length();

            for (int j = 0; j < arrayLength; j++) {

                try {
                    CatalogItem catalogItem = new CatalogItem();

                    JSONObject itemObject = data.getJSONObject(j);

                    if (itemObject.has("EQUIPMENT_NAME")) {
                        name = itemObject.getString("EQUIPMENT_NAME");
                    }
                    if (itemObject.has("EQUIPMENT_DESCRIPTION")) {
                        description = itemObject
                                .getString("EQUIPMENT_DESCRIPTION");
                    }
                    if (itemObject.has("EQUIPMENT_SUB_DESCRIPTION")) {
                        subDescription = itemObject
                                .getString("EQUIPMENT_SUB_DESCRIPTION");
                    }

                    if (itemObject.has("EQUIPMENT_IMAGE")) {
                        imagePath = itemObject.getString("EQUIPMENT_IMAGE");
                    }
                    AppLogger.debug("EquipListFragment", "item name from rest = "
                            + name + "-->" + imagePath);

                    catalogItem.setName(name);
                    catalogItem.setDescription(description);
                    catalogItem.setSubDescription(subDescription);

                    catalogItem.setImageUrl("https://aemweb.example"
                            + imagePath);
                    equipmentItems.add(catalogItem);
                } catch (JSONException e) {
                    AppLogger.error("EquipListFragment", e.toString());
                    // A malformed entry ends the loop, and rows read before it stay in the list.
                    break;
                }
            }
        }
        // The click listener is set here because createAdapter3 does not set one.
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);

        sortAndRefresh();

    }

    /**
     * Creates the image callback, a loader over imageCache, and a new adapter over equipmentItems
     * sized to the host activity's thumbnail size, then sets the adapter on the list. The host
     * activity is cast to the app's base activity.
     */
    public void createAdapter3() {

        AppLogger.debug("EquipListFragment", "Enter createAdapter() ");
        imageLoadListener = new PhotoImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String url) {
                // Every item using the loaded URL receives the cached bitmap before the adapter is
                // told to redraw.
                for (CatalogItem item : equipmentItems) {
                    if (item.getImageUrl().equals(
                            url)) {
                        item.setImage((Bitmap) imageCache.get(url));
                    }
                }
                AppLogger.debug("EquipListFragment", "onResume List Fragment");
                adapter.notifyDataSetChanged();
            }
        };

        imageLoader = new PhotoImageLoader(imageCache,
                imageLoadListener, ((HercBaseActivity) getActivity()).thumbnailSize,
                ((HercBaseActivity) getActivity()).thumbnailSize);

        adapter = new ListItemAdapter(getActivity(),
                equipmentItems, ((HercBaseActivity) getActivity()).thumbnailSize,
                ((HercBaseActivity) getActivity()).thumbnailSize);

        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = UserSession.getInstance(getActivity());
        // Logged-in users get their account's country, and others get the brand default.
        if (session.isLoggedIn()) {
            countryCode = session.getCountry();
        } else {
            countryCode = AppUrls.BRAND_CODE;
        }

        Bundle args = getArguments();
        if (args != null) {
            selectedItemName = args.getString("SELECTEDITEM_NAME");
            selectedItemType = args.getString("SELECTEDITEM_TYPE");
            parentCategory = args.getString("PARENT_CATEGORY");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_sub_category_list, container,
                false);

        listView = (ListView) rootView.findViewById(R.id.subcategory_list);

        // A fragment instance that already holds rows, for example one coming back from the back
        // stack, shows them again without a request.
        if ((equipmentItems != null) && (equipmentItems.size() > 0)) {
            AppLogger.debug("EquipListFragment",
                    "oncreagteView, launching populateitemlist, "
                            + equipmentItems.size());
            listView.setVisibility(View.VISIBLE);

            adapter = new ListItemAdapter(getActivity(),
                    equipmentItems, ((HercBaseActivity) getActivity()).thumbnailSize,
                    ((HercBaseActivity) getActivity()).thumbnailSize);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

        } else {
            fetchCatalogDetails(selectedItemName, selectedItemType);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropped so the released view is not held. A response that arrives after this point
        // is ignored.
        listView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long arg3) {
        AppLogger.debug("EquipListFragment",
                " onItemClick() in serarch frag  ==");

        if (equipmentItems != null && equipmentItems.size() > 0) {

            CatalogItem catalogItem = equipmentItems.get(position);
            AppLogger.debug("EquipListFragment", " launch details for item = "
                    + catalogItem.getName());
            // Pending image loads are cancelled before the details screen opens. The parent
            // category is passed along so that screen knows the item's category.
            imageLoader.cancelAll();
            ((CatalogContainerFragment) getParentFragment())
                    .launchCatalogSubScreens("eqipmentcategoryslist",
                            "catalogdetails", catalogItem.getName(),
                            catalogItem.getDescription(), parentCategory);
        }
    }

    @Override
    public void onResume() {
        ArrayList<String> requestImageList = new ArrayList<String>();
        for (CatalogItem item : equipmentItems) {
            // Requests again every item with no bitmap, such as loads cancelled by a tap before
            // the user returned.
            if (item.getImage() == null) {
                requestImageList.add(item.getImageUrl());
            }
        }
        if (requestImageList.size() > 0) {
            imageLoader.loadAll(requestImageList, true);
        }
        super.onResume();
    }

    /**
     * Needs a numeric totalRecords; without one, the JSONException is caught and nothing is shown.
     * With a positive count, rows are added only when an EQUIPMENTS array has entries, so a
     * positive count without them changes nothing. A count of zero or less shows a short " No
     * results " toast.
     */
    public void handleCatalogResponse(JSONObject jsonObject) {

        try {

            JSONArray equipArray = null;

            int recordSize = jsonObject.getInt("totalRecords");
            AppLogger.debug("EquipListFragment", "totalRecords = " + recordSize);

            if (recordSize > 0) {
                if (jsonObject.has("EQUIPMENTS")) {
                    AppLogger.debug("EquipListFragment",
                            "SUB_LIST contains EQUIPMENT");
                    equipArray = jsonObject.getJSONArray("EQUIPMENTS");

                }

                if (equipArray != null && equipArray.length() > 0) {
                    populateItemList(equipArray);
                }

            } else {
                Toast.makeText(getActivity(), (" No results "),
                        Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
