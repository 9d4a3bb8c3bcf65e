/*
 * Runs the password-reset screen: a tap on the submit button checks the user-ID field, then
 * sendResetRequest posts the trimmed ID as JSON through HertzServiceLoader and handles the reply
 * in a StringCallback. A "200" status code opens ResetPasswordThankYouActivity, a status message
 * is shown as an error, and the codes "700" and "701" raise fixed alerts. The views are bound in
 * onCreateView, so any click arrives after emailInput exists. Adobe Config lifecycle collection is
 * paused in onPause and resumed in onResume, where the page state is also tracked.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends LoginBaseFragment implements View.OnClickListener {

    private Button submitButton;
    private String userId;
    private HertzDINNextLTProRegularEditText emailInput;
    private HertzVitesseBoldTextView header;
    /**
     * Replaced with a new callback on every request, so only the latest request's listener is kept
     * in the field.
     */
    private StringCallback responseListener;
    private RelativeLayout resetLayout;

    /**
     * Reads the field again rather than reusing the value checked in onClick, so both end up with
     * the same trimmed text.
     */
    public void sendResetRequest() {
        userId = emailInput.getText().toString().trim();
        responseListener = new StringCallback() {
            @Override
            public void onResult(String httpResponse) {

                try {
                    // A null or empty reply is ignored on purpose: no alert, no navigation.
                    if (httpResponse != null && !httpResponse.equals("")) {
                        // The loader reports failures as the bare strings "701" (server-down
                        // alert) and "700" (connection-retry alert); any other text is treated as
                        // a JSON body.
                        if (httpResponse == "701" || httpResponse.equals("701"))
                            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                        else if (httpResponse == "700" || httpResponse.equals("700"))
                            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                        else {
                            // A body that is not JSON, or one without a "Status Code" key, throws
                            // here or on the next check and ends up in the catch below, so the
                            // user sees nothing.
                            JSONObject ob = new JSONObject(httpResponse);
                            AppLogger.debug("forgot password Check", httpResponse);

                            // Only the exact string "200" counts as success; for example {"Status
                            // Code":"400","Status Message":"..."} shows that message, and a
                            // non-200 reply with no message shows nothing.
                            if (ob.getString("Status Code").equals("200")) {

                                // The reply can arrive after the fragment has been detached, when
                                // getActivity() is null and an Intent cannot be built.
                                if (getActivity() != null) {
                                    Intent intent = new Intent(getActivity(), ResetPasswordThankYouActivity.class);
                                    ForgotPasswordFragment.this.startActivity(intent);
                                }
                            } else if (ob.has("Status Message"))
                                alertHelper.showErrorMessage(ob.getString("Status Message"), getActivity());
                        }
                    }

                } catch (Exception e) {
                    // Every failure in the handler is only logged, so the screen stays as it was.
                    AppLogger.debug("reset password frag", "signIn(model)" + e);
                    e.printStackTrace();
                }
            }
        };


        // The request body holds just one key, "UserID", with the trimmed text from emailInput.
        JSONObject object = new JSONObject();

        try {
            object.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Creating the loader is what sends the request; the reply comes back through
        // responseListener.
        new HertzServiceLoader(object, "https://aemweb.equipment-hire.example/c/mobile/servlets/myaccservices/account.forgotPassword.json?", responseListener, getActivity());
    }

    public void setFromSignIn(boolean flag) {

    }

    @Override
    public void onClick(View view) {
        // Trimming first means input of only spaces counts as empty and gets the validation alert
        // without any request being sent.
        userId = emailInput.getText().toString().trim();
        if (userId.equalsIgnoreCase("")) {
            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.userid_validate_signin), getActivity());
            return;
        }
        sendResetRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.setContext(getActivity());
        Config.setDebugLogging(true);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reset_password, container,false);

        // The header view belongs to the host activity's layout, not to this fragment's view, so
        // the host must contain R.id.hertz_header.
        header = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        header.setText(getResources().getString(R.string.forgot_pwd_text_new).toUpperCase());

        resetLayout = (RelativeLayout) view.findViewById(R.id.reset_password_layout);
        // Tapping the background hides the soft keyboard; returning false leaves the touch
        // unconsumed so it is still delivered normally.
        resetLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    return false;
                }
                return false;
            }
        });


        emailInput = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.email_edittext);

        submitButton = (Button) view.findViewById(R.id.btn_rp_submit);
        submitButton.setOnClickListener(this);

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with collectLifecycleData in onResume so analytics lifecycle data is gathered
        // only while the screen is visible.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(getActivity());

        // The same page name is used both as the tracked state and as the key for the status map
        // that UserSession builds.
        Analytics.trackState("myaccount:create-account:resetPasswordUserId", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:create-account:resetPasswordUserId"));

    }

}
