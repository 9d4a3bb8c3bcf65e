/*
 * A Button, inflated from layout XML, that switches its font to the shared Gotham Narrow Bold
 * typeface from FontManager right after construction.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class HertzDINNextLTProBoldButton extends Button {

	public HertzDINNextLTProBoldButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager fontManager = FontManager.getInstance(context);
		Typeface tf = fontManager.getBoldTypeface();
		setTypeface(tf);
	}

}
