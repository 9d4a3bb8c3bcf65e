package com.lansara.hercmobileapp.common;

import androidx.fragment.app.Fragment;

/**
 * Callback interface that all activities containing this fragment must
 * implement. This mechanism allows activities to be notified of certain
 * common header back, cart & launch selection events.
 */
public interface HeaderCallbacks {

    /**
     * Implemented by every activity that hosts HeaderFragment; the fragment casts its activity to
     * this type.
     */
    void onBackRequested();
    
    void onRefreshRequested();
    
    
    /**
     * itemVal is 1001 for left, 1002 for right, or 0; HeaderFragment always passes null for
     * logout.
     */
    void onHeaderItemSelected(int itemVal, String logout);
    
    void launchScreen(String whichScreen);
   
    void setLoadingState(boolean isLoading);
    
    void replaceFragment(int containerId, String tag, Fragment fragment);

    void onHomeRequested();
    void navigateTo(String moduleName);
}
