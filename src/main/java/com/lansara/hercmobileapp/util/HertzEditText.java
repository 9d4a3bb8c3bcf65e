/*
 * An EditText that hands its layout attributes to its parent and applies no font of its own.
 */
package com.lansara.hercmobileapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HertzEditText extends EditText {

	public HertzEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
