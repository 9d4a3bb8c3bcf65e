package com.lansara.hercmobileapp.favorites.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.HercBaseActivity;

/**
 * Hosts the favorites screen and puts the list fragment into its container.
 */
public class FavoritesBaseActivity extends HercBaseActivity {

    private FragmentTransaction transaction = null;
    private Fragment currentFragment = null;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // A fresh list fragment is added only on first creation; after a configuration change the
        // restored fragment is kept, so the tag FAVORITES_HOME is what a later lookup of this fragment
        // depends on.
        if (savedInstanceState == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            currentFragment = new FavoriteListFragment();
            transaction.add(R.id.favorites_container, currentFragment, "FAVORITES_HOME");
            transaction.commit();
        } else {
            currentFragment = getSupportFragmentManager().findFragmentByTag("FAVORITES_HOME");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
}
