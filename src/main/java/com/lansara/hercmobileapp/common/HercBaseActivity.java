/*
 * Base activity for the app's screens. If WelcomeScreenActivity is not yet created, onCreate
 * starts it and finishes this activity. onCreate then sets the base layout, sets up UserSession
 * and records the screen size and a thumbnail size of a quarter of the width. Each start and each
 * user interaction resets the session timeout through DateFormatter. The HeaderCallbacks methods
 * are mostly empty, except that onBackRequested hides the keyboard and onHomeRequested shows a
 * cart error dialog.
 */
package com.lansara.hercmobileapp.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DateFormatter;
import com.lansara.hercmobileapp.util.DialogHelper;

/**
 * This is the parent activity that implements the header callbacks
 * coming from the fragments.
 */
public class HercBaseActivity extends FragmentActivity implements
        HeaderCallbacks {

    public int screenWidth = 0;
    /**
     * Stays at 360 until onCreate sets it to screenWidth / 4; a screen 1080 px wide gives 270.
     */
    public int thumbnailSize = 360;
    private int screenHeight = 0;
    private DialogHelper dialogHelper = null;

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    protected void onStart() {
    	// The timeout is reset before the activity becomes visible.
    	DateFormatter.getInstance().resetTimeout(this);
        super.onStart();
    }

    @Override
    public void onUserInteraction() {
    	// Every touch or key press resets the timeout, so the session stays alive while the user
    	// is active.
    	DateFormatter.getInstance().resetTimeout(this);
    }

    @Override
    public void onHeaderItemSelected(int itemID, String pageType) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * Hides the soft keyboard if a view has focus.
     */
    @Override
    public void onBackRequested() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus()!=null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was forced open.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onHomeRequested() {
        // dialogHelper is created in onCreate, so this must not be called before onCreate has run.
        dialogHelper.showDialog(getResources().getString(R.string.cart_error_title), getResources().getString(R.string.cart_error_message), HercBaseActivity.this);
    }

    @Override
    public void onRefreshRequested() {
        // overridden from HeaderCallbacks
    }

    @Override
    public void launchScreen(String launchScreen) {
        // overridden from HeaderCallbacks
    }

    @Override
    public void replaceFragment(int layoutId, String fragTag,
                                Fragment newFragment) {
    }

    @Override
    public void setLoadingState(boolean progressState) {
    }

    @Override
    public void navigateTo(String screenName){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After finish() is called, the rest of onCreate still runs, so the layout and session are
        // set up even on an activity that is closing.
        if (!WelcomeScreenActivity.isCreated) {
            Intent welcomeActivity = new Intent(this, WelcomeScreenActivity.class);
            welcomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(welcomeActivity);
            finish();
            AppLogger.debug("HercBaseActivity", "not initialized");
        } else {
            AppLogger.debug("HercBaseActivity", " initialized");
        }


        dialogHelper = new DialogHelper();
        setContentView(R.layout.activity_herc_base);
        UserSession.getInstance(this);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        thumbnailSize = screenWidth / 4;
        System.out.print("SCREEN_WIDTH = " + screenWidth
                + "  &THUMBNAIL_SIZE= " + thumbnailSize);
    }

}
