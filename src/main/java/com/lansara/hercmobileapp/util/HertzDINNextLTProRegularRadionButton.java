/*
 * A RadioButton, inflated from XML, that sets its font to the shared Gotham Narrow Book typeface
 * from FontManager once constructed.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HertzDINNextLTProRegularRadionButton extends RadioButton {

	public HertzDINNextLTProRegularRadionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = fontManager.getBookTypeface();
		setTypeface(tf);
	}

}
