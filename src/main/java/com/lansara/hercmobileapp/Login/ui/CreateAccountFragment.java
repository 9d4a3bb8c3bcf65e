/*
 * Shows the sign-up entry screen, which asks whether the user already has an account and routes
 * them to the next step. onCreate marks the host window secure and sets up the analytics library.
 * onCreateView inflates the layout, titles the host activity's shared header and wires the yes and
 * no buttons to onClick. onResume and onPause bracket analytics lifecycle collection and log a
 * page view. Each answer replaces this fragment inside account_frag_container and adds the change
 * to the back stack: yes also tells the host through HeaderCallbacks to stop finishing on back,
 * and no hands session to the profile step.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HeaderCallbacks;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

public class CreateAccountFragment extends LoginBaseFragment implements View.OnClickListener {
    private HertzVitesseBoldTextView headerText;
    private HertzDINNextLTProBoldButton yesButton;
    private HertzDINNextLTProBoldButton noButton;
    private RelativeLayout createAccountLayout;

    public CreateAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty arguments bundle; LoginHomeActivity calls this for login
     * type 101.
     */
    public static CreateAccountFragment newInstance(int option) {
        CreateAccountFragment fragment = new CreateAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set on the whole activity window, so it covers every screen that window
        // shows while set, not only this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // The returned instance is not kept here; onResume fetches it again when it builds the
        // tracking data.
        UserSession.getInstance(getActivity());
        Config.setContext(getActivity());
        Config.setDebugLogging(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        hideKeyboard();
        // Besides hiding the keyboard now, this keeps it from popping up on its own when the
        // window regains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The header view lives in the host activity's layout, not in the inflated view, so this
        // needs an attached activity whose layout has hertz_header.
        headerText=(HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
        headerText.setText(getResources().getString(R.string.signup_header));
        createAccountLayout = (RelativeLayout)view.findViewById(R.id.createAcct_layout);
        // Tapping empty space in the form dismisses the keyboard.
        createAccountLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCurrentFocus is null when nothing has focus, and the window token cannot be
                // read from it then.
                if (getActivity().getCurrentFocus() != null) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so normal touch handling still goes
                // on after the keyboard is hidden.
                return false;
            }
        });
        HertzDINNextLTProRegularEditText firstNameEdittext =(HertzDINNextLTProRegularEditText) view.findViewById(R.id.acct_firstname_edittext);
        HertzDINNextLTProRegularEditText lastNameEdittext =(HertzDINNextLTProRegularEditText) view.findViewById(R.id.acct_lastname_edittext);
        HertzDINNextLTProRegularEditText emailEdittext = (HertzDINNextLTProRegularEditText) view.findViewById(R.id.acct_emailID_edittext);
        LinearLayout yesNoLayout = (LinearLayout)view.findViewById(R.id.existing_acct_layout);
        HertzDINNextLTProBoldButton nextButton = (HertzDINNextLTProBoldButton)view.findViewById(R.id.next_btn);
        yesButton = (HertzDINNextLTProBoldButton)view.findViewById(R.id.yes_create_act);
        yesButton.setOnClickListener(this);
        noButton = (HertzDINNextLTProBoldButton)view.findViewById(R.id.no_create_act);
        noButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Config.pauseCollectingLifecycleData() in onPause so the two calls come in matched resume and pause pairs.
        Config.collectLifecycleData(getActivity());
        // The same page key names the tracked state and selects the context data sent with it.
        Analytics.trackState("accountcreation:mainpage", UserSession.getInstance(getActivity()).getTrackingData("accountcreation:mainpage"));

    }

    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
        case R.id.yes_create_act:
            ((HeaderCallbacks)getActivity()).setLoadingState(false);
            ExistingCustomerFragment existingCustomerFragment = new ExistingCustomerFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.account_frag_container,existingCustomerFragment, null);
            // With the replace on the back stack, pressing back restores this fragment.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        break;
        case R.id.no_create_act:
            ProfileInformationFragment profileFragment = new ProfileInformationFragment();
            FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
            fragmentTransaction1.replace(R.id.account_frag_container,profileFragment);
            fragmentTransaction1.addToBackStack(null);
            fragmentTransaction1.commit();
            // commit only schedules the transaction, so the model is set on the new fragment
            // before its lifecycle callbacks run.
            profileFragment.setAccountModel(session);
        }
    }
}
