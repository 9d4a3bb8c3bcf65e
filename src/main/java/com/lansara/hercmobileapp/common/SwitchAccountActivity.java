/*
 * Hosts AccountSwitchFragment under a shared header fragment, picked by the CATALOG_PAGE intent
 * extra. The current module name is stored with AppSession.setEmailAddress and read back with
 * getEmailAddress in onHeaderItemSelected and onBackPressed, which ignore the module they are
 * passed. When the fragment reports a pick with 1001, the activity finishes with result -1
 * (RESULT_OK) if it was opened from RentalsMainActivity. Otherwise it goes through onBackPressed,
 * which restores the previous module, refreshes the header images and leaves.
 */
package com.lansara.hercmobileapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.AccountSwitchFragment;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;

import java.lang.ref.WeakReference;

/**
 * Activity that hosts the switch account fragment together with the
 * common header fragment.
 * 
 */
public class SwitchAccountActivity extends HercBaseActivity {
 
	/**
	 * A weak reference lets onBackPressed reach the header without holding on to it after the
	 * fragment manager releases it.
	 */
	private WeakReference<HeaderFragment> previousPageRef = null;
	private String previousPage = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.debug(
				"SwitchAccountActivity",
				"In onCreate, savedinstancecstate = "
						+ savedInstanceState);
		setContentView(R.layout.activity_catalog_home);
		Fragment fragment = null;
		Intent intent = getIntent();
		String currFragment = intent
				.getStringExtra("CATALOG_PAGE");

		previousPage = intent.getStringExtra("SWITCHACCOUNT_PREVIOUS");
		// The header fragment is created here on a fresh start, or looked up by tag after a
		// restore. The local reference keeps it reachable until it is added below.
		HeaderFragment header = savedInstanceState == null ? new HeaderFragment()
				: (HeaderFragment) getSupportFragmentManager().findFragmentByTag("commonheaderfragment");
		previousPageRef = new WeakReference<>(header);

		AppSession.setEmailAddress(currFragment);

		switch (currFragment) {

		case "switchUserAccount":
			fragment = new AccountSwitchFragment();
			
				Bundle args = new Bundle();
			args.putString("SWITCHACCOUNT_PREVIOUS",previousPage);
			fragment.setArguments(args);
			break;
		}
		// After a restore, the fragment manager re-adds both fragments itself, so adding them only
		// on a fresh start avoids duplicates.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (header != null) {
				transaction.add(R.id.catheader_container, header,
					"commonheaderfragment");
			}
			transaction.add(R.id.catalog_container, fragment,
					currFragment);
			transaction.commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_catalog_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onHeaderItemSelected(int option, String currModule) {

		// The stored module replaces the one passed in, so the switch below depends on the value
		// set in onCreate.
		currModule = AppSession.getEmailAddress();

		AppLogger.debug("SwitchAccountActivity",
				"Enter onHeaderTabOptionSelected, currModule= " + currModule);
		switch (currModule) {
	 


		case "switchUserAccount":
			if (option == 1001) {
				// When opened from RentalsMainActivity, this hides the keyboard and returns
				// RESULT_OK to the caller. For any other caller it goes through onBackPressed so
				// that the previous module is restored.
				if(previousPage.equalsIgnoreCase("RentalsMainActivity")){
					onBackRequested();
					finishWithResult(-1);
				}else{
					onBackRequested();
					onBackPressed();
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		String currModule = AppSession.getEmailAddress();
		AppLogger.debug("SwitchAccountActivity",
				"onBackPressed ---currModule= " + currModule + " & preiv = "
						+ previousPage);
		switch (currModule) {
		case "switchUserAccount":
			// The previous page's name is restored before leaving, so the next screen reads its
			// own module.
			AppSession.setEmailAddress(previousPage);
			if (this.previousPageRef.get() != null)
				this.previousPageRef.get().updateHeaderImages(null);
			// "account" just finishes, and RentalsMainActivity also sets result -1. For any other
			// page, the super call below handles the back step.
			if (previousPage.equals("account")) {
				
				this.finish();
			}else{
				if(previousPage.equalsIgnoreCase("RentalsMainActivity")){
					finishWithResult(-1);	
					this.finish();
				}
			}

			break;

		}

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Sets the result with an empty Intent, then finishes.
	 */
	private void finishWithResult(int result) {
		Intent intent = new Intent();
		setResult(result, intent);
		finish();
	}
}
