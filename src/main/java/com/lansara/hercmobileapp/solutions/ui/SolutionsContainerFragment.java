/*
 * Drives navigation for the solutions tab. navigateTo creates the child page for a tag, records
 * the tag in mRecentState, writes it through AppSession.setEmailAddress and updates the activity
 * header through HeaderCallbacks. handleHeaderIcon reverses this for the back icon: it restores
 * the tag and header title of the page being returned to, then pops the child back stack through
 * the base class. The remembered solution and catalog-item names let onResume and handleHeaderIcon
 * put the right header title back. Every header update casts getActivity() to HeaderCallbacks, so
 * the hosting activity must implement it.
 */
package com.lansara.hercmobileapp.solutions.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account2.AccountOnLaunchFragment;
import com.lansara.hercmobileapp.catalog.ui.AccountSwitchFragment;
import com.lansara.hercmobileapp.catalog.ui.CartHomeFragment;
import com.lansara.hercmobileapp.catalog.ui.CartReviewRequestFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogItemDetailsFragment;
import com.lansara.hercmobileapp.catalog.ui.CatalogLocationFragment;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.Login.ui.GuestCheckoutFragment;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;

public class SolutionsContainerFragment extends SolutionsBaseFragment {

    /**
     * Tag of the page last navigated to. onResume restores the header from it, and
     * handleHeaderIcon overwrites it with the page being returned to.
     */
    private String mRecentState = null;
    /**
     * Page the cart was opened from. handleHeaderIcon uses it when the back icon on the cart
     * supplies no previous page; it starts as "solutions".
     */
    private String mPreviousPage="solutions";
    /**
     * Title of the last opened solution, shown in the header when returning to its details page.
     */
    private String mSelectedSolution=null;
    /**
     * Name of the last opened catalog item, restored in the header the same way.
     */
    private String mSelectedCatalogItem=null;

    public SolutionsContainerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_solutions_base, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the home page as soon as the fragment is created; even this step already needs
        // an activity implementing HeaderCallbacks.
        navigateTo("solutions", null,null);

    }

    @Override
    public void onResume() {
        super.onResume();


        AppLogger.debug("SolutionsContainer","onResume,  mRecentState = "+mRecentState);

        if(mRecentState!=null) {

            // Writes the current page tag back to AppSession on every resume.
            AppSession.setEmailAddress(mRecentState);
        }

        // Restores the header title: the solution name on a details page, the catalog item name on
        // a catalog detail page, and no title otherwise.
        if(mRecentState.equals("solutiondetailsfragment"))
            ((HeaderCallbacks)getActivity()).navigateTo(mSelectedSolution);
        else if(mRecentState.equals("catalogdetalfromSol"))
            ((HeaderCallbacks)getActivity()).navigateTo(mSelectedCatalogItem);
        else
            ((HeaderCallbacks)getActivity()).navigateTo(null);
    }

    @Override
    public void onPause() {
        super.onResume();
        AppLogger.debug("SolutionsContainer"," onPause,  Catalog mRecentState = "+mRecentState);


    }

    public void shareCart(String pageTag, String cartId) {
        popAndShareCart(pageTag, cartId);
    }

    /**
     * Each case records the page tag as the recent state, updates the header, then replaces the
     * child page, onto the back stack except for the home page, so back can pop it. An unknown tag
     * does nothing.
     */
    public void navigateTo(String tagfrag,String input,String prev){
        AppLogger.debug("SolutionsContainer", "Enter navigateTosolutionScreens ()  *** "+tagfrag+"  &&inputSelected="+input);

        Fragment cataloginFragment;
        Bundle args = new Bundle();
        // tagfrag must be non-null, because switching on a null String throws
        // NullPointerException.
        switch(tagfrag){
            case "solutions":
                mRecentState = tagfrag;
                AppSession.setEmailAddress(mRecentState);
                ((HeaderCallbacks)getActivity()).navigateTo(null);

                // The home page is added once, without a back stack entry. Later requests pop
                // every entry inclusive, which returns to that same home instance instead of
                // creating another one.
                if (getChildFragmentManager().findFragmentByTag("solutions") == null)
                    showFragment(new SolutionsHomeFragment(), false,"solutions");
                else
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;

            case "solutiondetailsfragment":
                mRecentState = tagfrag;
                mSelectedSolution = input;
                AppSession.setEmailAddress(mRecentState);
                ((HeaderCallbacks)getActivity()).navigateTo(input);

                cataloginFragment = new SolutionDetailsFragment();
                args= new Bundle();
                // input is the solution title. It is handed to the details page as
                // SOLUTIONITEM_NAME and kept in mSelectedSolution for header restores.
                args.putString("SOLUTIONITEM_NAME",input);
                cataloginFragment.setArguments(args);
                showFragment(cataloginFragment, true,"solutiondetailsfragment");
                break;
            case "catalogdetalfromSol":
                mRecentState = tagfrag;
                mSelectedCatalogItem = input;
                AppSession.setEmailAddress(mRecentState);
                // The page the catalog detail came from is stored through AppSession.setAuthToken
                // and also passed on as ITEMDETAIL_PREVIOUS.
                AppSession.setAuthToken(prev);
                ((HeaderCallbacks)getActivity()).navigateTo(input);

                openCatalogDetail(input, null, prev);
                break;

            case "cartreviewrequest":
                mRecentState = tagfrag;
                AppSession.setEmailAddress(mRecentState);

               Fragment cartfragment = new CartReviewRequestFragment();
                ((HeaderCallbacks) getActivity()).navigateTo(null);
               showFragment(cartfragment, true, "cartreviewrequest");
                break;
            case "solutioncartscreen":
                // This case does not set mRecentState itself; openCartScreen sets it only when the
                // cart has items. Because tagfrag is passed, the cart page receives
                // "solutioncartscreen" as CART_PREVIOUS, while prev goes to mPreviousPage.
                mPreviousPage = prev;
                openCartScreen(tagfrag);
                break;

            case "switchUserAccount":
                mRecentState = tagfrag;
                AppSession.setEmailAddress(mRecentState);

                cataloginFragment = new AccountSwitchFragment();
                args= new Bundle();
                // This page and the three below are reached from the cart, so each is given
                // "solutioncartscreen" as its previous page.
                args.putString("SWITCHACCOUNT_PREVIOUS", "solutioncartscreen");
                cataloginFragment.setArguments(args);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(cataloginFragment, true, tagfrag);
                break;

            case "guestcheckoutfromcart":
                mRecentState = tagfrag;
                AppSession.setEmailAddress(mRecentState);

                cataloginFragment = new GuestCheckoutFragment();
                args= new Bundle();
                args.putString("CART_GUESTCHECKOUT_PREVIOUS", "solutioncartscreen");

                cataloginFragment.setArguments(args);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(cataloginFragment, true, tagfrag);
                break;

            case "AccountOnLaunchfromCart":
                mRecentState = tagfrag;
                AppSession.setEmailAddress(mRecentState);

                cataloginFragment = new AccountOnLaunchFragment();
                args= new Bundle();
                args.putString("ACCOUNT_ONLAUNCH_PREVIOUS", "solutioncartscreen");

                cataloginFragment.setArguments(args);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(cataloginFragment, true, tagfrag);
                break;

            case "cataloglocationsearch":
                AppSession.setEmailAddress(tagfrag);
                mRecentState = tagfrag;
                cataloginFragment = new CatalogLocationFragment();
                args= new Bundle();
                args.putString("CATLOC_PREVIOUS", "solutioncartscreen");
                cataloginFragment.setArguments(args);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(cataloginFragment, true, tagfrag);
                break;
        }

    }


    /*
     * Handles the header back icon: restores the previous page state and
     * header title, then pops the child back stack.
     * Returns true if the back stack was not empty.
     */
    public  boolean handleHeaderIcon(String catalogPageTag,String backPrevPage){

        String prevTag = null;
        AppLogger.debug("SolutionsContainer", "Enter headerIconListener ()  *** catalogPage== "+catalogPageTag+"   &&prevpage="+backPrevPage);

        // Each case sets the AppSession tag and header title for the page being returned to, not
        // the one being left. For example, leaving a catalog detail returns to the details page,
        // so the header shows mSelectedSolution.
        switch (catalogPageTag) {
            case "solutiondetailsfragment":
                // prevTag is still null here, so the header shows no title, as on the home page.
                AppSession.setEmailAddress("solutions");
                ((HeaderCallbacks)getActivity()).navigateTo(prevTag);
                break;
            case "catalogdetalfromSol":
                AppSession.setEmailAddress("solutiondetailsfragment");
                ((HeaderCallbacks) getActivity()).navigateTo(mSelectedSolution);
                break;
            case "solutioncartscreen":
                // A null backPrevPage falls back to where the cart was opened from. Because the
                // parameter itself is reassigned, mRecentState below also receives this fallback.
                // Example: the cart was opened with prev "catalogdetalfromSol" and back is pressed
                // with null, so the header shows mSelectedCatalogItem.
                if (backPrevPage == null)
                    backPrevPage = mPreviousPage;
                AppSession.setEmailAddress(backPrevPage);
                AppLogger.debug("SolutionsContainer", "CART_ onback prev = " + backPrevPage);
                switch (backPrevPage) {
                    case "solutiondetailsfragment":
                        prevTag = mSelectedSolution;
                        ((HeaderCallbacks) getActivity()).navigateTo(prevTag);
                        break;
                    case "catalogdetalfromSol":
                        prevTag = mSelectedCatalogItem;
                        ((HeaderCallbacks) getActivity()).navigateTo(prevTag);
                        break;
                    default:
                        ((HeaderCallbacks) getActivity()).navigateTo(prevTag);
                }

                break;
            case "cataloglocationsearch":
                AppSession.setEmailAddress("solutioncartscreen");
                ((HeaderCallbacks) getActivity()).navigateTo(prevTag);
                break;
            default:
                // Unknown pages pass backPrevPage through unchanged, and it may be null.
                AppSession.setEmailAddress(backPrevPage);
                prevTag = null;
                ((HeaderCallbacks) getActivity()).navigateTo(prevTag);
                break;
        }
        // The header is updated before the pop. Which entries get popped is decided per page in
        // popToPreviousPage.
        boolean flag = popToPreviousPage(catalogPageTag);
        // mRecentState takes backPrevPage in every case; only the cart case may have replaced it
        // with mPreviousPage.
        mRecentState = backPrevPage;
        return flag;
    }

    private void openCartScreen(String previousTag) {
        // An empty cart never opens the cart page. Instead the activity is asked to go home, and
        // mRecentState stays unchanged.
        if(AppSession.getCartItemCount()>0) {

            mRecentState = "solutioncartscreen";
            AppSession.setEmailAddress(mRecentState);
            ((HeaderCallbacks)getActivity()).navigateTo(null);

            Fragment cartfragment;
            Bundle args = new Bundle();
            // The phone or tablet cart class is chosen by the same R.bool.isTabletRes flag that
            // popAndShareCart uses to pick its cast, so the two must stay in step.
            if(!getResources().getBoolean(R.bool.isTabletRes)) {
                cartfragment = new CartHomeFragment();
            }else
                cartfragment = new com.lansara.hercmobileapp.catalog.ui.itemdetails.CartHomeFragment();

            args.putString("CART_PREVIOUS", previousTag);
            cartfragment.setArguments(args);
            // Registered under "solutioncartscreen", the tag that popAndShareCart looks up.
            showFragment(cartfragment, true, "solutioncartscreen");

        }else{
            ((HeaderCallbacks)getActivity()).onHomeRequested();

        }

    }

    private void openCatalogDetail(String input, String parentCategory,String prevPage){
        Fragment fragment;
        Bundle args  = new Bundle();
        args.putString("SELECTED_EQUIPMENT", input);
        args.putString("ITEMDETAIL_PREVIOUS", prevPage);

        // PARENT_CATEGORY is added only when given. navigateTo always passes null, so catalog
        // details opened from here never receive it.
        if(parentCategory!=null)
            args.putString("PARENT_CATEGORY", parentCategory);


        // Same phone and tablet split as the cart page. The page is registered under
        // "catalogdetalfromSol".
        if(!getResources().getBoolean(R.bool.isTabletRes)) {
            fragment = new CatalogItemDetailsFragment();
        }else
            fragment = new com.lansara.hercmobileapp.catalog.ui.itemdetails.CatalogItemDetailsFragment();

        fragment.setArguments(args);
        showFragment(fragment, true,"catalogdetalfromSol");
    }
}
