/*
 * A TextView, inflated from XML, set in FontManager's shared Gotham Narrow Light typeface once
 * constructed.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HertzVitesseLightTextView extends TextView {


	public HertzVitesseLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = fontManager.getLightTypeface();
		setTypeface(tf);
	}

}
