/*
 * A TextView, inflated from XML, whose font comes from getMediumVitesseTypeface, which loads the
 * Gotham Narrow Medium file.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HertzGothamNarrowMediumTextView extends TextView {

	public HertzGothamNarrowMediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = fontManager.getMediumVitesseTypeface();
		setTypeface(tf);
	}


}
