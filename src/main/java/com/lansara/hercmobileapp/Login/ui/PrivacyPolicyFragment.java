/*
 * Shows the privacy policy in a WebView and, when the arguments ask for it, a checkbox and a Next
 * button that must be used to finish logging in. onCreate reads the arguments: whether acceptance
 * is shown, a flow marker and a previous-screen code. The Next button marks the session as logged
 * in, sets policyAccepted and calls loadTermsAndConditions. That method sends the user's
 * acceptance, and on a "200" status it saves the credentials and opens either the account success
 * screen or the next screen. onPause reads policyAccepted, and any pause while it is still false
 * logs the user out through LoginHomeActivity.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.storage.SecurePreferences;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Privacy Policy screen
 */
public class PrivacyPolicyFragment extends LoginBaseFragment{

	private ImageView headerLeftImage;
	private HertzVitesseBoldTextView headerTitle;
    private WebView webView;

    /**
     * This is true only when the arguments set ENABLE_ACCEPTPOLICY; it decides whether the accept
     * row is made visible.
     */
    private boolean acceptPolicyEnabled = false;
    private RelativeLayout acceptPolicyLayout = null;
    private HertzDINNextLTProBoldButton acceptPolicyNextButton = null;
    private CheckBox acceptPolicyCheckbox = null;
    SharedPreferences sharedPreferences = null;
    /**
     * This is opened under the same "USER_PREF" name as sharedPreferences. USER_ID and PASS are
     * written here, while ISLOGIN goes to the plain preferences.
     */
    SecurePreferences userPrefs;
    private UserSession user = null;
    private StringCallback responseListener;
    /**
     * The response handler compares this with "Sign Up" to choose between the account success
     * screen and launchNextScreen.
     */
    private String newPassword = null;
    /**
     * This stays 0 when it is absent from the arguments. The value 101 changes both the Next
     * button's branch and the response handler's branch.
     */
    private int previousScreen = 0;
    /**
     * Only the Next button sets this, and only after the box is checked. onPause reads it to
     * decide whether to log out.
     */
    private boolean policyAccepted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        userPrefs = new SecurePreferences(getActivity(),"USER_PREF", AppUrls.CHANNEL_CODES, true);

        // With no arguments, the fields keep their defaults of false, null and 0, so the accept
        // row stays as the layout defines it.
        Bundle bundle = this.getArguments();
        if(bundle !=null) {
            acceptPolicyEnabled = bundle.getBoolean("ENABLE_ACCEPTPOLICY");
            newPassword = bundle.getString("ACCOUNT_NEW_PASSWORD");
            previousScreen = bundle.getInt("PRIVACY_PREVIOUS_SCREEN");
        }
        user = UserSession.getInstance(getActivity());
        AppLogger.debug("SETTING_PRIVACY", "mIsAcceptNeedEnable =" + acceptPolicyEnabled);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        if (user == null) {
            user = UserSession.getInstance(getActivity());
        }

		
		View view = inflater.inflate(R.layout.fragment_settings_privacy_policy, container, false);

		webView = view.findViewById(R.id.web_view);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
		// The header title and left image are looked up in the activity's layout, so the hosting
		// activity must contain these ids.
		headerTitle = getActivity().findViewById(R.id.hertz_header);
		headerTitle.setText(getResources().getString(R.string.setting_privacypolicy));
		
		headerLeftImage = getActivity().findViewById(R.id.header_leftimage);
		headerLeftImage.setVisibility(View.GONE);

        acceptPolicyLayout = (RelativeLayout) view.findViewById(R.id.accept_policy_layout);
        acceptPolicyCheckbox = (CheckBox) view.findViewById(R.id.accept_policy_checkbox);

        acceptPolicyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // The tick drawable is swapped on every change so that the custom image follows the
               // checked state.
               if(acceptPolicyCheckbox.isChecked()) {
                   acceptPolicyCheckbox.setButtonDrawable(R.drawable.tickmark_select_png);
               }
               else {
                   acceptPolicyCheckbox.setButtonDrawable(R.drawable.tickmark_unselect);
               }
            }
        });

        acceptPolicyNextButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.accept_policy_Nextbtn);

        acceptPolicyNextButton.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
               // An unchecked box only shows the terms alert, and policyAccepted stays false, so a
               // later pause still logs out.
               if(acceptPolicyCheckbox.isChecked()) {
                   // Both branches set logged-in and policyAccepted. Only code 101 also sets the
                   // tracking flag to "True".
                   if(previousScreen == 101) {
                       if(user == null) {
                           user = UserSession.getInstance(getActivity());
                       }
                       user.setLoggedIn(true);
                       policyAccepted = true;
                       user.setTrackingFlag("True");
                   }
                   else {
                       if(user == null) {
                           user = UserSession.getInstance(getActivity());
                       }
                       policyAccepted = true;
                       user.setLoggedIn(true);
                   }
                   // The session is already marked logged in before the server replies; the
                   // handler sets it again on a "200" status.
                   loadTermsAndConditions(user);
               }
               else {
                   new DialogHelper().showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.terms_condn), getActivity());
               }



           }
        });

		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            //show the web page in webview but not in web browser
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // mailto and tel links are passed to other apps. A missing handler is ignored, and
                // returning true stops the WebView from trying to load the scheme itself.
                if (request.getUrl().toString().startsWith("mailto:")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, request.getUrl());
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        // no app installed that can handle this link
                    }
                    return true;
                } else if (request.getUrl().toString().startsWith("tel:")) {
                    Intent mobIntent = new Intent(Intent.ACTION_DIAL, request.getUrl());
                    try {
                        startActivity(mobIntent);
                    } catch (ActivityNotFoundException e) {
                        // no app installed that can handle this link
                    }
                    return true;
                } else {
                    // Every other link loads in this same WebView instead of an external browser.
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
            }

            // This is the String overload of the same routing. The framework calls it on versions
            // before API 24, where the WebResourceRequest variant is not used.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app installed that can handle this link
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app installed that can handle this link
                    }
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        
		// Brand code "CR" selects the CA policy; every other brand gets the US policy.
		if(AppUrls.BRAND_CODE.equals("CR")){
			webView.loadUrl(AppUrls.CA_PRIVACY_POLICY_URL);
		}else{
			webView.loadUrl(AppUrls.US_PRIVACY_POLICY_URL);
		}
        webView.setOnKeyListener(new View.OnKeyListener()
        {

            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Back steps through the WebView's history. The key is consumed on both down and
                // up, but goBack runs only on up, so one press moves back one page. With no
                // history, false leaves Back to the fragment and activity.
                if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
                {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
        // The accept row is only ever made visible here, never hidden, so its default visibility
        // comes from the layout.
        if(acceptPolicyEnabled)
		   acceptPolicyLayout.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
        AppLogger.debug("LOGIN_Privacy"," 111 "+policyAccepted);
        // Any pause before acceptance logs out, including leaving the app or viewing the policy
        // without an accept row.
        if(!policyAccepted) {
            AppLogger.debug("LOGIN_Privacy","222"+policyAccepted);
            ((LoginHomeActivity)getActivity()).logout();
        }

	}

    public void loadTermsAndConditions(UserSession userSession) {
        // The passed session replaces the field, so the callback below works on this instance.
        this.user = userSession;
        AppLogger.debug("temp Password", "Navigation");
        responseListener = new StringCallback() {

            @Override
            public void onResult(String result) {

                try {

                    // A null or empty result is ignored without any alert.
                    if (result != null && !result.equals("")) {
                        // The plain codes "701" and "700" are handled before JSON parsing, because
                        // they are not JSON objects.
                        if (result == "701" || result.equals("701")) {
                            alertHelper.showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.server_down), getActivity());
                        } else if (result == "700" || result.equals("700")) {
                            alertHelper.showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.connection_retry), getActivity());
                        } else {
                            JSONObject loginresponse = new JSONObject(result);
                            AppLogger.debug("new Password", result);
                            // Only a "Status Code" of "200" goes on; other statuses do nothing. If
                            // the key is missing, getString throws and the catch below handles it.
                            if (loginresponse.getString("Status Code").equals("200")) {
                                user.setLoggedIn(true);

                                if(loginresponse.has("IsSuccess")) {
                                    AppLogger.debug("LOGIN_PRIVACY", loginresponse.getString("IsSuccess"));
                                }
                                // The 101 path saves the credentials and returns, so the shared
                                // save and launch after this block run only for other codes.
                                if(previousScreen == 101) {
                                    if(newPassword != null && newPassword.equals("Sign Up")) {
                                        //Creating Account and Logging in for new user
                                        Fragment fragment = new AccountSuccessFragment();
                                        // If the fragment was detached before the reply arrived,
                                        // getActivity() is null and no transaction is made.
                                        if (getActivity() != null) {
                                            FragmentTransaction ftransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            ftransaction.replace(R.id.account_frag_container,fragment, null);
                                            ftransaction.addToBackStack(null);
                                            ftransaction.commit();
                                        }
                                    }
                                    else {
                                       //Login for existing user
                                        ((HeaderCallbacks)getActivity()).setLoadingState(true);
                                        ((LoginHomeActivity) getActivity()).launchNextScreen();
                                    }
                                    // The email is stored as USER_ID and the zip code as PASS in
                                    // the secure store. ISLOGIN is committed synchronously to the
                                    // plain preferences.
                                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                    userPrefs.putString("USER_ID", user.getEmail());
                                    userPrefs.putString("PASS",user.getZipCode());
                                    prefsEditor.putBoolean("ISLOGIN", user.isLoggedIn());
                                    prefsEditor.commit();
                                    return;
                                }
                                user.setLoggedIn(true);
                                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                userPrefs.putString("USER_ID", user.getEmail());
                                userPrefs.putString("PASS",user.getZipCode());
                                prefsEditor.putBoolean("ISLOGIN", user.isLoggedIn());
                                prefsEditor.commit();
                                ((HeaderCallbacks) getActivity()).setLoadingState(true);
                                ((LoginHomeActivity) getActivity()).launchNextScreen();

                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and missing keys end up here; they are printed, and the user
                    // gets no alert.
                    e.printStackTrace();
                }
            }
        };

        // The email is trimmed when it exists. A null email leaves UserID out of the request,
        // because org.json's put with a null value removes the key.
        String emailId = userSession.getEmail();
        if (userSession.getEmail() != null)
            emailId = userSession.getEmail().trim();
        // This query-string form is built only for the log; the request itself uses jsonInput.
        AppLogger.debug("LoginPrivacy", "JSONinput after conversion == " + DialogHelper.toJsonInput("https://aemweb.example/c/aem/servlets/myaccservices/app.termAndCondition.json?UserID=" + emailId + "&IsTandCselected=True"));
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("UserID", emailId);
            jsonInput.put("IsTandCselected", "True");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No method is called on the loader after construction. It receives the input, the
        // endpoint, the callback and the activity, and responseListener handles the outcome.
        new HertzServiceLoader(jsonInput, "https://aemweb.example/c/aem/servlets/myaccservices/app.termAndCondition.json?", responseListener, getActivity());
    }

}
