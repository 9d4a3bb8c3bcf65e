/*
 * Shows the entries under one catalog category or subcategory as a sorted list with thumbnails,
 * fetching them from a catalog JSON service the first time the view is built. requestCatalog
 * builds the query URL and hands a callback to the service loader; the callback shows a retry
 * dialog for the codes "700" and "701", or passes the parsed JSON to handleResponse.
 * handleResponse turns the EQUIPMENTS and SUB_CATEGORIES arrays into CatalogItem entries in the
 * shared items list. refreshList then sorts them, rebuilds the adapter and image loader, and
 * requests uncached thumbnails, whose bitmaps are written back onto matching items as they arrive.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.app.Activity;
import android.app.Dialog;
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
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.e.a.ListItemAdapter;
import com.lansara.hercmobileapp.equipment.model.CatalogItem;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryListFragment2 extends CatalogBaseFragment implements
		AdapterView.OnItemClickListener {
	private ListItemAdapter adapter;
	public PhotoImageLoader imageLoader;
	private View.OnClickListener retryListener;
	Dialog errorDialog;
	/**
	 * These defaults are kept only when the fragment has no arguments bundle; with a bundle, both
	 * fields are replaced by its values.
	 */
	private String selectedItemName = "Aerial";
	private String selectedItemType = "category";
	private StringCallback responseListener = null;
	ListView listView = null;
	/**
	 * Items accumulate here across responses and outlive the view, so onCreateView can rebuild the
	 * list without a new request.
	 */
	private ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
	private PhotoImageLoader.ImageLoadCallback imageCallback = null;
	/**
	 * Shared by the image loader, which fills it, and by the load callback and loadImages, which
	 * read from it by URL.
	 */
	private BitmapCache imageCache = new BitmapCache();
	UserSession account = null;
	private String country = null ;
	
	public SubCategoryListFragment2() {
	}

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<CatalogItem> items = new ArrayList<CatalogItem>();
		WeakReference<Activity> mediaActivity = new WeakReference<Activity>(
				getActivity());

		// Get country code to pass to URL
		this.account = UserSession.getInstance(getActivity());
		// A logged-in user's country goes into the request URL; otherwise the brand code is sent.
		if (this.account.isLoggedIn()) {
			this.country = this.account.getCountry();
		} else {
			this.country = AppUrls.BRAND_CODE;
		}

		Bundle b = getArguments();
		if (b != null) {
			selectedItemName = b.getString("SELECTEDITEM_NAME");
			selectedItemType = b.getString("SELECTEDITEM_TYPE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sub_category_list,
				container, false);

		listView = (ListView) view.findViewById(R.id.subcategory_list);

		// Items already exist when the view is recreated for this same instance, so the list is
		// rebuilt from them; only an empty list triggers a network request.
		if (items != null && items.size() > 0) {
			AppLogger.debug(
					"SubCategoryListFragment",
					"oncreagteView, launching populateitemlist, "
							+ items.size());	
			listView.setVisibility(View.VISIBLE);
			// The host activity must be a HercBaseActivity, because its thumbnailSize is used for
			// both the width and the height of thumbnails.
			adapter = new ListItemAdapter(getActivity(),items,((HercBaseActivity)getActivity()).thumbnailSize,((HercBaseActivity)getActivity()).thumbnailSize);
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(this);
		} else {
			requestCatalog(selectedItemName, selectedItemType);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the reference lets the response callback see that the view is gone and drop a
		// late result.
		listView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppLogger.debug("SubCategoryListFragment", " onItemClick() in serarch frag  ==");
		if (items != null && items.size() > 0) {
			CatalogItem selectedItem = items.get(position);
			AppLogger.debug("SubCategoryListFragment", " launch details for item = "
					+ selectedItem.getName());
			// Pending thumbnail loads are cancelled before leaving this screen.
			imageLoader.cancelAll();
			// Subcategory entries open another list level; equipment entries, typed "EQUIPMENTS"
			// by loadEquipments, open the details screen.
			if (selectedItem.getType().equals("subcategory")) {
				((CatalogContainerFragment) getParentFragment()).launchCatalogSubScreens("subcategoryslist", "eqipmentcategoryslist", selectedItem.getName(), selectedItem.getType(),selectedItemName);
			} else {
				((CatalogContainerFragment) getParentFragment()).launchCatalogSubScreens("subcategoryslist", "catalogdetails", selectedItem.getName(), selectedItem.getType(),selectedItemName);
			}
		}
	}

	@Override
	public void onResume() {
		ArrayList<String> requestImageList = new ArrayList<String>();

		// Only items whose bitmap has not arrived yet are requested again, for example after the
		// fragment was paused during loading.
		for (CatalogItem v : items) {

			if (v.getBitmap() == null) {
				requestImageList.add(v.getImageUrl());
			}
		}

		if (requestImageList.size() > 0) {
			imageLoader.loadAll(requestImageList, true);
		}

		super.onResume();
	}

	public void handleResponse(JSONObject response) {
		JSONArray data = null;
		JSONArray subdata = null;
		int totalRecords;
		boolean hasSubcategories = false;
		boolean hasEquipments = false;

		try {
			// A missing totalRecords key throws here, so the whole response is dropped and only
			// the stack trace is printed.
			totalRecords = response.getInt("totalRecords");
			AppLogger.debug("SubCategoryListFragment", "totalRecords = "
					+ totalRecords);
			if (totalRecords > 0) {
				if (response.has("EQUIPMENTS")) {
					AppLogger.debug("SubCategoryListFragment",
							"SUB_LIST contains EQUIPMENT");
					subdata = response.getJSONArray("EQUIPMENTS");
					if (subdata.length() > 0) {
						hasEquipments = true;
					}
				}

				if (response.has("SUB_CATEGORIES")) {
					AppLogger.debug("SubCategoryListFragment",
							"SUB_LIST contains SUBCATEGORIES");
					data = response.getJSONArray("SUB_CATEGORIES");
					if (data.length() > 0) {
						hasSubcategories = true;
					}
				}
				// Equipments are added before subcategories; each loader gets a flag saying
				// whether the other array is also present, so that the list is refreshed once,
				// after the last array.
				if (subdata != null && subdata.length() > 0) {
					loadEquipments(subdata, hasSubcategories);
				}
				if (data != null && data.length() > 0) {
					loadSubCategories(data, hasEquipments);
				}

			} else {

				// A zero count shows a short toast and leaves the list unchanged.
				Toast.makeText(getActivity(), " No results ", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadEquipments(JSONArray subdata, boolean hasSubcategories) {
		AppLogger.debug("SubCategoryListFragment",
				" populateItemListScreen NOW  ");
		String equipmentName = "";
		String equipmentImage = null;
		String equipmentDescription = "";
		String equipmentSubdesc = "";
		if (subdata != null) {
			int len = subdata.length();
			// The field values are declared outside the loop, so an object that lacks a key reuses
			// the value read from the previous object.
			for (int i = 0; i < len; i++) {
				try {
					CatalogItem item = new CatalogItem();
					JSONObject dataJsonObj = subdata.getJSONObject(i);
					if (dataJsonObj.has("EQUIPMENT_NAME"))
						equipmentName = dataJsonObj.getString("EQUIPMENT_NAME");
					if (dataJsonObj.has("EQUIPMENT_DESCRIPTION"))
						equipmentDescription = dataJsonObj
								.getString("EQUIPMENT_DESCRIPTION");
					if (dataJsonObj.has("EQUIPMENT_SUB_DESCRIPTION"))
						equipmentSubdesc = dataJsonObj
								.getString("EQUIPMENT_SUB_DESCRIPTION");
					if (dataJsonObj.has("EQUIPMENT_IMAGE"))
						equipmentImage = dataJsonObj.getString("EQUIPMENT_IMAGE");
					AppLogger.debug("SubCategoryListFragment",
							"item name from rest = " + equipmentName + "-->"
									+ equipmentImage);
					item.setName(equipmentName);
					item.setType("EQUIPMENTS");
					item.setDescription(equipmentDescription);
					item.setSubDescription(equipmentSubdesc);
					item.setImageUrl("https://aemweb.catalog.example" + equipmentImage);
					items.add(item);
				} catch (JSONException e) {
					AppLogger.error("SubCategoryListFragment", e.toString());
					// A malformed entry stops the loop, so the entries after it are not added; the
					// entries before it stay in the list.
					break;
				}
			}
		}
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);

		// When subcategories follow, loadSubCategories performs the single refresh instead.
		if (!hasSubcategories) // Both equipments & subcategory array are
								// available in the DATA json so need to
								// refresh list once
			refreshList();

	}

	private void loadSubCategories(JSONArray data, boolean hasEqps) {

		String itemName = null;
		String itemImage = null;
		int len = 0;
		if (data != null) {
			len = data.length();
			for (int i = 0; i < len; i++) {
				try {
					CatalogItem item = new CatalogItem();
					JSONObject dataJsonObj = data.getJSONObject(i);
					if (dataJsonObj.has("SUBCATEGORY_NAME"))
						itemName = dataJsonObj.getString("SUBCATEGORY_NAME");
					if (dataJsonObj.has("SUBCATEGORY_IMAGE"))
						itemImage = dataJsonObj.getString("SUBCATEGORY_IMAGE");
					AppLogger.debug("SubCategoryListFragment",
							"item name from rest = subcategory  , value = "
									+ itemName);
					item.setType("subcategory");
					item.setName(itemName);
					item.setImageUrl("https://aemweb.catalog.example" + itemImage);
					items.add(item);
				} catch (JSONException e) {
					AppLogger.error("SubCategoryListFragment", e.toString());
					break;
				}
			}
		}
		// With equipments present, the refresh happens only if items holds more than this batch;
		// for example, 3 equipments plus 2 subcategories give 5 > 2, so the list refreshes once.
		if (!hasEqps || (items.size() > len & hasEqps)) {
			refreshList();
		}

		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
	}

	private void requestCatalog(final String catelogName, final String catelogType) {
		String encodedURL = null;
		retryListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (errorDialog != null) {
					errorDialog.dismiss();
				}
				if (getActivity() != null) {
					((HeaderCallbacks) getActivity()).onHeaderItemSelected(
							1001, "catalog");
				}
			}
		};
		responseListener = new StringCallback() {

			@Override
			public void onResult(String result) {
				try {
					// "700" and "701" arrive in place of JSON and show the same dialog with
					// different messages; the retry button dismisses it and sends header item 1001
					// with "catalog" to the activity.
					if (result.equals("700")) {
						if (getActivity() == null) {
							return;
						}
						errorDialog = new DialogHelper().showErrorDialog(
								getResources().getString(R.string.serverissue_title),
								getResources().getString(
										R.string.connection_retry),
								getActivity(), retryListener);
					}

					else if (result.equals("701")) {

						// "701" also checks that the fragment is attached before building the
						// dialog.
						if (getActivity() != null) {
							errorDialog = new DialogHelper().showErrorDialog(
									getResources().getString(R.string.serverissue_title),
									getResources().getString(
											R.string.accountdashboard_errormessage)
											,getActivity(),
									retryListener);
						} else {
							return;
						}
					}

					else {
						// The view was destroyed before the response arrived, so there is no list
						// to fill.
						if (listView == null) {
							return;
						}
						JSONObject responseJsonObj = new JSONObject(result);

						handleResponse(responseJsonObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		try {
			// The name and CatName are encoded; catelogType and country are appended as they are.
			encodedURL = URLEncoder.encode(catelogName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		AppLogger.debug("SubCategoryListFragment", "encoded url = " + encodedURL);
		String jsonurl;
		// The service returns totalRecords together with the EQUIPMENTS and SUB_CATEGORIES arrays
		// that handleResponse reads.
		jsonurl = "https://aemweb.catalog.example"
				+ "/c/aem/servlets/services/catalog.getCatalogDetails.json?"
				+ "DeviceType=android&Name=" + encodedURL + "&Type=" + catelogType;

		if (country != null)
			jsonurl = jsonurl + "&Country=" + country;
		else
			jsonurl = jsonurl + "&Country=" + AppUrls.BRAND_CODE;

		// Subcategory requests also carry the name of the selected category, encoded the same way
		// as Name.
		if (catelogType.equals("subcategory")) {
			try {
				jsonurl = jsonurl + "&CatName=" + URLEncoder.encode(this.selectedItemName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The loader receives the URL and responseListener; no reference to it is kept here, and
		// the result string comes back through the callback.
		new HertzServiceLoader(null, jsonurl, responseListener, getActivity());
	}

	public void createAdapter5() {
		AppLogger.debug("SubCategoryListFragment", "Enter createAdapter() ");
		imageCallback = new PhotoImageLoader.ImageLoadCallback() {

			@Override
			public void onImageLoaded(String url) {
				// Every item with this URL gets the cached bitmap, so entries that share an image
				// are all updated by one load.
				Iterator<CatalogItem> iterator = items.iterator();
				while (iterator.hasNext()) {
					CatalogItem item = iterator.next();
					if (item.getImageUrl().equals(url)) {
						item.setBitmap((Bitmap) imageCache.getCachedImage(url));
					}

				}
				AppLogger.debug("SubCategoryListFragment","onResume List Fragment");
				adapter.notifyDataSetChanged();

			}
		};

		// A new loader and adapter are built on each refresh; both share items and imageCache with
		// the callback above.
		imageLoader = new PhotoImageLoader(
				imageCache,
				imageCallback,
				((HercBaseActivity) getActivity()).thumbnailSize,
				((HercBaseActivity) getActivity()).thumbnailSize);
		adapter = new ListItemAdapter(getActivity(), items,((HercBaseActivity) getActivity()).thumbnailSize, ((HercBaseActivity) getActivity()).thumbnailSize);
		listView.setAdapter(adapter);

	}

	private void loadImages() {
		AppLogger.debug("SubCategoryListFragment", "Enter getImageLoader() ");
		ArrayList<String> requestImageList = new ArrayList<String>();

		for (CatalogItem item : items) {
			// URLs whose image is already cached are skipped; for example, with 4 items of which 1
			// is cached, 3 URLs are requested.
			if (imageCache.getCachedImage(item.getImageUrl()) != null) {
				AppLogger.debug("SubCategoryListFragment",
						"image already available in cache for =="
								+ item.getImageUrl());
			} else {
				requestImageList.add(item.getImageUrl());
			}
		}

		AppLogger.debug(
				"SubCategoryListFragment",
				"requestImageList size =  "
						+ requestImageList.size());

		if (requestImageList.size() > 0) {
			imageLoader.loadAll(requestImageList, true);
		}

	}

	private void refreshList() {
		if (!items.isEmpty()) {
			// String.compareTo is case-sensitive and compares UTF-16 values, so "Boom" sorts
			// before "angle"; equipments and subcategories are mixed into one order.
			Collections.sort(items, new Comparator<CatalogItem>() {
				@Override
				public int compare(CatalogItem item1, CatalogItem item2) {
					return item1.getName().compareTo(item2.getName());
				}
			});
		}
		// The adapter must exist before loadImages runs, because the image callback notifies it.
		createAdapter5();
		loadImages();
	}
}
