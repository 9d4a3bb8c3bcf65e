/*
 * Empty Fragment base type that every settings page fragment extends.
 */
package com.lansara.hercmobileapp.settings.ui;

import androidx.fragment.app.Fragment;

public class SettingsBaseFragment extends Fragment {

}
