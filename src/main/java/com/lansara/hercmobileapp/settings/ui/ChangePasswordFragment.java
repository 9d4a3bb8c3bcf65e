/*
 * Lets the signed-in user change their password. validateInputs checks the three fields in a fixed
 * order and fills the oldPassword and newPassword fields. Only when every check passes does the
 * click handler call changePassword, which sends both passwords as JSON and handles the reply in a
 * StringCallback. On a "200" status the new password is stored through UserSession.setZipCode (the
 * value the old-password check later reads), a success text appears, and after 500 ms the hosting
 * activity replaces the fragment.
 */
package com.lansara.hercmobileapp.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends SettingsBaseFragment {

    private LinearLayout changePasswordLayout;
    private HertzDINNextLTProRegularEditText oldPasswordField, newPasswordField, confirmPasswordField;
    private HertzDINNextLTProBoldButton changePasswordButton;
    /**
     * Rebuilt on each changePassword call and handed to the service loader as the reply listener.
     */
    private StringCallback responseListener;
    /**
     * Filled by validateInputs and read by changePassword and its callback, so validation has to
     * run first on each click.
     */
    private String oldPassword, newPassword;
    /**
     * Null until onCreateView binds it; the success branch of the callback writes to it.
     */
    private HertzDINNextLTProMediumTxtView successText = null;
    private DialogHelper dialogHelper;

    private void changePassword() {
        responseListener = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    if (result != null || !result.equals("")) {
                        // "701" reports the server as down, "700" a failed connection
                        if (result == "701" || result.equals("701")) {
                            dialogHelper.showErrorDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                        } else if (result == "700" || result.equals("700")) {
                            dialogHelper.showErrorDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                        } else {
                            // Any other reply is parsed as JSON; a missing "Status Code" or
                            // "Status Message" key makes getString throw a JSONException, which is
                            // only printed, so the user sees no dialog.
                            JSONObject jsonObject = new JSONObject(result);
                            String statusCode = jsonObject.getString("Status Code");
                            String statusMsg = jsonObject.getString("Status Message");
                            if (statusCode != null) {
                                if (statusCode.equals("200")) {
                                    // Stores the new password where validateInputs reads the old
                                    // one, so a second change in the same session must enter this
                                    // value as the old password.
                                    UserSession.getInstance(getActivity()).setZipCode(newPassword);
                                    successText.setVisibility(View.VISIBLE);
                                    successText.setText(R.string.changepwd_success);
                                    AppSession.setEmailAddress("settingshomescreen");
                                    // A Handler built with no arguments posts to the current
                                    // thread's looper; the 500 ms wait keeps the success text on
                                    // screen before the activity, cast to HeaderCallbacks, swaps
                                    // this fragment out with the "clearuserdetails" tag.
                                    Handler handle = new Handler();
                                    handle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            HeaderCallbacks headerCallbacks = (HeaderCallbacks)getActivity();
                                            headerCallbacks.replaceFragment(0, "clearuserdetails", ChangePasswordFragment.this);
                                        }
                                    }, 500);

                                } else if (statusCode.equals("500")) {
                                    // A "500" status shows the server's message; any other status
                                    // code leaves the screen unchanged.
                                    dialogHelper.showMessageDialog(statusMsg, getActivity());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The passwords travel in the form body, not in the URL
        JSONObject passwords = new JSONObject();
        // A failed put is only printed, and the request still goes out with whatever keys were
        // added.
        try {
            passwords.put("OldPassword", oldPassword);
            passwords.put("NewPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The query carries the session email, encoded by dialogHelper.encode, as both UserID and
        // SetBy; the loader receives the JSON body and responseListener, and the local reference
        // is not used afterwards.
        HertzServiceLoader loader = new HertzServiceLoader(passwords, "https://aemweb.rentals.example/c/mobile/servlets/myaccservices/app.updatePassword.json?UserID="
                + dialogHelper.encode(UserSession.getInstance(getActivity()).getEmail())
                + "&SetBy="
                + dialogHelper.encode(UserSession.getInstance(getActivity()).getEmail()) + "&Source=android", responseListener, getActivity());
    }

    /**
     * Checks run in this order and stop at the first failure, which shows one dialog and returns
     * false: empty old password, old password differing from the stored value, empty new, empty
     * confirmation, new and confirmation differing, a forbidden character, then the complexity
     * pattern.
     */
    private boolean validateInputs() {
        oldPassword = oldPasswordField.getText().toString();
        newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        if (oldPassword.isEmpty()) {
            dialogHelper.showErrorDialog(getResources().getString(R.string.error_title),"Old Password is a mandatory field",getActivity());
            return false;
        }
        if (!oldPassword.equals(UserSession.getInstance(getActivity()).getZipCode())) {
            dialogHelper.showErrorDialog(getResources().getString(R.string.error_title), "Incorrect Old Password", getActivity());
            return false;
        }
        if (newPassword.isEmpty()) {
            dialogHelper.showErrorDialog(getResources().getString(R.string.error_title), "Password is a mandatory field", getActivity());
            return false;
        }
        if(confirmPassword.isEmpty()) {
            dialogHelper.showErrorDialog(getResources().getString(R.string.error_title), "Password is a mandatory field", getActivity());
            return false;
        }
        if (!newPassword.equals(confirmPassword)) {
            dialogHelper.showErrorDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.password_not_matched), getActivity());
            return false;
        }

        if (containsSpecialChars(newPassword)) {
            dialogHelper.showMessageDialog("Do not use the following special characters % ` \"< > ; { } [ ] = ? | / \\ ^", getActivity());
            return false;
        }

        // 8 to 20 characters with a digit, an uppercase letter and no whitespace
        if (!newPassword.matches("^(?=.*\\d)(?=.*[A-Z])(?!.*\\s).{8,20}$")) {
            // For example "Secret12" passes (8 characters, a digit, an uppercase S), while
            // "secret12" fails the uppercase lookahead and "Secret 12" fails the whitespace one.
            dialogHelper.showMessageDialog(getResources().getString(R.string.pwd_complexity_popup_text), getActivity());
            return false;
        }

        return true;
    }


    /**
     * Scans the 15 characters of the literal ([ % ? ` < > / | { } ^ ; = \ and ]) and returns true
     * at the first one found in text; an empty text returns false.
     */
    public boolean containsSpecialChars(String text){
        boolean findSpecialChars = false;
        for (int i =0 ; i< 15;i++)
        {
            if(text.indexOf("[%?`<>/|{}^;=\\]".charAt(i)) >= 0 ) {
                findSpecialChars = true;
                break;
            }
        }
        return findSpecialChars;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because validateInputs, the request URL and the response callback all use
        // it.
        dialogHelper = new DialogHelper();
        // Gives the Adobe Mobile SDK the activity context and turns on its debug logging before
        // the lifecycle and tracking calls in onResume.
        Config.setContext(this.getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_change_password,container, false);
        changePasswordLayout = (LinearLayout) view.findViewById(R.id.change_password_layout);
        // Touching the background hides the soft keyboard when a view has focus; returning false
        // leaves the event unconsumed.
        changePasswordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                            getWindowToken(), 0);
                }

                return false;
            }
        });

        successText = (HertzDINNextLTProMediumTxtView) view.findViewById(R.id.changepwd_success);
        oldPasswordField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.changepwd_enterold);
        newPasswordField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.changepwd_enternew);
        confirmPasswordField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.changepwd_reenternew);
        changePasswordButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.changepwd_button);
        // The request is sent only when every check in validateInputs passes.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInputs()) {
                    changePassword();
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume.
        Config.pauseCollectingLifecycleData();
    }


    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(this.getActivity());
        // Records the change-password page state on every resume, with the status map UserSession
        // builds for that page name.
        Analytics.trackState("myaccount:settings:changePassword", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:settings:changePassword"));
    }
}
