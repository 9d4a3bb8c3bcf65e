/*
 * Hosts the locations screens as child fragments and keeps the header title and a page key in step
 * with the screen shown. navigateToLocationScreen pushes a screen onto the child back stack,
 * tagged by its type, and records that type through AppSession.setEmailAddress;
 * handleHeaderIconClick and returnToLocations pop and restore the previous key. recentState keeps
 * the last key so onResume can store it again.
 */
package com.lansara.hercmobileapp.locations.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;

public class LocationContainerFragment extends LocationBaseFragment {
    // container for all locations fragments
    private String headerTitle = null;
    /**
     * onResume writes this back through AppSession.setEmailAddress, replacing any key set while
     * this fragment was paused.
     */
    private String recentState = null;
    private DialogHelper dialogHelper;

    /**
     * Resets the key to "locations" and clears the header. popFragment then toggles the map's
     * search bar for "locations", or hides it and reloads branches for "locationlist", and pops
     * only if isSameScreenAllow is true.
     */
    public void returnToLocations(boolean isSameScreenAllow, String whatPage) {
        recentState = "locations";
        AppSession.setEmailAddress(recentState);
        ((HeaderCallbacks) getActivity()).navigateTo(null);
        popFragment(isSameScreenAllow, whatPage);
    }

    /**
     * Each case tags the screen with type and adds it to the back stack so the header icon can pop
     * it. details becomes headerTitle, which the state screens use as the state. An unknown type
     * shows nothing but still changes the key.
     */
    public void navigateToLocationScreen(String type, String details, String otherDetails) {
        AppLogger.debug("LocationContainer", "Enter navigateToLcoationScreens ()  *** " + type);
        headerTitle = details;
        recentState = type;
        AppSession.setEmailAddress(recentState);
        Bundle dataBndle = new Bundle();
        Fragment frag;
        switch (type) {
            case "locations":
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(new LocationsMapFragment(), true, type);
                break;
            case "locationlist":
                frag = new LocationsTabFragment();
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                showFragment(frag, true, type);
                break;
            case "locationstatemap":
                AppSession.setEmailAddress(type);
                AppSession.setAuthToken("locationstatelist");
                frag = new LocationsMapFragment();
                dataBndle = new Bundle();
                dataBndle.putBoolean("STATE", true);
                frag.setArguments(dataBndle);
                showFragment(frag, true, type);
                ((HeaderCallbacks) getActivity()).navigateTo(dialogHelper.getStateName(headerTitle, getContext()));
                break;
            case "locationstatelist":
                frag = new LocationStateListFragment();
                dataBndle.putString("state", headerTitle);
                frag.setArguments(dataBndle);
                showFragment(frag, true, type);
                break;
        }

    }

    /**
     * Only the two state screens pop. The state list always restores "locationlist" and the others
     * restore prevPage. E.g. currPage "locationstatemap" and prevPage "locationlist" with a
     * non-empty back stack pops one entry, sets the key to "locationlist" and returns true.
     */
    public boolean handleHeaderIconClick(String currPage, String prevPage) {
        boolean isPop;
        AppLogger.debug("LocationContainer", "Enter headerIconListener ()  *** locationPage== " + currPage + "   &&prevpage=" + prevPage);

        switch (currPage) {
            case "locationstatemap":
                AppSession.setEmailAddress(prevPage);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                isPop = popToPage(currPage);
                break;
            case "locationstatelist":
                AppSession.setEmailAddress("locationlist");
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                isPop = popToPage(currPage);
                break;
            default:
                AppSession.setEmailAddress(prevPage);
                ((HeaderCallbacks) getActivity()).navigateTo(null);
                isPop = false;
        }
        recentState = prevPage;

        return isPop;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the first navigation because the state map case and onResume both call
        // it.
        dialogHelper = new DialogHelper();
        // The map is the first screen and is pushed onto the back stack on every create. Screens
        // restored after a re-creation are popped first.
        if (savedInstanceState != null)
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        navigateToLocationScreen("locations", null, null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_home, null);

    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.debug("LocationContainer", " onPause,  Catalog mRecentState = " + recentState);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLogger.debug("LocationContainer", "onResume,  mRecentHeaderTitle = " + headerTitle);
        AppSession.setEmailAddress(recentState);
        // This is the key just stored. Only the state list shows the state name; other pages show
        // headerTitle as given.
        if (AppSession.getEmailAddress().equals("locationstatelist")) {
            ((HeaderCallbacks) getActivity()).navigateTo(dialogHelper.getStateName(headerTitle, getContext()));
        } else {
            ((HeaderCallbacks) getActivity()).navigateTo(headerTitle);
        }

    }

}
