/*
 * Lets the user send the app to an email address and then acts on the server's reply. onCreateView
 * fills the points message from the host IncentiveBaseActivity and applies the SHOW_BANNER
 * argument. It also wires a send button that checks the address and posts UserName and Email as
 * JSON through the service loader. The shared responseCallback reads the reply: a 200 with
 * isLimitCrossed adds IncentiveSharedFragment on the back stack, a 500 clears the field and shows
 * the already-shared message, and any other code shows a generic alert. onResume and onPause start
 * and pause analytics lifecycle collection and report this screen's state.
 */
package com.lansara.hercmobileapp.incentives.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import org.json.JSONException;
import org.json.JSONObject;

public class IncentiveShareAppFragment extends Fragment{

 IncentiveBaseActivity activity;
 /**
  * Shows the input validation alerts; dialogHelper, created in onCreateView, shows the messages
  * from the server reply.
  */
 DialogHelper alertHelper = new DialogHelper();
 DialogHelper dialogHelper;
 UserSession userSession;
 /**
  * Read from the SHOW_BANNER argument; it decides both whether the banner is visible and which
  * title string is shown.
  */
 private boolean bannerVisible;
 StringCallback responseCallback;
   HertzGothamNarrowBookTxtView messageText,titleText;
 EditText emailField;
 TextView sendButton;
 ImageView backButton;
 LinearLayout banner;


 private View rootView;

 /**
  * Hides the soft keyboard of whichever view has focus in the host activity, and does nothing when
  * no view is focused.
  */
 public void hideKeyboard() {
  InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
  if(getActivity().getCurrentFocus()!=null) {
   inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
 }
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  Config.setContext(getActivity());
  Config.setDebugLogging(Boolean.TRUE);
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

  rootView = inflater.inflate(R.layout.fragment_incentives_share_app, container, false);
  // The host must be an IncentiveBaseActivity or this cast throws ClassCastException; its
  // getPoints() supplies the points shown on this screen.
  activity = (IncentiveBaseActivity) getActivity();
  userSession = UserSession.getInstance(getActivity());
  dialogHelper=new DialogHelper();

  emailField=rootView.findViewById(R.id.incentives_share_app_mail);
  titleText=rootView.findViewById(R.id.textView2);
  messageText=rootView.findViewById(R.id.incentivesmessage);
  banner=rootView.findViewById(R.id.incentiveBanner);
  FontManager fontManager = FontManager.getInstance(getContext());
  // For example, if getPoints() returns "450", finalText is "450 pts". The message must contain
  // this exact text after the replace, because otherwise indexOf returns -1 and the colour span
  // cannot be set.
  String finalText = activity.getPoints()+" pts";
  // The layout text holds "300" as a placeholder for the current points
  String message = messageText.getText().toString().replace("300", activity.getPoints());
  Spannable spannableString = new SpannableStringBuilder(message);
  spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.yellow)), message.indexOf(finalText),
          message.indexOf(finalText) + finalText.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  // Ends at the length of the replaced message, so the typeface span covers the whole text.
  spannableString.setSpan(new CustomTypefaceSpan(fontManager.getMessageTypeface()), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  // Draws the down-arrow drawable in place of the message's last character.
  spannableString.setSpan(new ImageSpan(getActivity(), R.drawable.text_arrow_dwn), spannableString.length()-1, spannableString.length(), 0);
  // Enlarges the first occurrence of the points value by 1.2 times; with "450" these are the same
  // three digits coloured yellow above.
  spannableString.setSpan(new RelativeSizeSpan(1.2f), message.indexOf(activity.getPoints()),
          message.indexOf(activity.getPoints())+(activity.getPoints().length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  messageText.setText(spannableString, TextView.BufferType.SPANNABLE);
  Bundle bundle = this.getArguments();

  // Without arguments, the banner and the title keep the state set in the layout.
  if (bundle!=null) {
   bannerVisible = bundle.getBoolean("SHOW_BANNER");
   banner.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
   titleText.setText(bannerVisible ? getResources().getString(R.string.incentives_share_message) : getResources().getString(R.string.incentives_share_message_threshold));
  }

  responseCallback = new StringCallback()
  {
   @Override
   public void onResult(String response)
   {
    try
    {
     JSONObject jsonPostObject = new JSONObject(response);
     // A reply without a "Status Code" entry throws JSONException and lands in the catch below, so
     // the user sees nothing.
     if (jsonPostObject.getString("Status Code").equals("200"))
     {
      // A 200 reply without isLimitCrossed leaves the screen unchanged.
      if (jsonPostObject.has("isLimitCrossed")) {
       FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
       // Added to the back stack so that Back returns to this form instead of leaving with the
       // confirmation.
       fragmentTransaction.addToBackStack("SHARE_FRAGMENT");
       Fragment newFragment = new IncentiveSharedFragment();
       boolean shareshow = jsonPostObject.getBoolean("isLimitCrossed");
       // When false, the confirmation gets the reply's POINTS through setPoints (empty if absent)
       // and formats the points text itself. When true, it receives a status message through its
       // arguments and shows it as is.
       if (!shareshow) {

        String punts="";
        if (jsonPostObject.has("POINTS")) {
         punts = jsonPostObject.getString("POINTS");
        }
        if (jsonPostObject.has("Balance")) {
         String balance = jsonPostObject.getString("Balance");
         UserSession.getInstance(getActivity()).setLanguage(balance);
        }
        ((IncentiveSharedFragment) newFragment).setPoints(punts);
        // add rather than replace, so this fragment stays in the container underneath the
        // confirmation.
        fragmentTransaction.add(R.id.incentives_container, newFragment, "SHARED_FRAGMENT");
       }
       else {
        // Default text, used when the reply has no Status Message.
        String statusMsg=getResources().getString(R.string.chances_exhausted);
        if (jsonPostObject.has("Status Message")) {
         statusMsg = jsonPostObject.getString("Status Message");
        }

        Bundle argumentsOne = new Bundle();
        argumentsOne.putString("STATUS_MSG", statusMsg);
        newFragment.setArguments(argumentsOne);
        fragmentTransaction.add(R.id.incentives_container, newFragment, "SHARED_FRAGMENT");
       }

       fragmentTransaction.commit();

      }
     }
     else {
      String message;
      if(jsonPostObject.getString("Status Code").equals("500")) {
       // On a 500 the typed address is cleared before the already-shared text, or the server's
       // Status Message, is shown.
       emailField.setText("");

       message = getResources().getString(R.string.incentives_already_shared);
       if (jsonPostObject.has("Status Message")) {
        message = jsonPostObject.getString("Status Message");
       }
       dialogHelper.showMessage(message, getActivity());
      }
      else
      {
       message = getResources().getString(R.string.alert_oops);
       dialogHelper.showMessage(message, getActivity());
      }

     }
    }
    catch(Exception responseException)
    {
     // Parse errors and any other exception are only logged, so the user gets no message.
     AppLogger.warn("IncentiveShareAppFrag","IncentiveShareAppScreen Exception>>>"+responseException.getMessage());
    }
   }
  };
  sendButton=rootView.findViewById(R.id.sendbutton);

  sendButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    String mail = emailField.getText().toString().trim();
    // Input that is empty after trimming shows a required-field alert and sends nothing.
    if(mail.isEmpty())
    {
    alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.incentives_email_field), getActivity());

    }
    else if(!Patterns.EMAIL_ADDRESS.matcher(mail).matches())
    {
     alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.invalid_email), getActivity());
     // An address that fails Patterns.EMAIL_ADDRESS is cleared after the alert so the user types
     // it again.
     emailField.setText("");
    }
    else
    {
     hideKeyboard();
     String url = "https://aem.example/c/aem/servlets/services/app.shareApp.json";
     JSONObject postObject=new JSONObject();
     try {
      // UserName is the signed-in user's email from the session; Email is the recipient typed into
      // the field.
      postObject.put("UserName",userSession.getEmail());
      postObject.put("Email",mail);
     } catch (JSONException e) {
      e.printStackTrace();
     }
     // The loader posts postObject to the URL and hands the reply text to responseCallback above.
     new HertzServiceLoader(postObject,url, responseCallback,getActivity());
    }
   }
  });

  backButton=rootView.findViewById(R.id.header_leftimage);
  backButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    // Leaves through the host activity's back handling.
    activity.onBackPressed();
   }
  });


  return rootView;
 }

 @Override
 public void onPause() {
  super.onPause();
  // Paired with collectLifecycleData in onResume, so lifecycle data is collected only while this
  // screen is in the foreground.
  Config.pauseCollectingLifecycleData();
 }

 @Override
 public void onResume() {
  super.onResume();
  Config.collectLifecycleData(getActivity());
  // Reports this screen's state with the page status map the session builds for the same key.
  Analytics.trackState("myaccount:incentives:shareapp",
          UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:incentives:shareapp"));
 }

}
