/*
 * Shows the account-creation success screen with the incentive points the user earned, then hands
 * control back to the login activity. onCreate opens the incentives preferences, gives the
 * analytics library its context and turns on its debug logging. onCreateView then inflates the
 * layout, hides the activity's account header, sizes the divider from the headline and fills in
 * the points from those preferences. The points depend on incentivesPrefs, so onCreate must run
 * before onCreateView. onResume and onPause start and pause analytics lifecycle collection.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

/**
 * Success Fragment
 *
 */
public class AccountSuccessFragment extends LoginBaseFragment {

	private Button successButton;
	LinearLayout headerContainer;
    SharedPreferences incentivesPrefs = null;

    // Fields
    private HertzGothamNarrowBookTxtView earnedPointsView;
    /**
     * The screen keeps showing "0" unless the preferences hold NEWACCT_PTS.
     */
    private String earnedPoints = "0";


	 /**
     * Incentive Points
     */
    private void showIncentivePoints() {
    	String newAccountPoints = null;
    	String balancePoints = null;
        try {
        	newAccountPoints = incentivesPrefs.getString("NEWACCT_PTS", null);
        	balancePoints = incentivesPrefs.getString("BALANCE_PTS", null);
        	 
        	// The view and the session are touched only when new-account points exist, so a stored
        	// balance on its own is ignored.
        	if (newAccountPoints != null) {
        		earnedPoints = newAccountPoints;
        		if (earnedPointsView != null){
 	            	 // The points are drawn bold inside a coloured font and followed by "pts", so
 	            	 // "250" appears as a bold 250 and then pts.
 	            	 earnedPointsView.setText(Html.fromHtml("<font color=\"#ffc20f\"><b>" + this.earnedPoints + "</b>pts</font><font color=\"#ffffff\"></b>!</font>"));
 	            	
 	            }
        		if(balancePoints != null) {
        			UserSession.getInstance(getActivity()).setLanguage(balancePoints);
        		}
            }
        } catch (Exception ex) {
            AppLogger.warn("LoginBaseFragment", "IncentiveShareAppScreen Exception>>>" + ex.getMessage());
            alertHelper.showErrorAlert(getActivity().getResources().getString(R.string.alert_oops), getActivity());
        }
    }
    
  
	
	 //=================================================================
    // Lifecycle methods
    //=================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserSession.getInstance(getActivity());
		((HeaderCallbacks)getActivity()).setLoadingState(true);
		incentivesPrefs = getActivity().getSharedPreferences("INCENTIVES_PREF", Context.MODE_PRIVATE);
		// The analytics Config needs this context before onResume calls collectLifecycleData.
		Config.setContext(getActivity());
		Config.setDebugLogging(Boolean.TRUE);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_success,
				container, false);

		// The header belongs to the hosting activity's layout, not this fragment's, so it is found
		// through getActivity().
		headerContainer = getActivity().findViewById(R.id.accountheader_container);
		headerContainer.setVisibility(View.GONE);
		HertzVitesseBoldTextView head = view.findViewById(R.id.nice_text_id);
        // measure(0, 0) measures without limits and gives the headline's natural width before
        // layout, so a 300px headline yields a 150px divider.
        head.measure(0, 0);
		earnedPointsView = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.account_earned_points);
        final View divider = view.findViewById(R.id.nice_divider);
		ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
		// The params object is changed in place; because the view is not attached yet, the new
		// width takes effect at the first layout pass.
		layoutParams.width = head.getMeasuredWidth()/2;

		successButton = (Button) view
				.findViewById(R.id.acct_success_btn);

		successButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppLogger.debug("ACCOUNT_success"," Enter onresume  curr module = "+AppSession.getEmailAddress());
				((LoginHomeActivity) getActivity()).openWelcomeScreen();
			}
		});
		
		// This runs last so that earnedPointsView has already been looked up.
		showIncentivePoints();
		return view;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		Config.pauseCollectingLifecycleData();
	}

	@Override
	public void onResume() {
		super.onResume();
		Config.collectLifecycleData(getActivity());
		// Records the success page state together with the session's status map for that page
		// name.
		Analytics.trackState("accountcreation:success", UserSession.getInstance(getActivity()).getPageStatusMap("accountcreation:success"));
	}




}
