/*
 * Empty Fragment subclass that the app's fragments, such as the header, extend.
 */
package com.lansara.hercmobileapp.common;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    	
}
