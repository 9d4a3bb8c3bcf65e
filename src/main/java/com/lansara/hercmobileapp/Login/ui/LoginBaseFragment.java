/*
 * Base for the login screens: it holds the shared user session, set in onCreate, plus a dialog
 * helper, and offers hideKeyboard.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.util.DialogHelper;

public class LoginBaseFragment extends Fragment {
    UserSession session;
    /**
     * Created with the fragment, so subclasses can show dialogs even before onCreate.
     */
    DialogHelper alertHelper = new DialogHelper();

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Only hide when a view currently has focus
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses must call super.onCreate so that session is set before they use it.
        session = UserSession.getInstance(getActivity());
    }
}
