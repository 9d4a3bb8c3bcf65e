/*
 * Lets the signed-in user delete their account behind a password entry and a confirmation dialog.
 * The delete button hides the keyboard, then validatePassword requires a non-empty password and
 * stores it in the password field. Only after that does showConfirmDialog open, and its positive
 * text calls deleteAccount, which sends the password as JSON and handles the reply in a
 * StringCallback. On a "200" status the hosting activity replaces the fragment after 500 ms, and
 * Adobe lifecycle collection follows onResume and onPause.
 */
package com.lansara.hercmobileapp.settings.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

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
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountFragment extends SettingsBaseFragment {

    private RelativeLayout layout;
    private HertzDINNextLTProRegularEditText passwordField;
    private HertzDINNextLTProBoldButton deleteButton;
    private StringCallback responseListener;
    private DialogHelper dialogHelper;
    /**
     * Set by validatePassword and read by deleteAccount, which runs only after validation and the
     * user's confirmation.
     */
    private String password;

    private void showConfirmDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Reuses the custom_cart_dialog layout, replacing its description and both button texts
        // for account deletion.
        View view = inflater.inflate(R.layout.custom_cart_dialog, null);

        HertzGothamNarrowBookTxtView dialogDesc = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.dialog_description);
        dialogDesc.setText(R.string.delete_account_dialogtxt);

        HertzDINNextLTProMediumTxtView negTxt = (HertzDINNextLTProMediumTxtView) view.findViewById(R.id.negative_text);
        negTxt.setText(R.string.logout_negitiv_txt);
        HertzDINNextLTProMediumTxtView posTxt = (HertzDINNextLTProMediumTxtView) view.findViewById(R.id.positive_text);
        posTxt.setText(R.string.delete_positiv_txt);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setView(view);
        final AlertDialog cartActionAlert = alertBuilder.create();
        cartActionAlert.show();
        // Called after show; taps outside the dialog no longer dismiss it, so the choice goes
        // through the two texts below.
        cartActionAlert.setCanceledOnTouchOutside(false);
        posTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteAccount builds the listener and loader before this dialog is dismissed;
                // the reply arrives later through responseListener.
                deleteAccount();
                cartActionAlert.dismiss();
            }
        });
        negTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartActionAlert.dismiss();
            }
        });
    }

    private void deleteAccount() {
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
                            // "Status Message" key throws a JSONException that is only printed,
                            // with no dialog shown.
                            JSONObject jsonObject = new JSONObject(result);
                            String statusCode = jsonObject.getString("Status Code");
                            String statusMsg = jsonObject.getString("Status Message");
                            if (statusCode != null) {
                                if (statusCode.equals("200")) {
                                    // Success shows nothing on this screen; after the 500 ms delay
                                    // the activity, cast to HeaderCallbacks, replaces this
                                    // fragment with the "clearuserdetails" tag.
                                    AppSession.setEmailAddress("settingshomescreen");
                                    Handler handle = new Handler();
                                    handle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            HeaderCallbacks headerCallbacks = (HeaderCallbacks)getActivity();
                                            headerCallbacks.replaceFragment(0, "clearuserdetails", DeleteAccountFragment.this);
                                        }
                                    }, 500);

                                } else if (statusCode.equals("500")) {
                                    // A "500" status shows this fixed text rather than the
                                    // server's Status Message; other codes change nothing.
                                    dialogHelper.showMessageDialog("Invalid Login Credentials", getActivity());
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
        // The password travels in the form body, not in the URL
        JSONObject credentials = new JSONObject();
        // A failed put is only printed, and the request still goes out.
        try {
            credentials.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loader receives the JSON body, the URL and responseListener; the local reference is
        // not used afterwards.
        HertzServiceLoader loader = new HertzServiceLoader(credentials, "https://aemweb.rentals.example/c/mobile/servlets/myaccservices/app.deleteAccount.json?",
                responseListener, getActivity());
    }

    /**
     * Rejects only an empty field; unlike the password change, nothing here compares the entry
     * with a stored value before the request.
     */
    private boolean validatePassword() {
        password = passwordField.getText().toString();
        if (password.isEmpty()) {
            dialogHelper.showErrorDialog(getResources().getString(R.string.error_title),"Password is a mandatory field", getActivity());
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because validatePassword and the response callback both show dialogs
        // through it.
        dialogHelper = new DialogHelper();
        UserSession.getInstance(getActivity());
        // Gives the Adobe Mobile SDK the activity context and turns on its debug logging before
        // onResume starts lifecycle collection.
        Config.setContext(this.getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_delete_my_account,container, false);
        layout = (RelativeLayout) view.findViewById(R.id.delete_account_layout);
        // Touching the background hides the soft keyboard when a view has focus; returning false
        // leaves the event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {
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
        passwordField = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.signin_password);
        deleteButton = (HertzDINNextLTProBoldButton) view.findViewById(R.id.button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard, if a view has focus, before the password is validated.
                if(getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                            getWindowToken(), 0);
                }
                if(validatePassword()) {
                    // The confirmation dialog opens only for a non-empty password, and deletion
                    // waits for its positive text.
                    showConfirmDialog();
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
        // Records the delete-account page state on every resume, with the status map UserSession
        // builds for that page name.
        Analytics.trackState("myaccount:settings:deleteAccount", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:settings:deleteAccount"));
    }
}
