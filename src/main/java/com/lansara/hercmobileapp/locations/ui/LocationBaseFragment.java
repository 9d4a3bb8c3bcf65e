package com.lansara.hercmobileapp.locations.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.photobook.ui.BitmapCache;
import com.lansara.hercmobileapp.photobook.ui.PhotoImageLoader;
import com.lansara.hercmobileapp.util.AppLogger;

import java.text.DecimalFormat;
import java.util.List;

public class LocationBaseFragment extends Fragment {

	protected PhotoImageLoader.ImageLoadCallback listener = null;
	protected BitmapCache photoBookHelper = new BitmapCache();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Converts density-independent pixels to whole pixels, rounding to the nearest. Example: 14 dp
	 * at density 2.625 gives 36.75 + 0.5 = 37.25, truncated to 37 px.
	 */
	public static int dpToPx(Context ctx, int dp) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * update the map screen for the given page and optionally pop the back
	 * stack
	 *
	 * @param shouldPop whether the back stack should be popped
	 * @param page      indicate which page the user is on
	 */
	public boolean popFragment(boolean shouldPop, String page) {
		// Reports true whenever the back stack had entries on entry, even if nothing is popped
		// afterwards.
		boolean pop = false;
		FragmentManager fm = getChildFragmentManager();
		AppLogger.debug("LOCATION_BASE","pop fragment: " + fm.getBackStackEntryCount());
		if (fm.getBackStackEntryCount() > 0) {
			pop = true;
			List<Fragment> fraglist = fm.getFragments();
			if (fraglist != null && fraglist.size() > 0) {
				// A null page throws here, since a switch on a String dereferences it.
				switch (page) {
					// On the map page, the back action toggles the search bar rather than leaving
					// the page.
					case "locations":
						//check if map is visible and toggle search bar
						LocationsMapFragment mapFragment = (LocationsMapFragment) fm.findFragmentByTag(page);
						if (mapFragment != null && mapFragment.isVisible()) {
							// is search Box visible?
							if (mapFragment.isSearchVisible()) {
								mapFragment.hideSearchBar();
							} else {
								mapFragment.showSearchBar();
							}
						}
						break;
					// Coming back from the list restores the map with the search bar hidden and
					// the state's branches reloaded.
					case "locationlist":
						mapFragment = (LocationsMapFragment) fm.findFragmentByTag("locations");
						if (mapFragment != null && mapFragment.isVisible()) {
							mapFragment.hideSearchBar();
							mapFragment.loadBranchesForState();
						}
						break;
				}

				if (shouldPop) {
					fm.popBackStack();
				}
			}
		}

		return pop;
	}

	/**
	 * pop the current fragment off the back stack. act as header icon
	 * listener
	 *
	 * @param currPage indicate which page the user is on
	 */
	public boolean popToPage(String currPage) {
		// Returns true only when the back stack had at least one entry.
		boolean pop = false;
		FragmentManager fm = getChildFragmentManager();
		AppLogger.debug("LOCATION_BASE","pop fragment: " + fm.getBackStackEntryCount());
		if (fm.getBackStackEntryCount() > 0) {
			pop = true;
			List<Fragment> fraglist = fm.getFragments();
			if (fraglist != null && fraglist.size() > 0) {
				// pop fragment
				AppLogger.debug("LOCATION_BASE", "Enter headerIconListener ()  *** fraglist.size()== "
						+ fraglist.size());
				AppLogger.debug("LOCATION_BASE","Enter headerIconListener ()  *** currPage== "
						+ currPage);
				fm.popBackStack();
			}
		}
		return pop;
	}

	/**
	 * show fragment in side the container
	 *
	 * @param fragment        the fragment to be switched in
	 * @param addToBackStatck determine if this switching can be revert
	 * @param fromScreen      the tag of the fragment being shown
	 */
	public void showFragment(Fragment fragment, boolean addToBackStatck,
							 String fromScreen) {
		// all switching should be done inside a frame layout inside the
		// containing fragment
		final FragmentManager fm = getChildFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.location_ui_container, fragment, fromScreen);
		if (addToBackStatck) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	/**
	 * Create bitmap to be diplayed as marker photo
	 */
	public Bitmap createMarkerBitmap(int id, String label, String LabelMode) {
		// The decoded resource is copied as mutable ARGB_8888 because a Canvas can draw only onto
		// a mutable bitmap.
		Bitmap newBmp = BitmapFactory
				.decodeResource(getResources(), id).copy(
						Bitmap.Config.ARGB_8888, true);
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dpToPx(getActivity(), 14));
		Rect textRect = new Rect();
		// A null label throws here.
		paint.getTextBounds(label, 0, label.length(), textRect);
		Canvas canvas = new Canvas(newBmp);
		// Labels that would not fit within the bitmap width minus a 4 px margin are redrawn at
		// half the text size.
		if (textRect.width() >= (canvas.getWidth() - 4))
			paint.setTextSize(dpToPx(getActivity(), 7));
		int xPos = (canvas.getWidth() / 2) - 2;
		// 2 pixel padding right
		int yPos = 0;
		// Any mode other than these two leaves yPos at 0, putting the baseline on the top edge so
		// the text falls mostly outside the bitmap.
		if (LabelMode.equals("BY_TWICE")) {
			// Ascent is negative, so subtracting half of descent plus ascent puts the text's
			// visual middle on the target line instead of its baseline.
			yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint
					.ascent()) / 2));
		} else if (LabelMode.equals("BY_TRICE")) {
			yPos = (int) ((canvas.getHeight() / 3) - ((paint.descent() + paint
					.ascent()) / 2));
		}
		// draw text to the Canvas center
		canvas.drawText(label, xPos, yPos, paint);
		return newBmp;
	}

	/**
	 * Great-circle (haversine) distance, returned as a whole number of miles.
	 */
	public static double distanceInMiles(LatLng latLng, LatLng latLng2) {
		double lat1 = latLng.latitude;
		double lng1 = latLng.longitude;
		double lat2 = latLng2.latitude;
		double lng2 = latLng2.longitude;

		double earthRadius = 6371; //kilometers
		double dLat = Math.toRadians(lat2-lat1);
		double dLng = Math.toRadians(lng2-lng1);
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
						Math.sin(dLng/2) * Math.sin(dLng/2);
		double c = 2 * Math.asin(Math.sqrt(a));
		double dist = earthRadius * c / 1.0;
		double km2mi = 0.6214;
		DecimalFormat df = new DecimalFormat("####");
		// The kilometre value is rounded to a whole number before conversion. Example: 100.4 km
		// becomes 100, times 0.6214 is 62.14, which rounds to 62 miles.
		dist = Double.valueOf(df.format(dist));
		double dm = Math.round(dist * km2mi * 100.0 / 100.0);
		return dm;
	}
}
