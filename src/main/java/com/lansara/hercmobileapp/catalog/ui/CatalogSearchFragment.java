/*
 * Implements a catalog search screen: typing shows equipment suggestions, and the keyboard's
 * search key runs a full-text search. Once the text reaches three characters, an edit either calls
 * the auto-suggest service or filters the cached suggestions locally, when the new text extends or
 * shortens the last query sent. Service responses that yield results go through loadSuggestedList,
 * which fetches a second list and drops names found in it before binding the rows to the ListView.
 * The suggestion lists, the adapter and the last query text are shared by all these paths. Tapping
 * a row hands its name and type to the parent container fragment to open the next screen.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.e.a.CategoryAdapter;
import com.lansara.hercmobileapp.equipment.model.CategoryItem;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.adobe.mobile.Analytics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the results list; the item-selection callbacks are left
 * empty.
 */
public class CatalogSearchFragment extends CatalogBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private HertzDINNextLTProRegularEditText searchInput = null;
    private ListView resultsList = null;
    private ImageView closeButton = null;
    /**
     * Rows from the most recent service response; cleared before each new request and replaced by
     * a new list in loadSuggestedList when names are filtered out.
     */
    private ArrayList<CategoryItem> suggestions = null;
    /**
     * Subset of suggestions whose names contain the typed text, rebuilt on each local filter pass.
     */
    private ArrayList<CategoryItem> filteredSuggestions = null;
    private CategoryAdapter searchAdapter;

    private boolean requestInProgress;
    /**
     * Last query sent to a service, which the text watcher compares against to choose between a
     * local filter and a new request; null after clearing or when the text drops below three
     * characters.
     */
    private String searchText = null;
    DialogHelper errorDialog = null;

    /**
     * Country sent with both search requests: the logged-in user's country, otherwise the brand
     * code.
     */
    private String countryCode = null;
    UserSession userSession = null;

    /**
     * Holds the latest callback of either search request; fullTextSearch and requestAutoSuggest
     * each replace it.
     */
    StringCallback searchCallback;
    StringCallback suggestionCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suggestions = new ArrayList<>();
        filteredSuggestions = new ArrayList<>();
        errorDialog = new DialogHelper();
        userSession = UserSession.getInstance(getActivity());
        countryCode = userSession.isLoggedIn() ? userSession.getCountry() : AppUrls.BRAND_CODE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_catalog_search, container, false);
        // Asks for the soft keyboard to show when this window gains focus, so the user can type at
        // once.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        searchInput = rootView.findViewById(R.id.productSearch);
        searchInput.clearComposingText();
        closeButton = rootView.findViewById(R.id.close_btn);
        resultsList = rootView.findViewById(R.id.search_list);
        resultsList.setVisibility(View.VISIBLE);

        // restore the adapter when suggestions are already loaded
        if (suggestions != null && suggestions.size() > 0) {
            AppLogger.debug("CatalogSearchFragment", "oncreagteView, launching autolist, " + suggestions.size());
            // onCreateView can run again without onCreate when the fragment returns from the back
            // stack, so suggestions may still hold earlier results here.
            searchAdapter = new CategoryAdapter(getActivity(), suggestions);
            resultsList.setAdapter(searchAdapter);
            resultsList.setOnItemClickListener(this);
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a full-text search; storing the text
                // in searchText lets later edits that extend or shorten it be filtered locally
                // against those results.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = textView.getText().toString();
                    fullTextSearch(searchText);
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int aft) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    closeButton.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }


                // Two or fewer characters drop the cached rows, hide the list and reset
                // searchText, so the next three-character input always sends a new request.
                if (charSequence.length() == 0 || charSequence.length() <= 2) {
                    suggestions.clear();
                    if (resultsList != null) {
                        resultsList.setVisibility(View.GONE);
                        searchText = null;
                    }
                }

                // at three characters, reuse the previous results only when the input is unchanged
                if (charSequence.length() == 3) {
                    AppLogger.debug("CatalogSearchFragment", " mSearchInput ==>" + searchText + " " + "&&& encodeStr=");

                    // Example: typing "dri" sends a request and sets searchText to "dri"; going
                    // from "dril" back to "dri" matches it and filters locally, while deleting to
                    // "dr" resets searchText, so retyping "dri" requests again.
                    if (searchText != null && searchText.equals(charSequence.toString())) {
                        filterSuggestions(charSequence.toString());
                    } else {
                        if (searchText != null) {
                            AppLogger.debug("CatalogSearchFragment", " start  makeWebServiceCall**   =" + !searchText.toLowerCase().startsWith(charSequence.toString()));
                        }
                        requestAutoSuggest(charSequence.toString());
                    }

                } else if (charSequence.length() > 3) {
                    String encodeStr = charSequence.toString();
                    // Either text being a prefix of the other means the cached rows came from a
                    // related query. Example: with searchText "drill", the inputs "drills" and
                    // "dril" filter locally, while "pump" sends a new request. This prefix test is
                    // case-sensitive, although the filter itself ignores case.
                    if (searchText != null && (encodeStr.startsWith(searchText) || searchText.startsWith(encodeStr))) {
                        filterSuggestions(charSequence.toString());
                    } else {
                        requestAutoSuggest(charSequence.toString());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLogger.warn("Catalog>>>>>>>>>>>>>", "OnItemClick");
        hideKeyboardFrom(view);
        CategoryItem categoryItem = (CategoryItem) parent.getItemAtPosition(position);
        String categoryName = categoryItem.getName();
        String categoryType = categoryItem.getType();
        // The placeholder row is checked before the type dispatch, so tapping it never navigates.
        if (categoryName.equals("No results found"))
            return;
        CatalogContainerFragment catalogContainerFragment;
        // Equipment-name rows open the details screen and any other type opens the search list
        // screen, both through the parent fragment, which must be a CatalogContainerFragment or
        // the cast throws.
        if (categoryType.equals("EQUIPMENT_NAME")) {
            catalogContainerFragment = (CatalogContainerFragment) getParentFragment();
            catalogContainerFragment.launchCatalogSubScreens("catalogsearch", "catalogdetails", categoryItem.getName(), categoryItem.getType(), null);
        } else {
            catalogContainerFragment = (CatalogContainerFragment) getParentFragment();
            catalogContainerFragment.launchCatalogSubScreens("catalogsearch", "catalogsearchlistnew", categoryItem.getName(), categoryItem.getType(), null);
        }

        // The tapped name is sent to Adobe Analytics after navigation has been requested.
        HashMap<String, Object> props = new HashMap<>();
        props.put("hercApp.searchCatalogAuto", categoryName);
        Analytics.trackAction("hercApp.searchCatalogAuto", props);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        // Nothing is hidden when no view in the activity has focus, since there is then no window
        // token to pass.
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), imm.HIDE_NOT_ALWAYS);
    }

    /**
     * Method to handle the full text search input. Result will be displayed in the equipment list.
     *
     * @param searchText text entered by the user
     */
    private void fullTextSearch(String searchText) {

        // The replies "701" and "700" show server-down and connection-retry dialogs; any other
        // reply is parsed as JSON, and a parse failure is only printed. The early return skips all
        // work once the fragment is detached, because getResources would then throw.
        searchCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                requestInProgress = false;
                if (getActivity() == null) {
                    return;
                }
                try {

                    if (result == "701" || result.equals("701")) {
                        errorDialog.show(getResources().getString(R.string.error_title),
                                getResources().getString(R.string.server_down), getActivity());
                    } else if (result == "700" || result.equals("700")) {
                        errorDialog.show(getResources().getString(R.string.error_title),
                                getResources().getString(R.string.connection_retry), getActivity());
                    } else {
                        JSONObject searchResponse = new JSONObject(result);
                        AppLogger.debug("CatalogSearchFragment", "makeSynonymCheck: search response final ==== " + searchResponse);

                        parseSynonymResponse(searchResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String encodeStr = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; spaces are encoded as "+".
            encodeStr = URLEncoder.encode(searchText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // hide the soft keyboard once the request has started
        HertzServiceLoader hertzServiceLoader = new HertzServiceLoader(null, "https://aemweb.example/SiteSearch/rest/solrfulltext/searchFilters?DeviceType=android&searchString=" + encodeStr + "&CountryCode=" + countryCode, searchCallback, getActivity());
        boolean result = hertzServiceLoader.isTaskRunning();
        if (result) {
            hideSoftKeyboard();
        }
    }

    //to parse synonym response.
    private void parseSynonymResponse(final JSONObject searchResponse) {

        // Cleared first so rows from an earlier query are not mixed in.
        if (suggestions != null && suggestions.size() > 0)
            suggestions.clear();
        try {
            int noOfDocs = 0;
            JSONObject responseObject;
            JSONObject groupedObject;
            JSONArray groupArray = null;
            JSONObject groupObject;
            // Expects the shape grouped, then EQUIPMENT_NAME_STRING, then groups; each group
            // becomes one row of type EQUIPMENT_NAME.
            responseObject = searchResponse.getJSONObject("grouped");
            groupedObject = responseObject.getJSONObject("EQUIPMENT_NAME_STRING");

            groupArray = groupedObject.getJSONArray("groups");


            if (groupArray != null) {
                noOfDocs = groupArray.length();
                AppLogger.debug("CatalogSearchFragment", "groupds array = " + groupArray.length());
            }

            // Nothing is bound to the list on this branch; rows appear only after
            // loadSuggestedList's own request returns.
            if (noOfDocs > 0) {

                // a group without a value keeps the previous name
                String equipmentName = "";
                // Example: groups [{"groupValue":"Scissor Lift"}, {}] give two rows both named
                // Scissor Lift, and a first group without a value gives an empty name.
                for (int i = 0; i < noOfDocs; i++) {
                    groupObject = (JSONObject) (groupArray.get(i));
                    CategoryItem mItem = new CategoryItem();
                    if (groupObject.has("groupValue"))
                        equipmentName = groupObject.getString("groupValue");

                    mItem.setName(equipmentName);
                    mItem.setType("EQUIPMENT_NAME");

                    suggestions.add(mItem);
                }
                /** load suggested list **/
                loadSuggestedList();
            } else {
                suggestions.clear();
            }

        } catch (JSONException ex) {
        }

        // The list is empty here when the search found nothing or the JSON was missing "grouped",
        // "EQUIPMENT_NAME_STRING" or "groups". In that case the placeholder row is shown directly,
        // because loadSuggestedList is never reached.
        if (suggestions != null && suggestions.size() > 0) {

            AppLogger.debug("CatalogSearchFragment", "parseSynonymResponse " + suggestions.size());

        } else {
            CategoryItem mItem = new CategoryItem("No results found", null);
            suggestions.add(mItem);

            // The placeholder is bound through a new adapter and the list is made visible,
            // replacing whatever an earlier query displayed.
            searchAdapter = new CategoryAdapter(getActivity(), suggestions);
            resultsList.setVisibility(View.VISIBLE);
            resultsList.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();
            resultsList.setOnItemClickListener(this);
        }

    }

    /**
     * Resets both lists and searchText, empties the input and hides the list. The text is set only
     * when it is not already empty; setting it to "" fires the text watcher at length zero, which
     * hides the close button and repeats the reset.
     */
    private void clearSearch() {

        // clear all the related data
        suggestions.clear();
        filteredSuggestions.clear();
        searchText = null;

        // update the UI
        if (searchInput.getText().toString().length() > 0)
            searchInput.setText("");
        resultsList.setVisibility(View.GONE);
    }

    /**
     * Filters the cached suggestions on the device with a case-insensitive substring test on each
     * name, not a prefix test. Example: with Scissor Lift, Boom Lift and Drill cached, the input
     * "LIFT" keeps the first two.
     */
    private void filterSuggestions(String encodeStr) {
        String startWithMsg = "";
        if (filteredSuggestions != null && filteredSuggestions.size() > 0)
            filteredSuggestions.clear();
        AppLogger.debug("CatalogSearchFragment", "tempsuggestion size 1 " + suggestions.size());


        for (CategoryItem cItem : suggestions) {
            startWithMsg = cItem.getName().toLowerCase();

            encodeStr = encodeStr.toLowerCase();

            AppLogger.debug("CatalogSearchFragment", "tempsuggestion size  2" + startWithMsg + "   & input = " + encodeStr);

            if (startWithMsg.contains(encodeStr)) {
                AppLogger.debug("CatalogSearchFragment", "tempsuggestion added, startwith same ");
                filteredSuggestions.add(cItem);
            }
        }

        AppLogger.debug("CatalogSearchFragment", "tempsuggestion size 3 " + filteredSuggestions.size());

        if (filteredSuggestions != null && filteredSuggestions.size() > 0) {
            AppLogger.debug("CatalogSearchFragment", "filterAutoSearchResults," + "size=" + filteredSuggestions.size());
            // An adapter is created only when none exists yet; otherwise the existing adapter,
            // which may have been built over another list, gets the filtered rows through
            // updateItems.
            if (searchAdapter == null) {
                AppLogger.debug("CatalogSearchFragment", "adapter is null ");
                searchAdapter = new CategoryAdapter(getActivity(), filteredSuggestions);
                resultsList.setAdapter(searchAdapter);
                resultsList.setOnItemClickListener(this);
            }
            resultsList.setVisibility(View.VISIBLE);
            if (filteredSuggestions.size() > 0) {
                searchAdapter.updateItems(filteredSuggestions);
                searchAdapter.notifyDataSetChanged();
            }
        } else {
            // With no match, the list is hidden with INVISIBLE, which keeps its layout space,
            // while the cached suggestions stay intact for later edits.
            resultsList.setVisibility(View.INVISIBLE);
            AppLogger.debug("CatalogSearchFragment", "Debug point 1 " + filteredSuggestions.size());
        }
    }


    /**
     * Hides the keyboard using the window token of the given view and always returns true.
     */
    public boolean hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return true;
    }

    public void requestAutoSuggest(String searchString) {
        // Set first so the text watcher treats this query as the base for later local filtering;
        // strings under three characters reset the search instead, which sets searchText back to
        // null.
        searchText = searchString;
        JSONObject parsedObject = new JSONObject();

        if (searchString.length() == 0 || searchString.length() <= 2) {
            clearSearch();
        }

        if (searchString.length() >= 3) {
            suggestions.clear();
            // The list stays hidden from here until loadSuggestedList binds new rows; a reply with
            // no results, or one of the error codes, leaves it hidden with no placeholder row.
            resultsList.setVisibility(View.INVISIBLE);
            searchCallback = new StringCallback() {

                @Override
                public void onResult(String result) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        if (result == "701" || result.equals("701")) {
                            errorDialog.show(getResources().getString(R.string.error_title),
                                    getResources().getString(R.string.server_down), getActivity());
                        } else if (result == "700" || result.equals("700")) {
                            errorDialog.show(getResources().getString(R.string.error_title),
                                    getResources().getString(R.string.connection_retry), getActivity());
                        } else {
                            JSONObject parsedObject = new JSONObject(result);
                            // Auto-suggest results are nested in a "response" object, unlike the
                            // grouped shape of the full-text reply.
                            JSONObject responseObject = parsedObject.getJSONObject("response");
                            parseAutoSearchResponse(responseObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            };

            String encodeStr = null;
            try {
                encodeStr = URLEncoder.encode(searchString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // hide the soft keyboard once the request has started
            HertzServiceLoader hertzServiceLoader = new HertzServiceLoader(null, "https://aemweb.example/SiteSearch/rest/solrauto/searchString?DeviceType=android&searchString=" + encodeStr + "&CountryCode=" + countryCode, searchCallback, getActivity());
            boolean result = hertzServiceLoader.isTaskRunning();
            if (result) {
                hideSoftKeyboard();
            }
        }
    }

    public void parseAutoSearchResponse(final JSONObject searchResponse) {

        if (suggestions != null && suggestions.size() > 0)
            suggestions.clear();
        try {
            String numFound;
            int noOfDocs = 0;
            JSONArray docsArray = null;
            JSONObject docObject;
            // Unless numFound is "0", each entry of docs becomes a row named by its AUTOCOMPLETE
            // text with CATTYPE as its type. A missing key in any doc throws into the catch below,
            // so loadSuggestedList is not reached.
            numFound = searchResponse.getString("numFound");
            if (numFound != null && !numFound.equals("0")) {
                docsArray = searchResponse.getJSONArray("docs");
                if (docsArray != null) {
                    noOfDocs = docsArray.length();
                }

                for (int i = 0; i < noOfDocs; i++) {
                    docObject = docsArray.getJSONObject(i);
                    String autoCompleteValue = docObject.getString("AUTOCOMPLETE");
                    String categoryType = docObject.getString("CATTYPE");

                    CategoryItem mItem = new CategoryItem(autoCompleteValue, categoryType);
                    suggestions.add(mItem);
                    resultsList.setOnItemClickListener(this);

                }

                /** load suggested list **/
                loadSuggestedList();
            } else {
                suggestions.clear();

            }

        } catch (JSONException ex) {
            AppLogger.debug("CatalogSearchFragment", "parseAutoSearchResponseAndUpdateAdapter exc" + ex);
        }
    }

    //load suggested list
    public void loadSuggestedList() {
        // Fetches a suggested list and removes each current suggestion whose name exactly matches
        // one of its comma-separated Major, Sub or Equip entries, then binds what is left.
        suggestionCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (result == "701" || result.equals("701")) {
                        errorDialog.show(getResources().getString(R.string.error_title),
                                getResources().getString(R.string.server_down), getActivity());
                    } else if (result == "700" || result.equals("700")) {
                        errorDialog.show(getResources().getString(R.string.error_title),
                                getResources().getString(R.string.connection_retry), getActivity());
                    } else {
                        JSONObject suggestionListResponse = new JSONObject(result);
                        List<String> Major = new ArrayList<>();
                        List<String> Sub = new ArrayList<>();
                        List<String> Equip = new ArrayList<>();
                        String partsWithComma = "";
                        if (suggestionListResponse.has("Major")) {
                            partsWithComma = suggestionListResponse.getString("Major");
                            // comma-separated names
                            String[] twoParts = partsWithComma.split(",");
                            for (String eachPart : twoParts) {
                                Major.add(eachPart);
                            }
                        }
                        if (suggestionListResponse.has("Sub")) {
                            partsWithComma = suggestionListResponse.getString("Sub");
                            // split does not trim, so "A, B" yields " B" with a leading space,
                            // which matches only a name that starts with that space.
                            String[] twoParts = partsWithComma.split(",");
                            for (String eachPart : twoParts) {
                                Sub.add(eachPart);
                            }
                        }
                        if (suggestionListResponse.has("Equip")) {
                            partsWithComma = suggestionListResponse.getString("Equip");
                            String[] twoParts = partsWithComma.split(",");
                            for (String eachPart : twoParts) {
                                Equip.add(eachPart);
                            }
                        }

                        List<CategoryItem> remainingequip = new ArrayList<CategoryItem>();
                        for (CategoryItem eachEquip : suggestions) {
                            String currName = eachEquip.getName();
                            // Example: suggestions Aerial, Boom Lift and Drill, with Major
                            // "Aerial,Compaction" and Sub "Boom Lift", leave only Drill.
                            if (!(Major.contains(currName) || Sub.contains(currName) || Equip.contains(currName))) {
                                remainingequip.add(eachEquip);
                            }
                        }
                        // keep the filtered list only when something remains
                        if (!remainingequip.isEmpty()) {
                            // If Equip also held "Drill", nothing would remain and all three rows
                            // would stay. When the list is replaced, suggestions points to a new
                            // list, and an adapter built earlier keeps the old one.
                            suggestions = (ArrayList<CategoryItem>) remainingequip;
                        }
                        // A new adapter is bound each time, so rows from earlier queries are
                        // replaced.
                        searchAdapter = new CategoryAdapter(getActivity(), suggestions);
                        resultsList.setVisibility(View.VISIBLE);
                        resultsList.setAdapter(searchAdapter);
                        resultsList.setOnItemClickListener(CatalogSearchFragment.this);
                        searchAdapter.updateItems(suggestions);
                        searchAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The country parameter here takes the app's language code, not countryCode.
        HertzServiceLoader hertzServiceLoader = new HertzServiceLoader(null,
                "https://aemweb.example/c/aem/servlets/myaccservices/app.getSuggestedList.json?country=" + AppUrls.LANGUAGE_CODE, suggestionCallback, getActivity());
        boolean result = hertzServiceLoader.isTaskRunning();
        if (result) {
            hideSoftKeyboard();
        }
    }
}
