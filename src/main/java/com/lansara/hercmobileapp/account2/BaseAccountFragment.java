package com.lansara.hercmobileapp.account2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.BaseFragment;

/**
 * Base Account Fragment class.
 * Manages account container fragment stack.
 */
public class BaseAccountFragment extends BaseFragment {

  /**
   * Replaces current fragment with another.
   *
   * @param fragment     New fragment associted with rootview containter.
   * @param addToBackStack Flag indicating whether or not the transaction between replace should be added to the back stack.
   * @param tag          Tag to associate with given fragment.
   */
  public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
    // Child transactions stay within this fragment's own container, so they do not touch the
    // activity's fragments.
    FragmentTransaction transaction =
            getChildFragmentManager().beginTransaction();
    // The tag passed here is the one AccountContainerFragment compares against. Keep it identical
    // to currentFragmentTag.
    transaction.replace(R.id.account_ui_container, fragment, tag);
    // Pass false to replace the screen without giving the user a Back step to the previous child.
    if (addToBackStack) {
      transaction.addToBackStack(null);
    }

    transaction.commit();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
