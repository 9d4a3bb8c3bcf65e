/*
 * Draws the settings header bar and turns taps on it into HeaderCallbacks events for the hosting
 * activity. After onCreateView finds the four header views, updateHeader reads a screen key from
 * AppSession and chooses the left control, right label and title from it. Edit screens get CANCEL
 * text on the left, and detail screens get a back arrow. onClick maps the left text or arrow to
 * 1001 and the right text to 1002 and forwards that id to the activity, hiding the soft keyboard
 * first when the left text is tapped.
 */
package com.lansara.hercmobileapp.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

public class SettingsHeaderFragment extends SettingsBaseFragment implements View.OnClickListener {

    private HertzDINNextLTProBoldTxtView leftText, rightText;
    private ImageView leftImage;
    private HertzVitesseBoldTextView headerTitle;
    /**
     * This is the title passed to the first updateHeader call; it is shown only when the screen
     * key matches no case, since each case sets its own title.
     */
    private String defaultTitle = "SETTINGS";


    public SettingsHeaderFragment() {

    }

    /**
     * Takes no arguments, because the header's look comes from AppSession each time updateHeader
     * runs rather than from a bundle.
     */
    public static SettingsHeaderFragment newInstance() {
        SettingsHeaderFragment fragment = new SettingsHeaderFragment();
        return fragment;
    }


    /**
     * Must run after onCreateView has found the views, since it dereferences all of them. The
     * title argument survives only when the key matches no case; for example, key "settingsterms"
     * ignores it and shows TERMS with the back arrow.
     */
    public void updateHeader(String title) {
        String screenName = AppSession.getEmailAddress();
        AppLogger.debug("SettingsHeaderFragment", screenName);
        AppLogger.debug("SettingsHeaderFragment", "Before switch img are not null");
        // The header is reset to text-on-the-left before the switch, and cases that do not touch
        // leftText or leftImage inherit that layout; the two edit cases rely on this.
        leftText.setVisibility(View.VISIBLE);
        leftImage.setVisibility(View.GONE);

        // The key must be non-null, since a switch on a null String throws NullPointerException; a
        // key with no case leaves rightText as it was.
        switch (screenName) {
            case "settingschangepwd":
                // Clearing the right text leaves this screen with no right-hand action, while edit
                // profile shows SAVE there.
                rightText.setText(null);
                leftText.setText("CANCEL");

                title = "CHANGE PASSWORD";
                break;
            case "settingseditprofile":
                leftText.setText("CANCEL");
                rightText.setText("SAVE");
                title = "EDIT PROFILE";
                break;

            case "settingshomescreen":
                leftText.setVisibility(View.GONE);
                leftImage.setVisibility(View.VISIBLE);
                // The arrow's click listener is attached only here and in the other back-arrow
                // cases; onCreateView does not set it.
                leftImage.setOnClickListener(this);
                leftImage.setImageResource(R.drawable.back_btn);
                rightText.setText(null);
                title = "SETTINGS";
                break;
            case "settingsterms":
                leftText.setVisibility(View.GONE);
                rightText.setText(null);
                leftImage.setVisibility(View.VISIBLE);
                leftImage.setOnClickListener(this);
                leftImage.setImageResource(R.drawable.back_btn);
                title = "TERMS";
                break;
            case "settingsprivacyprof":
                leftText.setVisibility(View.GONE);
                rightText.setText(null);
                leftImage.setVisibility(View.VISIBLE);
                leftImage.setOnClickListener(this);
                leftImage.setImageResource(R.drawable.back_btn);
                title = "PRIVACY POLICY";
                break;
            case "settingsdeletemyaccount":
                leftText.setVisibility(View.GONE);
                rightText.setText(null);
                leftImage.setVisibility(View.VISIBLE);
                leftImage.setOnClickListener(this);
                leftImage.setImageResource(R.drawable.back_btn);
                title = "DELETE ACCOUNT";
                break;
            case "feedbackneedhelp":
                leftText.setVisibility(View.GONE);
                rightText.setText(null);
                leftImage.setVisibility(View.VISIBLE);
                leftImage.setOnClickListener(this);
                leftImage.setImageResource(R.drawable.back_btn);
                title = "NEED HELP";
                break;
        }
        headerTitle.setText(title);
    }

    @Override
    public void onClick(View view) {
        AppLogger.debug("SettingsHeaderFragment", "inside onClick");
        // Stays 0 for a view that matches no case, and 0 is still sent to the activity.
        int id = 0;
        switch (view.getId()) {
            case R.id.settinghdr_lefttext:
                // The keyboard is hidden only when some view has focus, because the window token
                // is taken from that focused view.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), imm.HIDE_NOT_ALWAYS);
                // falls through: the left text is reported like the left image
            case R.id.settinghdr_leftimage:
                // 1001 stands for the left-hand action, whether text or arrow, and 1002 for the
                // right-hand text; the activity decides what each one does.
                id = 1001;
                break;

            case R.id.settinghdr_righttext:
                id = 1002;
                break;
        }
        // If the host activity does not implement HeaderCallbacks, the cast fails and the tap is
        // dropped with no effect.
        try {
            ((HeaderCallbacks) getActivity()).onHeaderItemSelected(id, null);
        } catch (ClassCastException e) {

        }


    }


     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.debug("SettingsHeaderFragment", "inside onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_settingheader, container, false);
        leftText = (HertzDINNextLTProBoldTxtView) rootView.findViewById(R.id.settinghdr_lefttext);
        leftImage = (ImageView) rootView.findViewById(R.id.settinghdr_leftimage);
        rightText = (HertzDINNextLTProBoldTxtView) rootView.findViewById(R.id.settinghdr_righttext);
        headerTitle = (HertzVitesseBoldTextView) rootView.findViewById(R.id.settinghdr_center);
        // Called once the fields are filled in, because updateHeader dereferences them; it
        // attaches the arrow's listener itself, and the two text listeners follow below.
        updateHeader(defaultTitle);

        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
