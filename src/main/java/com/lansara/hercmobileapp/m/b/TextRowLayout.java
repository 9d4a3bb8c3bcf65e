package com.lansara.hercmobileapp.m.b;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;

public class TextRowLayout extends LinearLayout {
    HertzDINNextLTProMediumTxtView label;

    /**
     * The label fills the row's width and its height is a fixed share of the screen height: with
     * isTablet set it is a thirteenth, otherwise an eleventh. On a 1920 px tall screen that gives
     * 147 px or 174 px.
     */
    public TextRowLayout(Activity activity, String text, boolean isTablet) {
        super(activity);
        this.label = new HertzDINNextLTProMediumTxtView(getContext());
        this.label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.label.setText(text);
        // 17 is Gravity.CENTER, so the text is centred both ways.
        this.label.setGravity(Gravity.CENTER);
        this.label.setAllCaps(false);
        // The dimension is already in pixels, so the unit 0 (TypedValue.COMPLEX_UNIT_PX) keeps it
        // from being scaled a second time.
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_medium));
        setPadding(2, 0, 0, 2);
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        if (isTablet) {
            height /= 13;
        } else {
            height /= 11;
        }
        this.label.setHeight(height);
        addView(this.label);
    }

    /**
     * Both branches set the same colour; only the false branch also puts the padding back.
     */
    public void setRowColor(int color, boolean selected) {
        if (selected) {
            this.label.setBackgroundColor(color);
            return;
        }
        this.label.setBackgroundColor(color);
        setPadding(2, 0, 0, 2);
    }
}
