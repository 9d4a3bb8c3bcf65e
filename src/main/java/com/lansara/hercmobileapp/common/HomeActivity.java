/*
 * Hosts four bottom tabs (catalog, solutions, locations, account) under a header fragment, and
 * routes header taps, system back presses and fragment picks to the right tab's container
 * fragment. The string returned by AppSession.getEmailAddress() serves as the current screen key.
 * onCreate seeds it from the OPTION_SELECTED extra, and each tab change overwrites it with the tab
 * tag. onHeaderItemSelected switches on that key and calls into the container found by its tab
 * tag, and onBackPressed reuses the same switch by sending listed screens through the 1001 path.
 * The cart quantity total is read per encoded user id and cached in AppSession, so forward taps
 * can skip an empty cart. A successful result for request 1004 is held in a flag until
 * onPostResume, which then sends the active tab to the cart review screen.
 */
package com.lansara.hercmobileapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account2.AccountContainerFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogContainerFragment;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.locations.ui.LocationContainerFragment;
import com.lansara.hercmobileapp.settings.ui.SettingsHomeActivity;
import com.lansara.hercmobileapp.solutions.ui.SolutionsContainerFragment;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CartDbManager;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;

import java.lang.ref.WeakReference;

public class HomeActivity extends HercBaseActivity{

    /**
     * Tab indexes are fixed by the addTab order in onCreate: 0 catalog, 1 solutions, 2 locations,
     * 3 account. Several handlers test getCurrentTab() == 1 to choose the solutions container over
     * the catalog one. The field is set to null in onDestroy.
     */
    private FragmentTabHost tabHost = null;
    /**
     * Held weakly, so every use checks get() for null before calling into the header.
     */
    private WeakReference<HeaderFragment> headerFragmentRef = null;
    private FragmentManager fragmentManager = null;

        /**
         * Used only in onCreate, where it adds the header on a fresh start and is committed once.
         */
        FragmentTransaction fragmentTransaction = null;

    /**
     * Set by onActivityResult on a successful request 1004; onPostResume reads it and then clears
     * it.
     */
    private boolean accountLaunchPending = false;

    /**
     * Opened in onCreate and queried with sumEquipQty for the cart quantity total, keyed by the
     * encoded user id.
     */
    private CartDbManager cartDbManager = null;
    UserSession accountManager = null;
    /**
     * Used in this class only for getHeaderTitle, which builds the header text from a location
     * query or a picked item.
     */
    DialogHelper stringEncoder = new DialogHelper();
    /**
     * Computed once in onCreate. The header and cart handlers call getEncodedUserId() instead, so
     * a login made after onCreate shows up there but not in this field.
     */
    private String currentUserId = null;
    /**
     * Supplies the stored location query (getQuery) used for the state map target and the state
     * header titles.
     */
    LocationStore selectedLocation = null;
    /**
     * Points at the label of the most recently built tab indicator. Because the account tab is
     * added last, after onCreate it is the account tab's label, which onResume rewrites.
     */
    HertzDINNextLTProMediumTxtView tabLabelView = null;


    @Override
    public void launchScreen(String input) {
        AppLogger.debug("HomeActivity"," navigateToNextScreen input="+input);
        // Only the LAUNCH_HOME input does anything; every other input is ignored after logging.
        if(input.equals("LAUNCH_HOME")){
            String  currModule = AppSession.getEmailAddress();
            AppLogger.debug("HomeActivity"," navigateToNextScreen currModule="+currModule);
            // The key is null if onCreate stored a null OPTION_SELECTED extra and no tab change has
            // replaced it; it then matches no case.
            switch (currModule == null ? "" : currModule){

                case "locationlist":
                case "locationstatelist":
                    // Resetting the key to locations makes the onBackPressed call below skip its
                    // routed cases and fall to the default back handling. For any other key,
                    // onBackPressed routes by the key as it stands.
                    AppSession.setEmailAddress("locations");
                    break;

                default: break;
            }
            // finish() does not end this method, so onBackPressed still runs afterwards.
            finish();
            onBackPressed();
        }
    }

    @Override
    public void onRefreshRequested(){
        AppLogger.debug("HomeActivity","OMG!!!!! closeHomeActivity ");
        // Closes the activity without touching the screen key or the cart.
        finish();
    }

    /**
     * Builds one bottom tab view from the bottom_tab_view layout, with the icon from iconResId and
     * the text from textResId. Inflating with a null parent and attachToRoot false returns a
     * detached view for the tab host to place. Each call also overwrites tabLabelView.
     */
    private View createTabIndicator(final int iconResId, final int textResId) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.bottom_tab_view, null, false);
        ImageView tabImage = (ImageView) tabView.findViewById(R.id.home_tab);
        tabImage.setImageResource(iconResId);
        tabLabelView = (HertzDINNextLTProMediumTxtView) tabView.findViewById(R.id.home_tab_text);

        tabLabelView.setText(textResId);
        return tabView;
    }

    @Override
    public void navigateTo(final String newScreenTag){

        AppLogger.debug("HomeActivity", "updateHeader ");
        // Passes the screen tag to the header so it can redraw its images; nothing happens if the
        // header has been collected. onResume calls this with null.
        if(headerFragmentRef != null && headerFragmentRef.get()!=null ){
            headerFragmentRef.get().updateHeaderImages(newScreenTag);
        }
    }


    //                                       ************************************
    //
    //                                       ************1001 BACK
    //
    //                                       ************1002 FORWARD
    //                                       ************************************
    @Override
    public void onHeaderItemSelected(int clickedItemIndex, String clickedItemContent) {

        // Dispatches a header tap by the current screen key and the button index. Containers are
        // looked up by tag: FragmentTabHost tags each tab's fragment with its spec tag, so each
        // branch needs that tab's fragment to exist. Most branches hand the container a second
        // screen key as the target. For example, key subcategoryslist with 1001 calls the catalog
        // container's headerIconListener(subcategoryslist, catalog).
        String                 rmfmid = null;
        String                 currModule = AppSession.getEmailAddress();
        FragmentManager        supportFragmentManager;
        CatalogContainerFragment catalogFragment;
        AppLogger.debug("HomeActivity", "From onHeaderTabOptionSelected, currModule=" + currModule);

        // A null key becomes the empty string, which matches no case, so the tap does nothing.
        switch (currModule == null ? "" : currModule){

            // Only back is handled, after onBackRequested. On tab 1 the solutions container goes
            // to solutioncartscreen; on any other tab the catalog container goes to
            // cartmainscreen.
            case "AccountOnLaunchfromCart":
                supportFragmentManager = getSupportFragmentManager();

                if(clickedItemIndex==1001) {
                    onBackRequested();
                    if(tabHost.getCurrentTab() == 1) {
                        SolutionsContainerFragment solnFragement = (SolutionsContainerFragment)supportFragmentManager.findFragmentByTag("solutions");

                        solnFragement.handleHeaderIcon(currModule, "solutioncartscreen");
                    }else{
                        CatalogContainerFragment catalogFragement = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                        catalogFragement.headerIconListener(currModule, "cartmainscreen");
                    }
                }

                break;
            case "switchUserAccount":
                // The tapped item's content becomes the catalog container's target. On the
                // solutions tab the target stays fixed at solutioncartscreen.
                rmfmid = clickedItemContent;
                supportFragmentManager = getSupportFragmentManager();
                SolutionsContainerFragment solFragment;
                if(clickedItemIndex==1001) {
                    onBackRequested();
                    if (tabHost.getCurrentTab() == 1) {
                        solFragment = (SolutionsContainerFragment)supportFragmentManager.findFragmentByTag("solutions");
                        solFragment.handleHeaderIcon(currModule, "solutioncartscreen");
                    } else {
                        catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                        catalogFragment.headerIconListener(currModule, rmfmid);
                    }
                }

                break;

            case "solutioncartscreen":
                supportFragmentManager = getSupportFragmentManager();
                SolutionsContainerFragment solutionFragment = (SolutionsContainerFragment)supportFragmentManager.findFragmentByTag("solutions");

                // The cart total is recomputed before either button is handled, so AppSession
                // holds the current count when the solutions container acts.
                int cartItemCount = cartDbManager.sumEquipQty(getEncodedUserId());

                AppSession.setCartItemCount(cartItemCount);
                if(clickedItemIndex==1001){
                    solutionFragment.handleHeaderIcon(currModule, null);
                }else if(clickedItemIndex==1002){
                    // Forward shares the cart for the encoded id of the current user.
                    solutionFragment.shareCart(currModule, getEncodedUserId());
                }
                break;

            case "locations":
                // Back returns the locations container with false. Forward first calls
                // onBackRequested, then opens locationlist with no query and no return screen.
                if(clickedItemIndex==1001) {
                    LocationContainerFragment locationFragment = (LocationContainerFragment) getSupportFragmentManager().findFragmentByTag("locations");
                    locationFragment.returnToLocations(false, "locations");
                }else if (clickedItemIndex==1002){
                    this.onBackRequested();
                    ((LocationContainerFragment) getSupportFragmentManager().findFragmentByTag("locations")).navigateToLocationScreen("locationlist", null, null);
                }
                break;

            case "locationlist":
                // Both buttons call returnToLocations with true; only the screen key differs,
                // locations for back and locationlist for forward.
                if(clickedItemIndex==1001) {
                    ((LocationContainerFragment) getSupportFragmentManager().findFragmentByTag("locations")).returnToLocations(true, "locations");
                }else if (clickedItemIndex==1002){
                    ((LocationContainerFragment) getSupportFragmentManager().findFragmentByTag("locations")).returnToLocations(true, "locationlist");
                }
                break;

            case "locationstatemap":
                supportFragmentManager = getSupportFragmentManager();
                LocationContainerFragment containerFragment = (LocationContainerFragment)supportFragmentManager.findFragmentByTag("locations");

                // Both buttons go back to the state list and then retitle the header from the
                // stored location query. If the header has been collected, the method returns
                // before the retitle.
                if(clickedItemIndex==1001) {
                    containerFragment.handleHeaderIconClick(currModule, "locationstatelist");
                    if(headerFragmentRef.get() ==null) return;
                    headerFragmentRef.get().updateHeaderImages(stringEncoder.getHeaderTitle(selectedLocation.getQuery(), this));
                }else if (clickedItemIndex==1002){
                    containerFragment.handleHeaderIconClick(currModule, "locationstatelist");
                    if(headerFragmentRef.get() ==null) return;
                    headerFragmentRef.get().updateHeaderImages(stringEncoder.getHeaderTitle(selectedLocation.getQuery(), this));
                }
                break;

            case "locationstatelist":
                supportFragmentManager = getSupportFragmentManager();
                containerFragment = (LocationContainerFragment)supportFragmentManager.findFragmentByTag("locations");
                // Forward opens the state map for the stored query, with locationstatelist passed
                // as the third argument. Back goes to the location list.
                if(clickedItemIndex==1002) {
                    containerFragment.navigateToLocationScreen("locationstatemap", selectedLocation.getQuery(), "locationstatelist");
                }else if (clickedItemIndex==1001) {
                    containerFragment.handleHeaderIconClick(currModule, "locationlist");
                }

                break;

            case "catalogsearch":
                supportFragmentManager = getSupportFragmentManager();
                // onBackRequested runs for either button, but only 1001 then sends the catalog
                // container to catalog.
                onBackRequested();
                if(clickedItemIndex==1001){
                    catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                    catalogFragment.headerIconListener(currModule, "catalog");
                }
                break;


            case "cartreviewrequest":
                supportFragmentManager = getSupportFragmentManager();
                // Same routing as the account-from-cart branch: tab 1 goes to the solutions cart,
                // any other tab to the catalog cart.
                if(clickedItemIndex==1001) {
                    onBackRequested();
                    if(tabHost.getCurrentTab() == 1) {
                        SolutionsContainerFragment solFragmentReview = (SolutionsContainerFragment)supportFragmentManager.findFragmentByTag("solutions");

                        solFragmentReview.handleHeaderIcon(currModule, "solutioncartscreen");
                    }else{
                        catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                        catalogFragment.headerIconListener(currModule, "cartmainscreen");
                    }
                }

                break;
            case "cartmainscreen":
                // The cart total is refreshed first. Back passes a null target, and forward
                // launches the next catalog screen with the encoded user id.
                int cartItemCount1 = cartDbManager.sumEquipQty(getEncodedUserId());

                AppSession.setCartItemCount(cartItemCount1);
                supportFragmentManager = getSupportFragmentManager();

                if(clickedItemIndex==1001){
                    catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                    catalogFragment.headerIconListener(currModule, null);
                }else if (clickedItemIndex==1002) {
                    catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                    catalogFragment.launchScreen(currModule,getEncodedUserId());
                }

                break;


            case "guestcheckoutfromcart":
                supportFragmentManager = getSupportFragmentManager();

                // Back from guest checkout returns to AccountOnLaunchfromCart in whichever
                // container the current tab selects.
                if(clickedItemIndex==1001) {
                    onBackRequested();
                    if(tabHost.getCurrentTab() == 1){
                        SolutionsContainerFragment solFragmentGuest = (SolutionsContainerFragment)supportFragmentManager.findFragmentByTag("solutions");

                        solFragmentGuest.handleHeaderIcon(currModule, "AccountOnLaunchfromCart");
                    }else{
                        catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                        catalogFragment.headerIconListener(currModule, "AccountOnLaunchfromCart");
                    }
                }
                break;


            case "subcategoryslist":
            case "catalogsearchlistnew":

                // The two list screens share this branch and differ only in their back target:
                // catalogsearchlistnew goes to catalogsearch, and subcategoryslist goes to
                // catalog.
                supportFragmentManager = getSupportFragmentManager();
                AppLogger.debug("HomeActivity","From CATALOG_ITEM_LIST, launch home activity again,  currModule ="+currModule);
                if(clickedItemIndex==1001) {
                    catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                    if(currModule.equals("catalogsearchlistnew")){
                        catalogFragment.headerIconListener(currModule, "catalogsearch");
                    }else {
                        catalogFragment.headerIconListener(currModule, "catalog");
                    }

                }else if (clickedItemIndex==1002) {
                    // Forward opens the cart only when the cached count is above zero, and passes
                    // the current key as the third argument. With zero items it calls
                    // onHomeRequested instead.
                    if (AppSession.getCartItemCount() > 0) {
                        catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                        catalogFragment.navigateToCatalogScreens("cartmainscreen", null, currModule);
                    } else {
                        AppLogger.debug("HomeActivity", "No items in cart, hence not displaying the cart screen");
                        onHomeRequested();
                    }
                }
                break;

            case "eqipmentcategoryslist":
            case "searcheqipmentcategoryslist":


                supportFragmentManager = getSupportFragmentManager();
                // Mirrors the list branch above one level deeper. Back from
                // searcheqipmentcategoryslist goes to catalogsearchlistnew, and back from
                // eqipmentcategoryslist goes to subcategoryslist.
                if(clickedItemIndex==1001){
                    catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                    if(currModule.equals("searcheqipmentcategoryslist")){
                        catalogFragment.headerIconListener(currModule, "catalogsearchlistnew");
                    }else {
                        catalogFragment.headerIconListener(currModule, "subcategoryslist");
                    }
                }
                else if (clickedItemIndex==1002) {
                    if (AppSession.getCartItemCount() > 0) {
                        catalogFragment = (CatalogContainerFragment)getSupportFragmentManager().findFragmentByTag("catalog");
                        catalogFragment.navigateToCatalogScreens("cartmainscreen", null, currModule);
                    } else {
                        AppLogger.debug("HomeActivity", "No items in cart, hence not displaying the cart screen");
                        onHomeRequested();
                    }
                }
                break;


            case "solutions":
                // The solutions root handles only forward, with the same rule: an empty cart leads
                // to onHomeRequested.
                if (clickedItemIndex==1002) {
                    if (AppSession.getCartItemCount() > 0) {
                        ((SolutionsContainerFragment)getSupportFragmentManager().findFragmentByTag("solutions")).navigateTo("solutioncartscreen", null, currModule);
                    } else {
                        AppLogger.debug("HomeActivity", "No items in cart, hence not displaying the cart screen");
                        onHomeRequested();
                    }
                }
                break;

            case "solutiondetailsfragment":
                supportFragmentManager = getSupportFragmentManager();
                SolutionsContainerFragment solutionFragmentDetails;

                // Back returns the solutions container to solutions. Forward opens the solutions
                // cart only if the cached count is above zero.
                if(clickedItemIndex==1001) {
                    solutionFragmentDetails = (SolutionsContainerFragment)supportFragmentManager.findFragmentByTag("solutions");
                    solutionFragmentDetails.handleHeaderIcon(currModule, "solutions");
                }else if (clickedItemIndex==1002) {
                    if (AppSession.getCartItemCount() > 0) {
                        SolutionsContainerFragment solFragDetails = (SolutionsContainerFragment)getSupportFragmentManager().findFragmentByTag("solutions");
                        solFragDetails.navigateTo("solutioncartscreen", null, currModule);
                    } else {
                        AppLogger.debug("HomeActivity", "No items in cart, hence not displaying the cart screen");
                        onHomeRequested();
                    }
                }
                break;

            case "catalogdetalfromSol":
                supportFragmentManager = getSupportFragmentManager();
                // Back hands the tapped item's content to the solutions container as the target.
                if(clickedItemIndex==1001) {
                    SolutionsContainerFragment solFragmentFromSol = (SolutionsContainerFragment)supportFragmentManager.findFragmentByTag("solutions");
                    solFragmentFromSol.handleHeaderIcon(currModule, clickedItemContent);
                }else if (clickedItemIndex==1002) {
                    if (AppSession.getCartItemCount() > 0) {
                        ((SolutionsContainerFragment)getSupportFragmentManager().findFragmentByTag("solutions")).navigateTo("solutioncartscreen", null, currModule);
                    } else {
                        AppLogger.debug("HomeActivity", "No items in cart, hence not displaying the cart screen");
                        onHomeRequested();
                    }
                }
                break;

            case "catalogdetails":


                supportFragmentManager = getSupportFragmentManager();
                // Back hands clickedItemContent to the catalog container as the target; when the
                // call comes from onBackPressed, that value is null.
                if(clickedItemIndex==1001){
                    CatalogContainerFragment catalogFragmentFromSol = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                    catalogFragmentFromSol.headerIconListener(currModule, clickedItemContent);
                }
                else if(clickedItemIndex==1002){
                    if (AppSession.getCartItemCount() > 0) {
                        CatalogContainerFragment catalogFragmentFromCatDetails = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                        catalogFragmentFromCatDetails.navigateToCatalogScreens("cartmainscreen", null,currModule);

                    } else {
                        AppLogger.debug("HomeActivity", "No items in cart, hence not displaying the cart screen");
                        onHomeRequested();
                    }
                }
                break;

            case "account":

                // Sets the auth token to account on every tap. Forward then opens
                // SettingsHomeActivity with SETTINGS_PAGE settingshomescreen, and back opens it
                // with feedbackneedhelp. The system back key never reaches this branch, because
                // onBackPressed leaves account to the default handling.
                AppSession.setAuthToken("account");
                if (clickedItemIndex == 1002){
                    AppLogger.debug("HomeActivity","From HomeActivity, launch SETTINGS from here");

                    rmfmid = "settingshomescreen";
                    Intent tempintent = new Intent(HomeActivity.this,SettingsHomeActivity.class);
                    tempintent.putExtra("SETTINGS_PAGE",rmfmid);
                    startActivity(tempintent);

                }else if (clickedItemIndex == 1001){
                    AppLogger.debug("HomeActivity","From HomeActivity, launch HELP here");

                    rmfmid = "feedbackneedhelp";
                    Intent intent = new Intent(HomeActivity.this,SettingsHomeActivity.class);
                    intent.putExtra("SETTINGS_PAGE",rmfmid);
                    startActivity(intent);
                }

                break;
            case "cataloglocationsearch":
                supportFragmentManager = getSupportFragmentManager();
                // Same pattern as the other back-from-cart branches, except that the target is the
                // content that came with the tap.
                if(clickedItemIndex==1001){
                    this.onBackRequested();
                    if(tabHost.getCurrentTab() == 1) {
                        SolutionsContainerFragment solFragmentCatLocsearch = (SolutionsContainerFragment)supportFragmentManager.findFragmentByTag("solutions");
                        solFragmentCatLocsearch.handleHeaderIcon(currModule, clickedItemContent);
                    }else{
                        CatalogContainerFragment catalogFragmentFromCatLocSearch = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                        catalogFragmentFromCatLocSearch.headerIconListener(currModule, clickedItemContent);
                    }
                }
                break;
            case "Suggested Items":
                supportFragmentManager = getSupportFragmentManager();
                if(clickedItemIndex==1001){
                    CatalogContainerFragment catalogFragment1 = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                    catalogFragment1.headerIconListener(currModule, "catalogdetails");

                }else if (clickedItemIndex==1002) {
                    // Forward first returns the catalog container to catalogdetails, then opens
                    // the cart with catalogdetails rather than the current key as the third
                    // argument.
                    if (AppSession.getCartItemCount() > 0) {
                        CatalogContainerFragment suggestedCatalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                        suggestedCatalogFragment.headerIconListener(currModule, "catalogdetails");
                        suggestedCatalogFragment.navigateToCatalogScreens("cartmainscreen", null, "catalogdetails");
                    } else {
                        AppLogger.debug("HomeActivity", "No items in cart, hence not displaying the cart screen");
                        onHomeRequested();
                    }
                }
                break;

            case "catalog":
                // On the catalog root, button 1001 opens catalog search instead of going back.
                if(clickedItemIndex==1001) {
                    CatalogContainerFragment catCatalogFrag = (CatalogContainerFragment)getSupportFragmentManager().findFragmentByTag("catalog");
                    catCatalogFrag.navigateToCatalogScreens("catalogsearch", null, null);
                }else if (clickedItemIndex==1002) {
                    if (AppSession.getCartItemCount() > 0) {
                        CatalogContainerFragment catCartfrag = (CatalogContainerFragment)getSupportFragmentManager().findFragmentByTag("catalog");
                        catCartfrag.navigateToCatalogScreens("cartmainscreen", null, currModule);
                    } else {
                        this.onHomeRequested();
                    }
                }
                break;

            case "settingsterms":
                supportFragmentManager = getSupportFragmentManager();
                // Back from the terms screen sends the catalog container to cartreviewrequest.
                if(clickedItemIndex==1001) {
                    catalogFragment = (CatalogContainerFragment)supportFragmentManager.findFragmentByTag("catalog");
                    catalogFragment.headerIconListener(currModule, "cartreviewrequest");
                }
                break;
            case "cartguestLogin":
                // The key cartguestLogin is not in onBackPressed's routed list, so this call
                // reaches the default back handling and does not loop back into this method.
                if(clickedItemIndex==1001) {
                    onBackPressed();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Acts only on FROM_ACCOUNTONLAUNCH, and action is never read. The cart database first gets
     * the encoded id of the now-current user through updateEmail. Then the active tab's container
     * opens cartreviewrequest with AccountOnLaunchfromCart as the third argument. Tabs other than
     * 0 and 1 get no navigation.
     */
    public void handleAccountLaunchResult(String fromLaunchKey, String action) {
        if(fromLaunchKey.equals("FROM_ACCOUNTONLAUNCH")) {

            cartDbManager.updateEmail(getEncodedUserId());
            switch (tabHost.getCurrentTab()) {

                case 1:
                    SolutionsContainerFragment solutionsContainerFragment = (SolutionsContainerFragment) getSupportFragmentManager().findFragmentByTag("solutions");
                    solutionsContainerFragment.navigateTo("cartreviewrequest", null,  "AccountOnLaunchfromCart");
                    break;

                case 0:
                    CatalogContainerFragment catalogContainerFragment = (CatalogContainerFragment) getSupportFragmentManager().findFragmentByTag("catalog");
                    catalogContainerFragment.navigateToCatalogScreens("cartreviewrequest", null, "AccountOnLaunchfromCart");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void replaceFragment(int itemIndex, String itemValue,Fragment mCurrentFragment){

        // Handles an item picked inside a fragment, again keyed by the current screen; itemIndex
        // and mCurrentFragment are not read.
        String currModule= AppSession.getEmailAddress();
        AppLogger.debug("HomeActivity","OnFragmentItemSelected      currModule="+currModule);
        switch(currModule == null ? "" : currModule){

            case "cartmainscreen" :
                // Clearing the whole cart acts as back. onBackPressed routes cartmainscreen as a
                // 1001 header tap, so the catalog container receives
                // headerIconListener(cartmainscreen, null).
                if("CLEAR_FULL_CART".equals(itemValue)) {
                    onBackPressed();
                }
                break;


            case "locationlist":
                // A pick on the location list opens the state list for that item and titles the
                // header from the picked value, if the header still exists.
                LocationContainerFragment locFragmentCont = (LocationContainerFragment)getSupportFragmentManager().findFragmentByTag("locations");
                locFragmentCont.navigateToLocationScreen("locationstatelist", itemValue, "locationstatelist");
                if(headerFragmentRef.get() !=null) {
                    headerFragmentRef.get().updateHeaderImages(stringEncoder.getHeaderTitle(itemValue, this));
                }
                break;
            default : break;
        }
    }

    /**
     * Returns the cart key: the account id when logged in, otherwise GUEST, passed through
     * encodeUserId. It is computed on each call, so it follows logins made after onCreate, and it
     * needs the accountManager that onCreate sets.
     */
    private String getEncodedUserId(){

        String userName = null;

        if (accountManager.isLoggedIn()) {
            userName = accountManager.getAccountId();
        } else {
            userName = "GUEST";
        }
        DialogHelper encoder = new DialogHelper();
        String encodedName = encoder.encodeUserId(userName);
        return encodedName;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppLogger.debug("HomeActivity","In onCreate, savedinstancecstate = "+savedInstanceState);
        setContentView(R.layout.activity_home);


        //Check if App State is initialized, if not initialize it by launching the welcome screen
        String logFlag = "not initialized";
        // When the welcome screen has not been created, it is started in a new task that clears
        // the activities above it, and this activity finishes. finish() only schedules the close,
        // so the setup below still runs in this call.
        if(WelcomeScreenActivity.isCreated==false){
            Intent welcomeScreenIntent = new Intent(HomeActivity.this,WelcomeScreenActivity.class);
            welcomeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(welcomeScreenIntent);
            finish();

        }else{
            logFlag = " initialized";
        }
        AppLogger.debug("HomeActivity", logFlag);

        // The cart database is opened with the application context rather than the activity.
        cartDbManager = new CartDbManager();
        cartDbManager.openDatabase(getApplicationContext());

        accountManager = UserSession.getInstance(this);
        selectedLocation = LocationStore.getInstance(this);

        // Same user-id rule as getEncodedUserId: the account id if logged in, GUEST otherwise,
        // then encoded below.
        if (accountManager.isLoggedIn()) {

            currentUserId = accountManager.getAccountId();
            accountManager.getPhone();

        } else {

            currentUserId = "GUEST";
        }
        DialogHelper encoder = new DialogHelper();
        currentUserId = encoder.encodeUserId(currentUserId);

        // Seeds the cached cart count that forward taps check before opening the cart.
        int cartItemCount = cartDbManager.sumEquipQty(currentUserId);
        AppSession.setCartItemCount(cartItemCount);
        accountManager.setIgnoredFlagA(false);
        accountManager.setIgnoredFlagB(false);

        // Null when the intent carries no such extra. The value becomes the screen key at once and
        // selects the starting tab below.
        String selected_option = getIntent().getStringExtra("OPTION_SELECTED");
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // A fresh start makes the header; a restore finds the one the fragment manager brought back.
        // The local reference keeps it reachable until it is added below.
        HeaderFragment header = savedInstanceState == null ? new HeaderFragment()
                : (HeaderFragment) fragmentManager.findFragmentById(R.id.header_container);
        headerFragmentRef = new WeakReference <HeaderFragment>(header) ;
        Bundle bundle = new Bundle();
        // The header gets the fixed title Herc Rentals under HDR_SELECTEDITEM; after a restore,
        // this goes to the restored header if one was found.
        bundle.putString("HDR_SELECTEDITEM", "Herc Rentals");
        if(headerFragmentRef.get() !=null ) {
            headerFragmentRef.get().setArguments(bundle);
        }

        AppLogger.debug("HomeActivity", "In onCreate,  11111 selected_option = "+selected_option );

        // Stored before the tabs exist, so until a tab change the key is the raw option, which may
        // be a screen name rather than a tab tag.
        AppSession.setEmailAddress(selected_option);
        // Adding the header only on a fresh start avoids a second header on top of the one the
        // fragment manager restores.
        if(savedInstanceState == null && header !=null ) {
            fragmentTransaction.add(R.id.header_container, header);
        }
        fragmentTransaction.commit();

        tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        // setup must run before addTab. The tabcontent container is where FragmentTabHost shows
        // the selected tab's fragment.
        tabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

        // Each spec tag serves three purposes: it is the fragment tag the handlers search for, the
        // key written on a tab change, and the option name in the switch below.
        tabHost.addTab(tabHost.newTabSpec("catalog").setIndicator(createTabIndicator(R.drawable.tab_catalog_selector, R.string.all_catalog)),
                CatalogContainerFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("solutions").setIndicator(createTabIndicator(R.drawable.tab_solutions_selector, R.string.all_solution)),
                SolutionsContainerFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("locations").setIndicator(createTabIndicator(R.drawable.tab_locations_selector, R.string.all_location)),
                LocationContainerFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("account").setIndicator(createTabIndicator(R.drawable.tab_account_selector, R.string.all_account)),
                AccountContainerFragment.class, null);

        // Registered before the setCurrentTab calls below, so a switch there also writes the tab
        // tag into the key and clears the header images.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                AppLogger.debug("HomeActivity", "In onTabChanged, tabId = "+tabId);

                AppSession.setEmailAddress(tabId);
                if(headerFragmentRef.get() !=null ) {
                    headerFragmentRef.get().updateHeaderImages(null);
                }
            }
        });

        // Only the four tab tags select a tab; any other option leaves the first tab shown. Each
        // tab tag equals its option string, so the key keeps the same value whether or not the
        // listener fires.
        if(selected_option != null){
            switch(selected_option){

                case "catalog":

                    tabHost.setCurrentTab(0);
                    break;
                case "solutions":
                    tabHost.setCurrentTab(1);
                    break;
                case "locations" :
                    tabHost.setCurrentTab(2);
                    break;
                case "account":
                    tabHost.setCurrentTab(3);
                    break;

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the tab host reference once the activity is destroyed.
        tabHost = null;
    }


    @Override
    protected void onResume() {
        AppLogger.debug("HomeActivity", " Enter onresume ");
        super.onResume();

        // Redraws the header images with a null tag on every resume.
        navigateTo(null);

        // Once the welcome screen exists, the account tab shows the phone when logged in and the
        // default account label otherwise.
        if(WelcomeScreenActivity.isCreated == true) {
            if (accountManager.isLoggedIn()) {
                tabLabelView.setText(accountManager.getPhone());
            } else {
                tabLabelView.setText(getResources().getString(R.string.all_account));
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLogger.debug("HomeActivity", "onActivityResult, result code = " +resultCode+ "  &requestCode="+requestCode);

        // Check which request it is that we're responding to
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            // Only a flag is set here; the navigation it leads to waits for onPostResume. Every
            // result, matched or not, is still passed to super.
            accountLaunchPending = true;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onPostResume(){
        AppLogger.debug("HomeActivity", " Enter onresume ");
        super.onPostResume();

        // Runs after onResume has completed. The flag is cleared whether or not it was set, so one
        // result leads to at most one navigation.
        if(accountLaunchPending){
            handleAccountLaunchResult("FROM_ACCOUNTONLAUNCH", null);
        }
        accountLaunchPending = false;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();

        // The settings menu item is reported as handled without any action; other items go to
        // super.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {

        String  currModule =AppSession.getEmailAddress();

        // A null key becomes the empty string and takes the default branch.
        switch (currModule == null ? "" : currModule){
            case "AccountOnLaunchfromCart":
            case "solutioncartscreen":
            case "cartreviewrequest":
            case "guestcheckoutfromcart":

            case "searcheqipmentcategoryslist":
            case "catalogsearchlistnew":

            case "solutiondetailsfragment":
            case "catalogdetails":
            case "switchUserAccount":
            case "cataloglocationsearch":
            case "locationstatemap":
            case "catalogsearch":
            case "cartmainscreen":
            case "subcategoryslist":
            case "Suggested Items":
            case "eqipmentcategoryslist":
                // Screens in this list are treated as a header back tap with null content, and
                // onHeaderItemSelected decides where to go. Every other key, including the tab
                // roots, the location lists and null, uses the default back handling.
                onHeaderItemSelected(1001, null);
                break;
            default: super.onBackPressed();
                break;
        }

    }
}
