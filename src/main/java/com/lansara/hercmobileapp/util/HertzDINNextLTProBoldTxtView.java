/*
 * A TextView that uses the shared Gotham Narrow Bold typeface from FontManager, whether it is
 * inflated from XML or created in code.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HertzDINNextLTProBoldTxtView extends TextView {

	public HertzDINNextLTProBoldTxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = fontManager.getBoldTypeface();
		setTypeface(tf);
	}

	/**
	 * Views built in code get the same font as inflated ones.
	 */
	public HertzDINNextLTProBoldTxtView(Context context) {
		super(context);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = fontManager.getBoldTypeface();
		setTypeface(tf);
	}

}
