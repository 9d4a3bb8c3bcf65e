/*
 * A TextView that uses the shared Gotham Narrow Medium typeface from FontManager, whether it is
 * inflated from XML or created in code.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HertzDINNextLTProMediumTxtView extends TextView {


	public HertzDINNextLTProMediumTxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = fontManager.getMediumTypeface();
		setTypeface(tf);
	}

	/**
	 * Views built in code get the same font as inflated ones.
	 */
	public HertzDINNextLTProMediumTxtView(Context context) {
		super(context);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = fontManager.getMediumTypeface();
		setTypeface(tf);
	}

}
