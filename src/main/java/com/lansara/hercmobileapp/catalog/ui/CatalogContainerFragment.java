/*
 * Hosts the catalog flow as a stack of child screens keyed by strings such as "catalog",
 * "catalogdetails" or "cartmainscreen". navigateToCatalogScreens and launchCatalogSubScreens build
 * a screen, fill its arguments, set the activity header and push it with showFragment under its
 * key. headerIconListener goes back: it picks the header to restore and pops by that same key.
 * Category names, the selected equipment and each screen's previous page are written on the way
 * forward and read on the way back. Every path casts the host activity to HeaderCallbacks, so that
 * activity must implement it.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.Login.ui.GuestCheckoutFragment;
import com.lansara.hercmobileapp.account2.AccountOnLaunchFragment;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.settings.ui.TermsFragment;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;

import java.util.Calendar;

public class CatalogContainerFragment extends CatalogBaseFragment {

    /**
     * Page the location search was opened from. Leaving that search with no explicit target falls
     * back to it, and its value decides which header is restored.
     */
    private String locationSearchPreviousPage;
    /**
     * postalCode, address and the two calendars are search context set only by setSearchParams and
     * handed to the "Suggested Items" screen.
     */
    String postalCode;
    String address;
    Calendar startCalendar;
    Calendar endCalendar;

    public CatalogContainerFragment() {

    }

    /**
     * Header text last shown; onResume reapplies it each time the fragment resumes.
     */
    private String headerTitle = null;
    /**
     * Key of the screen last opened or returned to, sent again to AppSession.setEmailAddress in
     * onResume.
     */
    private String recentState = null;
    /**
     * Page the account switch screen was opened from; its back step falls back to it and checks it
     * for "catalogdetails".
     */
    private String previousPage;
    /**
     * Header for list screens reached from a category tile or a search; restored when going back
     * to "subcategoryslist" or "catalogsearchlistnew".
     */
    private String searchCategoryName = null;
    /**
     * Category name restored as header when going back to an equipment category list.
     */
    private String equipmentCategoryName = null;
    /**
     * Name of the item whose detail screen was last opened; restored as header when a back step
     * lands on "catalogdetails".
     */
    private String selectedEquipment = null;
    /**
     * Page the detail screen was opened from, used when leaving it with no target given.
     */
    private String itemDetailPreviousPage = null;
    /**
     * Fallback target when leaving the cart or suggestions with no target given; replaced each
     * time the cart is opened, with the page it came from.
     */
    private String defaultPage = "catalogdetails";

    /**
     * Held until the "Suggested Items" screen is built; null until setSearchParams runs.
     */
    CartItem suggestions = null;
    BranchInfo locationDetails = null;

    /**
     * Date strings passed to the suggestions screen, set together with the calendars by
     * setSearchParams.
     */
    String startDate = "";
    String endDate = "";

    /**
     * Returns whatever setSearchParams last stored; read when building the "Suggested Items"
     * arguments.
     */
    public CartItem getSuggestions()
    {
        return suggestions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_catalog_base, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The catalog home screen is pushed as soon as the fragment is created, before any view
        // exists. Screens restored after a re-creation are popped first.
        if (savedInstanceState != null)
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        navigateToCatalogScreens("catalog", null, null);
    }


    /**
     * Forwards both arguments unchanged to popAndShare from the base fragment.
     */
    public void launchScreen(String container, String arrivingFromScreen)
    {
        popAndShare(container, arrivingFromScreen);
    }

    /**
     * Opens screens reached from inside the catalog. catalogscreenName picks the screen, and
     * selectedItemName becomes the header and usually the SELECTEDITEM_NAME argument.
     * catalogPreviousPage is kept so the back step knows where the screen came from. A null
     * catalogscreenName throws NullPointerException from the string switch.
     */
    public void launchCatalogSubScreens(String catalogPreviousPage,String catalogscreenName, String selectedItemName, String selectedItemType, String parentCategory)
    {

        AppLogger.debug("CatalogContainer", "Enter launchCatalogSubScreens ()  *** " + selectedItemName);
        AppLogger.debug("CatalogContainer", "Enter launchCatalogSubScreens ()  *** catalogPage== " + catalogscreenName + "   &&prevpage="+ catalogPreviousPage );
        // Set before the switch, so recentState and headerTitle change even when the key matches
        // no case and nothing is pushed.
        recentState = catalogscreenName;
        AppSession.setEmailAddress(catalogscreenName);

        Fragment catalogBase = null;
        Bundle bundle = new Bundle();
        headerTitle = selectedItemName;

        switch(catalogscreenName)
        {


            case "eqipmentcategoryslist":
            // Here and in several other branches the previous page is passed to
            // AppSession.setAuthToken. The location search and account switch branches keep it in
            // their own fields instead.
            AppSession.setAuthToken(catalogPreviousPage);
            equipmentCategoryName = selectedItemName;

            ((HeaderCallbacks) getActivity()).navigateTo(selectedItemName);
            // Of these lists, only SubCategoryListFragment also receives PARENT_CATEGORY.
            catalogBase = new SubCategoryListFragment();
            bundle.putString("SELECTEDITEM_NAME", selectedItemName);
            bundle.putString("SELECTEDITEM_TYPE", selectedItemType);
            bundle.putString("PARENT_CATEGORY",parentCategory);
            catalogBase.setArguments(bundle);
            // The tag matches the key checked in headerIconListener, which pops by that same
            // string.
            showFragment(catalogBase, true, "eqipmentcategoryslist");
                break;
            case "searcheqipmentcategoryslist":
                AppSession.setAuthToken(catalogPreviousPage);
                equipmentCategoryName = selectedItemName;

                ((HeaderCallbacks) getActivity()).navigateTo(selectedItemName);
                catalogBase = new SearchListFragment2();
                bundle.putString("SELECTEDITEM_NAME", selectedItemName);
                bundle.putString("SELECTEDITEM_TYPE", selectedItemType);
                catalogBase.setArguments(bundle);
                showFragment(catalogBase, true, "searcheqipmentcategoryslist");
                break;
            case "cataloglocationsearch":
                catalogBase = new CatalogLocationFragment();
                bundle.putString("CATLOC_PREVIOUS", catalogPreviousPage);
                catalogBase.setArguments(bundle);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                // Kept so the back step from this search can fall back to it and choose the
                // header.
                locationSearchPreviousPage = catalogPreviousPage;
                showFragment(catalogBase, true, catalogscreenName);
                break;
            case "catalogdetails":
                AppSession.setAuthToken(catalogPreviousPage);
                ((HeaderCallbacks) getActivity()).navigateTo(selectedItemName);
                // openCatalogDetail records the item name and previous page that the back step
                // reads later.
                openCatalogDetail(selectedItemName, parentCategory, catalogPreviousPage);
                break;
            case "switchUserAccount":
                catalogBase = new com.lansara.hercmobileapp.catalog.ui.AccountSwitchFragment();
                bundle.putString("SWITCHACCOUNT_PREVIOUS", catalogPreviousPage);
                catalogBase.setArguments(bundle);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                // previousPage is read only by the account switch back step.
                previousPage = catalogPreviousPage;
                showFragment(catalogBase, true,catalogscreenName);
                break;
            case "catalogsearchlistnew":
                AppSession.setAuthToken(catalogPreviousPage);
                catalogBase = new SearchListFragment();
                searchCategoryName = selectedItemName;
                bundle.putString("SELECTEDITEM_NAME", selectedItemName);
                bundle.putString("SELECTEDITEM_TYPE", selectedItemType);
                catalogBase.setArguments(bundle);
                catalogBase.setArguments(bundle);
                ((HeaderCallbacks) getActivity()).navigateTo(selectedItemName);
                showFragment(catalogBase, true, "catalogsearchlistnew");
                break;
            // Arguments come from fields set by setSearchParams, so that call must come first;
            // otherwise the suggestion, location, postal code and address values are null.
            case "Suggested Items":
                AppSession.setAuthToken(catalogPreviousPage);
                SuggestionsFragment sgFragment = new SuggestionsFragment();
                bundle.putParcelable("suggestions", getSuggestions());
                bundle.putParcelable("location_details", locationDetails);
                bundle.putString("postal_code", postalCode);
                bundle.putString("Address", address);
                bundle.putString("startDate", startDate);
                bundle.putString("endDate", endDate);
                sgFragment.setArguments(bundle);
                ((HeaderCallbacks) getActivity()).navigateTo("Suggested Items");
                showFragment(sgFragment, true, "Suggested Items");
                // The calendars are not put in the bundle; they are handed over by a direct call
                // on the same instance, after it has been passed to showFragment.
                sgFragment.setTravelDates(startCalendar, endCalendar);
                break;


        }

    }

    /**
     * Opens top-level screens and screens reached from the cart. headerName sets headerTitle for
     * every key, but only "subcategoryslist" shows it; the others call navigateTo with null or a
     * fixed title. catalogPreviousPage is read only by the cart case. Example: the home grid's
     * "Aerial" tile calls ("subcategoryslist", "Aerial", null). searchCategoryName and the header
     * become "Aerial", and SubCategoryListFragment2 gets SELECTEDITEM_NAME "Aerial" and type
     * "category".
     */
    public void navigateToCatalogScreens(String selectedScreen, String headerName, String catalogPreviousPage)
    {
        AppLogger.debug("CatalogContainer","Enter navigateToCatalogScreens ()  *** " + selectedScreen);
        headerTitle = headerName;
        recentState = selectedScreen;
        AppSession.setEmailAddress(selectedScreen);
        Fragment catalogBase = null;
        Bundle bundle = new Bundle();
        switch(selectedScreen)
        {
            case "AccountOnLaunchfromCart":
                catalogBase = new AccountOnLaunchFragment();
                bundle.putString("ACCOUNT_ONLAUNCH_PREVIOUS", "cartmainscreen" );
                catalogBase.setArguments(bundle);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(catalogBase, true, selectedScreen);
                break;
            case "settingsterms":
                catalogBase = new TermsFragment();
                ((HeaderCallbacks) getActivity()).navigateTo("TERMS");

                showFragment(catalogBase, true, "settingsterms");

                break;
            case "catalog": ((HeaderCallbacks) getActivity()).navigateTo(null);

                catalogBase = new CatalogHomeFragment();
                // Clears AppSession.enableFeatureD each time the home screen is shown.
                AppSession.enableFeatureD = false;
                showFragment(catalogBase, true,selectedScreen);
                break;
            case "guestcheckoutfromcart":
                catalogBase = new GuestCheckoutFragment();

                bundle.putString("CART_GUESTCHECKOUT_PREVIOUS", "cartmainscreen");
                catalogBase.setArguments(bundle);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(catalogBase, true, selectedScreen);

                break;
            case "subcategoryslist":

                catalogBase = new SubCategoryListFragment2();
                // Remembered so a back step to this list from a detail, cart or suggestions screen
                // restores the same header.
                searchCategoryName = headerTitle;
                bundle.putString("SELECTEDITEM_NAME", headerTitle);
                bundle.putString("SELECTEDITEM_TYPE", "category");
                catalogBase.setArguments(bundle);
                ((HeaderCallbacks) getActivity()).navigateTo(headerTitle);
                showFragment(catalogBase, true, "subcategoryslist");

                break;
            case "cartmainscreen":
                // Saved so that leaving the cart with no explicit target returns to the page it
                // came from.
                defaultPage = catalogPreviousPage;

                openCart(catalogPreviousPage);
                break;
            case "catalogsearch":
                catalogBase = new CatalogSearchFragment();
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(catalogBase, true, "catalogsearch");
                break;
            // Last case, so no break is needed.
            case "cartreviewrequest":
                catalogBase = new CartReviewRequestFragment();
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(catalogBase, true, "cartreviewrequest");

        }
    }

    /**
     * Picks the phone or tablet cart screen from the isTabletRes boolean resource. Either one is
     * pushed under "cartmainscreen", the key headerIconListener expects for the cart, with
     * previousPage in CART_PREVIOUS.
     */
    private void openCart(String previousPage)
    {

        ((HeaderCallbacks) getActivity()).navigateTo(null);
        Fragment cartHome = null;
        Bundle bundle = new Bundle();
            if(!getResources().getBoolean(R.bool.isTabletRes))
            {
                cartHome = new CartHomeFragment();
            }
            else
            {
                cartHome = new com.lansara.hercmobileapp.catalog.ui.itemdetails.CartHomeFragment();
            }
            bundle.putString("CART_PREVIOUS", previousPage);
            cartHome.setArguments(bundle);
            showFragment(cartHome, true, "cartmainscreen");
    }


    /**
     * Handles a back or header tap. selectedScreen is the screen being left, and screenName is the
     * screen to return to, or null to use the page stored when the left screen was opened. It sets
     * the destination's header, pops by selectedScreen, stores screenName as recentState and
     * returns popFragmentForPage's result. Example: after the "Aerial" tile, a detail screen
     * opened from "subcategoryslist" gets ("catalogdetails", null). screenName becomes
     * "subcategoryslist" and the header "Aerial".
     */
    public boolean headerIconListener(String selectedScreen, String screenName)
    {
        AppLogger.debug("CatalogContainer","Enter headerIconListener ()  *** catalogPage== " + selectedScreen + "   &&prevpage="+ screenName );
        boolean isPrevious = false;
        String headerMsg = null;
        switch(selectedScreen)
        {


            case "catalogdetails":

                AppLogger.debug("CatalogContainer","CATALOG_DETAIL onback prev = " + screenName);
                if (null == screenName) // fall back to the page this screen was opened from
                    screenName = itemDetailPreviousPage;
                AppSession.setEmailAddress(screenName);

                AppLogger.debug("CatalogContainer","CATALOG_DETAIL onback prev = " + screenName);
                // screenName must be non-null by here: a switch on a null String throws
                // NullPointerException.
                switch(screenName)
                {
                    case "subcategoryslist":
                    case "catalogsearchlistnew": headerMsg = searchCategoryName;
                        break;
                    case "eqipmentcategoryslist":
                    case "searcheqipmentcategoryslist": headerMsg = equipmentCategoryName;
                        break;
                    // Any other destination leaves headerMsg null, so the header is cleared.
                    default:
                        break;
                }
                break;
            case "cataloglocationsearch":
                if(null == screenName) // fall back to the page this screen was opened from
                    screenName = locationSearchPreviousPage;
                AppSession.setEmailAddress(screenName);
                // The header choice reads the stored page, not the passed screenName, so an
                // explicit target still gets the header matching the stored page.
                if(locationSearchPreviousPage.equals("catalogdetails"))
                {
                    headerMsg = selectedEquipment;
                    headerTitle = headerMsg;
                    ((HeaderCallbacks) getActivity()).navigateTo(headerMsg);
                    // These branches return early but do the same header, pop and recentState
                    // steps as the common tail below.
                    isPrevious = popFragmentForPage(selectedScreen);
                    recentState = screenName;
                    return isPrevious;
                }
                else
                {
                    headerTitle = null;
                    ((HeaderCallbacks) getActivity()).navigateTo(null);
                    isPrevious = popFragmentForPage(selectedScreen);
                    recentState = screenName;
                    return isPrevious;
                }


            case "switchUserAccount":
                if(null == screenName) // fall back to the page this screen was opened from
                    screenName = previousPage;
                AppLogger.debug("CatalogContainer","SWITCH_USER_ACCOUNT onback prev = " + screenName);
                AppSession.setEmailAddress(screenName);
                if(previousPage.equals("catalogdetails"))
                {
                    headerMsg = selectedEquipment;
                    headerTitle = headerMsg;
                    ((HeaderCallbacks) getActivity()).navigateTo(headerMsg);
                    isPrevious = popFragmentForPage(selectedScreen);
                    recentState = screenName;
                    return isPrevious;
                }
                else
                {
                    headerTitle = null;
                    ((HeaderCallbacks) getActivity()).navigateTo(null);
                    isPrevious = popFragmentForPage(selectedScreen);
                    recentState = screenName;
                    return isPrevious;
                }

            case "eqipmentcategoryslist":
            case "searcheqipmentcategoryslist": AppSession.setEmailAddress(screenName);
                // Both equipment lists restore searchCategoryName as the header.
                headerMsg = searchCategoryName;
                headerTitle = headerMsg;
                ((HeaderCallbacks) getActivity()).navigateTo(headerMsg);
                isPrevious = popFragmentForPage(selectedScreen);
                recentState = screenName;
                return isPrevious;
            case "cartmainscreen":
                if(null == screenName) // fall back to the page the cart was opened from
                    screenName = defaultPage;
                AppSession.setEmailAddress(screenName);
                AppLogger.debug("CatalogContainer", "CART_ onback prev = " + screenName);
                // Destinations not listed here, such as "catalog", leave headerMsg null.
                switch(screenName)
                {
                    case "eqipmentcategoryslist": headerMsg = equipmentCategoryName;
                    break;
                    case "subcategoryslist": headerMsg =  searchCategoryName;
                    break;
                    case "catalogdetails":
                        headerMsg = selectedEquipment;
                        break;

                }

                break;
            case "Suggested Items":

                // Same fallback and header mapping as the cart case.
                if (null == screenName) // fall back to the page the cart was opened from
                    screenName = defaultPage;
                AppSession.setEmailAddress(screenName);
                switch(screenName) {
                    case "eqipmentcategoryslist":
                        headerMsg = equipmentCategoryName;
                        break;
                    case "subcategoryslist":
                        headerMsg = searchCategoryName;
                        break;
                    case "catalogdetails":
                        headerMsg = selectedEquipment;
                        break;
                }
                break;

            default:
                // Unknown keys get a null header; the pop still happens below.
                AppSession.setEmailAddress(screenName);
                break;

        }


        // Common tail for every case that breaks out of the switch: header first, then the pop,
        // then recentState.
        headerTitle = headerMsg;
        ((HeaderCallbacks) getActivity()).navigateTo(headerMsg);
        isPrevious = popFragmentForPage(selectedScreen);
        recentState = screenName;
        return isPrevious;

    }

    /**
     * Records the item and its previous page for the back step, then picks the phone or tablet
     * detail screen from isTabletRes. Both get SELECTED_EQUIPMENT and ITEMDETAIL_PREVIOUS.
     * PARENT_CATEGORY is added only when non-null, so the screen finds that key missing rather
     * than null.
     */
    private void openCatalogDetail(String itemName, String parentCategory, String itemPageStatus)
    {
        Fragment catalogBase = null;
        Bundle bundle = new Bundle();

        selectedEquipment = itemName;
        itemDetailPreviousPage = itemPageStatus;
        bundle.putString("SELECTED_EQUIPMENT", itemName);
        bundle.putString("ITEMDETAIL_PREVIOUS", itemPageStatus);
        if(null != parentCategory)
            bundle.putString("PARENT_CATEGORY", parentCategory);
        if(!getResources().getBoolean(R.bool.isTabletRes))
            catalogBase = new CatalogItemDetailsFragment();
        else
            catalogBase = new com.lansara.hercmobileapp.catalog.ui.itemdetails.CatalogItemDetailsFragment();

        catalogBase.setArguments(bundle);
        // Pushed under "catalogdetails", the key headerIconListener handles for this screen.
        showFragment(catalogBase, true, "catalogdetails");
    }

    @Override
    public void onResume() {

        // Reapplies the saved screen key and header each time the fragment resumes.
        super.onResume();

        AppLogger.debug("CatalogContainer", "onResume, mRecentState=" + recentState
                + "&& mRecentHeaderTitle = " + headerTitle);
        // After onCreate, recentState is at least "catalog", because that call goes through
        // navigateToCatalogScreens.
        if (recentState != null)
            AppSession.setEmailAddress(recentState);

        ((HeaderCallbacks) getActivity()).navigateTo(headerTitle);
    }





    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debug("CatalogContainer", " onPause,  Catalog mRecentState = " + recentState);
    }

    /**
     * Stores the search context by reference for the "Suggested Items" screen and pushes nothing;
     * it must run before that screen is launched.
     */
    public void setSearchParams(CartItem cartItem, BranchInfo branchInfo, String postalCode, String address, String startDate,String endDate, Calendar startCalendar, Calendar endCalendar)
    {
        this.suggestions = cartItem;
        locationDetails = branchInfo;
        this.postalCode = postalCode;
        this.address = address;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startCalendar = startCalendar;
        this.endCalendar = endCalendar;
    }

    /**
     * Other name the tablet item details screen uses for launchCatalogSubScreens.
     */
    public void navigateTo(String catalogPreviousPage, String catalogscreenName, String selectedItemName, String selectedItemType, String parentCategory)
    {
        launchCatalogSubScreens(catalogPreviousPage, catalogscreenName, selectedItemName, selectedItemType, parentCategory);
    }

    /**
     * Other name the tablet item details screen uses for setSearchParams.
     */
    public void setSuggestedItemDetails(CartItem cartItem, BranchInfo branchInfo, String postalCode, String address, String startDate,String endDate, Calendar startCalendar, Calendar endCalendar)
    {
        setSearchParams(cartItem, branchInfo, postalCode, address, startDate, endDate, startCalendar, endCalendar);
    }
}
