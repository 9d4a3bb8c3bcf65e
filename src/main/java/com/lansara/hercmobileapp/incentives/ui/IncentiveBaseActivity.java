/*
 * Hosts the incentive screens in one container, starting with the home fragment, and holds state
 * those fragments share: a bitmap cache, the swag item list and the badge level. A back stack
 * listener logs each change and, once the stack is empty, refreshes the home fragment. The
 * activity also derives a tier value from a session string and reports badge events to Adobe
 * Analytics. Several alias methods route to these same members.
 */
package com.lansara.hercmobileapp.incentives.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.incentives.swag.SwagItem;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.util.AppLogger;
import com.adobe.mobile.Analytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class IncentiveBaseActivity extends HercBaseActivity {

	private FragmentTransaction transaction = null;
	private Fragment currentFragment = null;

	private BitmapCache photoBook;
	private ArrayList<SwagItem> items;
	private String badgeLevel;

	public IncentiveBaseActivity() {
		items = new ArrayList<>();
		photoBook = new BitmapCache();
		// The badge level stays WRECKING_HAMMER until a setter replaces it, and analytics events
		// report whatever value is current at that moment.
		badgeLevel = "WRECKING_HAMMER";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incentives);
		// Only a fresh start adds the home fragment. After recreation the fragment manager
		// restores it, so it is looked up by the INCENTIVES_HOME tag, which must match the tag
		// used in add.
		if (savedInstanceState == null) {
		transaction = getSupportFragmentManager().beginTransaction();
		currentFragment = new IncentiveHomeFragment();
		transaction.add(	R.id.incentives_container,
				currentFragment,
                "INCENTIVES_HOME");

		transaction.commit();
		} else {
			currentFragment = getSupportFragmentManager().findFragmentByTag("INCENTIVES_HOME");
		}

		getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());
	}

	private FragmentManager.OnBackStackChangedListener createBackStackListener() {

        return new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    int entryCount = fragmentManager.getBackStackEntryCount();
                    final String TAG = "IncentivesBaseActivity";

                    AppLogger.warn(TAG, "BackStack EntryCount is>>>>>>>>" +
                            entryCount + "Size<<<"+fragmentManager.getFragments().size());

                    if(fragmentManager.getFragments().size()>0){
                        AppLogger.warn(TAG, "Backstack Fragments are>>>>" +
                                fragmentManager.getFragments() );
                    }

                    try {
                        // An empty back stack means the first screen is showing again. The code
                        // takes the first fragment in the manager's list, or the second if that
                        // slot is null, and returns after the refresh check.
                        if (entryCount == 0) {
                            AppLogger.warn(TAG, "BackStack LastPage>>>>" + entryCount);

                            Fragment fragment  = fragmentManager.getFragments().get(0);

                            AppLogger.warn(TAG, "BackStack currentFragment>>>>" + fragment );

                            if(fragment  == null){
                                fragment  = fragmentManager.getFragments().get(1);
                            }

                            // Refresh the home screen when it becomes visible again
                            if(fragment instanceof IncentiveHomeFragment && fragment.isVisible()) {
                            	((IncentiveHomeFragment)fragment ).onResume();
                            }

                            return;
                        }

                        // Otherwise the top entry's name is used as a fragment tag, so it resolves
                        // only when the entry was added under the same name as the fragment's tag.
                        // The result is only logged.
                        String fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                        AppLogger.warn(TAG, "BackStack Previous>>>> fragmentTag>>>>>>>>" +
                                fragmentTag + "Size>>>>>" + fragmentManager.getFragments().size());

                        Fragment fragmentPop = fragmentManager.findFragmentByTag(fragmentTag);

                        AppLogger.warn(TAG, "BackStack Previous Prev Fragment added to stack>>>>>>>>" +
                                fragmentPop.getTag());

                    } catch (Exception e) {

                        // Any failure in the lookups above, such as a missing list index or an
                        // unresolved tag, ends up here and is logged.
                        AppLogger.warn(TAG, "Exception OnBackStackChangedListener>>>>>>" +
                                e.getMessage());
                        AppLogger.warn(TAG, "Exception OnBackStackChangedListener Previous>>>> fragmentTag>>>>>>>>Size>>>>>" +
                                fragmentManager.getFragments().size()   );
                    }

                }
            }
        };

    }


	@Override
	public void onBackPressed(){
		super.onBackPressed();

	}

	public BitmapCache getPhotoBook() {
		return photoBook;
	}

	public void setPhotoBook(BitmapCache photoBook) {
		this.photoBook = photoBook;
	}

	public ArrayList<SwagItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<SwagItem> items) {
		this.items = items;
	}

	public String getLoyaltyPoints() {
		return calculateLoyaltyPoints();
	}

	public String getBadgeLevel() {
		return badgeLevel;
	}

	public void setBadgeLevel(String badgeLevel) {
		this.badgeLevel = badgeLevel;
	}

	private String calculateLoyaltyPoints(){
		// Starts at 100, which is also the value returned when reading or parsing the session
		// value throws.
		String bestMatchPrice = String.valueOf(100);
		try {
			String loyaltyPoints = UserSession.getInstance(this).getLanguage();
			AppLogger.debug("Thanks Activity","EARN pts  1111= "+loyaltyPoints);
			// The session string must parse as a number. For example, 12000 passes the 10000 check
			// but not the 20000 one, so the result is 200. Any value below 5000 keeps 100.
			double loyaltyPointValue = Double.parseDouble(loyaltyPoints);
			// Higher point balances map to a higher tier value
			if (loyaltyPointValue >= 20000) {
				bestMatchPrice = "250";
			} else if (loyaltyPointValue >= 10000) {
				bestMatchPrice = "200";
			} else if (loyaltyPointValue >= 5000) {
				bestMatchPrice = "150";
			}

			// The #,### pattern adds grouping separators, but every tier value is below 1,000, so
			// the output is 250, 200, 150 or 100.
			String formatedBestMatchPrice =  (new DecimalFormat("#,###")).format(Double.parseDouble(bestMatchPrice));
			return formatedBestMatchPrice;
		}
		catch(Exception e){
			AppLogger.warn("IncentivesBaseActivity","Exception in UpdateLoyaltyPoints>>>"+e.getMessage());
		}

		return bestMatchPrice;
	}

	public void trackBadgeEvent(int eventCode) {
		HashMap<String, Object> pageEvent = new HashMap<>();
		pageEvent.put("hercApp.badgeLevel",getBadgeLevel());
		String action = "";
		// Codes 1 to 4 choose the action name. Any other code returns before anything is sent.
		switch (eventCode) {
			case 1:
				action = "hercApp.IncbenfClick";
				break;
			case 2:
				action = "hercApp.IncgetStuff";
				break;
			case 3:
				action = "hercApp.IncOrderStrt";
				break;
			case 4:
				action = "hercApp.IncOrderEnd";
				break;
			default:
				return;
		}

		// Each action carries the current badge level under the hercApp.badgeLevel key.
		Analytics.trackAction(action, pageEvent);
	}

	// The fragments reach the members above under these names as well.

	public void releaseImageCache(BitmapCache photoBook) {
		// Replaces the stored photo book with the given cache, exactly as setPhotoBook does.
		setPhotoBook(photoBook);
	}

	public ArrayList<SwagItem> getSwagItems() {
		return getItems();
	}

	public void setHammerType(String badgeLevel) {
		setBadgeLevel(badgeLevel);
	}

	/**
	 * The points one more action earns (the tier value), used in the share and redeem texts.
	 */
	public String getPoints() {
		return getLoyaltyPoints();
	}

	public String getMorePoints() {
		// Returns the same tier value as getPoints.
		return getLoyaltyPoints();
	}

	// Sections 1 (benefits) and 2 (get some stuff) and steps 3 (order started) and 4 (order sent)
	// are the badge event codes.
	public void setCurrentSection(int section) {
		// Section and step numbers pass straight through as event codes, so only 1 to 4 are
		// tracked.
		trackBadgeEvent(section);
	}

	public void setCurrentStep(int step) {
		trackBadgeEvent(step);
	}
}
