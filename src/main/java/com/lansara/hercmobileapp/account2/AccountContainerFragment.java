/*
 * Shows one of three account child screens, chosen from the shared UserSession: a dashboard for
 * logged-in ESP users, a non-ESP screen for other logged-in users, or a launch screen. onResume
 * drives the choice, and the tag of the child it installs is kept so later resumes replace the
 * child only when the login state no longer matches.
 */
package com.lansara.hercmobileapp.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;

/**
 * Account Fragment Container.
 * Manages switching between various container fragments, based on login state.
 */
public class AccountContainerFragment extends BaseAccountFragment {

    /**
     * Account manager for current session.
     */
    private UserSession accountManager;
    /**
     * Null until the first selectFragment; afterwards holds one of the three fixed tags used to
     * detect a change.
     */
    private String currentFragmentTag = null;

    private void selectFragment() {
        BaseAccountFragment fragment;
        String tag;
        if (accountManager != null && accountManager.isLoggedIn()) {
            if (accountManager.isEspUser()) {
                fragment = new AccountDashboardFragment();
                tag = "AccountESPFragment";
            } else {
                fragment = new AccountNonESPFragment();
                tag = "AccountNonESPFragment";
            }
        } else {
            fragment = new AccountOnLaunchFragment();
            tag = "AccountOnLaunchFragment";
        }
        currentFragmentTag = tag;
        // Passing false keeps the swap off the back stack, so Back does not return to a screen for
        // an earlier login state.
        replaceFragment(fragment, false, tag);
    }

    /**
     * Requires currentFragmentTag to be set; onResume selects first when it is null. Example: a
     * non-ESP user who logs out leaves the tag at AccountNonESPFragment, which differs from
     * AccountOnLaunchFragment, so a new child is selected.
     */
    private void updateFragmentIfChanged() {
        boolean flag = true;
        if (accountManager != null && accountManager.isLoggedIn()) {
            if (accountManager.isEspUser()) {
                flag = !currentFragmentTag.equals("AccountESPFragment");
            }else {

                flag = !currentFragmentTag.equals("AccountNonESPFragment");
            }
        } else {
            flag = !currentFragmentTag.equals("AccountOnLaunchFragment");
        }
        if(flag){
            selectFragment();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountManager = UserSession.getInstance(getActivity());
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated without a parent; the layout must contain account_ui_container, the id
        // replaceFragment puts each child into.
        View rootView = inflater.inflate(R.layout.fragment_account_home, null, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume always shows a child. Later resumes recheck the state and replace the
        // child when it no longer matches.
        if(currentFragmentTag == null){
            selectFragment();
        }

        if (accountManager.isLoggedIn()) {
            com.lansara.hercmobileapp.util.AppLogger.debug("AccountContainerFrag", "onResume, flag is true");
                if (currentFragmentTag == null) {
                    selectFragment();
                }else{
                    updateFragmentIfChanged();
                }
        } else {
            updateFragmentIfChanged();
        }
    }


}
