/*
 * Shows the result of sharing the app and, when OK is tapped, refreshes the user's points before
 * returning to the incentives home. The sharing screen sets it up in one of two ways. It either
 * calls setPoints before adding it, which produces a formatted points message, or passes a
 * STATUS_MSG argument, which is shown as is on a plain background. OK requests the earned points
 * for the session's email. A 200 reply stores EARNED_POINTS in the session, marks it ready and
 * pops the back stack through INCENTIVES_HOME.
 */
package com.lansara.hercmobileapp.incentives.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import org.json.JSONObject;

public class IncentiveSharedFragment extends Fragment{

 HertzGothamNarrowBookTxtView earnedPointsText=null;

 StringCallback responseCallback;

 IncentiveBaseActivity activity;
 Button okButton;
 LinearLayout backgroundLayout;

 UserSession userSession=null;

 /**
  * Set through setPoints before the fragment is shown; stays empty when no points were supplied.
  */
 String points="";

 private View rootView;

 /**
  * Builds the callback and then sends a request with no body for the session user. Uri.encode
  * escapes the email so characters such as + and @ keep their meaning in the query string.
  */
 private void requestEarnedPoints()
 {
  responseCallback=new StringCallback()
  {
   @Override
   public void onResult(String response)
   {
    try {

     JSONObject resp = new JSONObject(response);
     if (resp.getString("Status Code").equals("200")) {
      String balance = resp.getString("EARNED_POINTS");
      userSession.setLanguage(balance);
      userSession.setReady(true);
      // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so every entry down to and including
      // INCENTIVES_HOME is popped.
      getFragmentManager().popBackStack("INCENTIVES_HOME",1);
     }
    }
    catch(Exception ex)
    {
     // A reply other than 200 does nothing, and errors are only logged, so the screen stays open.
     AppLogger.warn("INCENTIVE_THANKS","incentive Exceptio"+ex.getMessage());
    }
   }
  };
  String url = "https://aem.example/c/aem/servlets/services/app.getEarnPoints.json?UserName="+Uri.encode(userSession.getEmail());
  new HertzServiceLoader(null,url, responseCallback,getActivity());
 }

 public void setPoints(String p)
 {
 points=p;
 }
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  userSession = UserSession.getInstance(getActivity());
  Config.setContext(getActivity());
  Config.setDebugLogging(Boolean.TRUE);

 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  rootView = inflater.inflate(R.layout.fragment_incentives_shared, container, false);
  activity = (IncentiveBaseActivity) getActivity();
  backgroundLayout=rootView.findViewById(R.id.ll_hammer_bg);
  earnedPointsText=rootView.findViewById(R.id.shareapp_earned_points);
  Bundle bundle = this.getArguments();
  if (bundle != null) {
   // The status message replaces the layout text and the background is removed; no points
   // formatting is applied.
   earnedPointsText.setText(bundle.getString("STATUS_MSG"));
   backgroundLayout.setBackground(null);
  }
  else {
   // The layout text holds "300" as a placeholder for the earned points
   String earnmsg = earnedPointsText.getText().toString().replace("300", points);
   earnedPointsText.setText(earnmsg);
   // Replacing again with the activity's points changes the text only if a "300" is still there
   // after the first replace.
   earnedPointsText.setText(earnedPointsText.getText().toString().replace("300", activity.getPoints()));

   // With points "450", message is "450pts" and must appear in the text, because otherwise indexOf
   // returns -1 and the colour span cannot be set.
   String message=points+"pts";
   Spannable spannableString = new SpannableStringBuilder(earnedPointsText.getText());

   spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.yellow)),
           earnedPointsText.getText().toString().indexOf(message),
           earnedPointsText.getText().toString().indexOf(message) + message.length(),
           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


   FontManager fontManager = FontManager.getInstance(activity);
   // The highlight typeface and the 1.2 size cover only the first occurrence of the number, inside
   // the yellow range.
   spannableString.setSpan(new CustomTypefaceSpan(fontManager.getHighlightTypeface()),
           earnedPointsText.getText().toString().indexOf(points), earnedPointsText.getText().toString().indexOf(points) + points.length(),
           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


   spannableString.setSpan(new RelativeSizeSpan(1.2f), earnedPointsText.getText().toString().indexOf(points),
           earnedPointsText.getText().toString().indexOf(points)+(points.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

   earnedPointsText.setText(spannableString, TextView.BufferType.SPANNABLE);
  }
  okButton=rootView.findViewById(R.id.okbtn);
  okButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {

    // Each tap sends a new request; the screen closes only after a 200 reply.
    requestEarnedPoints();
   }
  });

  return rootView;
 }

 @Override
 public void onPause() {
  super.onPause();
  // Mirrors onResume, so analytics lifecycle data stops while this screen is paused.
  Config.pauseCollectingLifecycleData();
 }

 @Override
 public void onResume() {
  super.onResume();
  Config.collectLifecycleData(getActivity());
  // Uses the session stored in onCreate to report the confirmation screen's state.
  Analytics.trackState("myaccount:incentives:shareapp:confirmation",
          userSession.getPageStatusMap("myaccount:incentives:shareapp:confirmation"));
 }

}
