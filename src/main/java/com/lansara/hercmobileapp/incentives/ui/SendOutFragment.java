/*
 * Shows the final confirmation once a redemption request has returned status 200. It fills the
 * "more points" message with a value from the hosting IncentiveBaseActivity and marks step 4 in
 * that activity. It also reports an analytics state that includes the product name passed in its
 * arguments. Its OK button pops the back stack down to the INCENTIVES_HOME entry.
 */
package com.lansara.hercmobileapp.incentives.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;

/**
 * Confirmation page shown after an incentive item is redeemed
 */
public class SendOutFragment extends Fragment {

	Button okButton;
	String productName;
	TextView morePointsText;
	View rootView;
	IncentiveBaseActivity baseActivity;

	/**
	 * Only hides the keyboard when the activity has a focused view, because the window token is
	 * taken from that view.
	 */
	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.setContext(getActivity());
		Config.setDebugLogging(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_incentive_sendout,
				container, false);
		// The host activity must be an IncentiveBaseActivity, since the points text and the step
		// marker both come from it.
		baseActivity = (IncentiveBaseActivity)getActivity();
		okButton = rootView.findViewById(R.id.okbtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the INCENTIVES_HOME entry
				// is popped along with every entry above it, including this page.
				getFragmentManager().popBackStack("INCENTIVES_HOME",1);
			}
		});
		morePointsText=rootView.findViewById(R.id.more_points);
		String targetPoints=baseActivity.getMorePoints();
		// Every "300" in the layout text is replaced by the activity's value; with "500", a text
		// containing "300pts" becomes "500pts".
		String textToSpan=morePointsText.getText().toString().replace("300",targetPoints);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(textToSpan);
		// Colours the first "<points>pts" run yellow; for "500" that covers the six characters of
		// "500pts". The text must contain that run, because indexOf returns -1 otherwise.
		spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(baseActivity, R.color.yellow)),textToSpan.indexOf(targetPoints+"pts"),textToSpan.indexOf(targetPoints+"pts")+ (targetPoints+"pts").length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Only the digits of the first occurrence of the points value are enlarged, to 1.2 times
		// their size.
		spannableString.setSpan(new RelativeSizeSpan(1.2f), textToSpan.indexOf(baseActivity.getMorePoints()), textToSpan.indexOf(baseActivity.getMorePoints())+ baseActivity.getMorePoints().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		morePointsText.setText(spannableString, TextView.BufferType.SPANNABLE);
		if(getArguments() != null) {
			// Without arguments productName stays null, and string concatenation in onResume
			// writes "null" into the page name.
			productName  = getArguments().getString("ProductName");
		}
		baseActivity.setCurrentStep(4);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the lifecycle data collection that onResume restarts.
		Config.pauseCollectingLifecycleData();
	}

	@Override
	public void onResume() {
		super.onResume();
		Config.collectLifecycleData(getActivity());
		// For a product titled "Mug" the state is
		// "myaccount:incentives:productname=Mug:confirmation".
		String pageName = "myaccount:incentives:productname=" + productName + ":confirmation";
		Analytics.trackState(pageName, UserSession.getInstance(getActivity()).getPageStatusMap(pageName));
	}
}
