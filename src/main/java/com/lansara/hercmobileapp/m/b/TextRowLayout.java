package com.lansara.hercmobileapp.m.b;

import android.app.Activity;
import android.widget.LinearLayout;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;

public class TextRowLayout extends LinearLayout {
    HertzDINNextLTProMediumTxtView label;

    /**
     * The label fills the row's width and its height is a fixed share of the screen height: with z
     * set it is a thirteenth, otherwise an eleventh. On a 1920 px tall screen that gives 147 px or
     * 174 px.
     */
    public TextRowLayout(Activity activity, String str, boolean z) {
        super(activity);
        this.label = new HertzDINNextLTProMediumTxtView(getContext());
        this.label.setLayoutParams(new LayoutParams(-1, -2));
        this.label.setText(str);
        // 17 is Gravity.CENTER, so the text is centred both ways.
        this.label.setGravity(17);
        this.label.setAllCaps(false);
        // The dimension is already in pixels, so the unit 0 (TypedValue.COMPLEX_UNIT_PX) keeps it
        // from being scaled a second time.
        this.label.setTextSize(0, activity.getResources().getDimension(R.dimen.text_medium));
        setPadding(2, 0, 0, 2);
        HertzDINNextLTProMediumTxtView hertzDINNextLTProMediumTxtView = this.label;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        if (z) {
            height /= 13;
        } else {
            height /= 11;
        }
        hertzDINNextLTProMediumTxtView.setHeight(height);
        addView(this.label);
    }

    /**
     * Both branches set the same colour; only the false branch also puts the padding back.
     */
    public void setRowColor(int i, boolean z) {
        if (z) {
            this.label.setBackgroundColor(i);
            return;
        }
        this.label.setBackgroundColor(i);
        setPadding(2, 0, 0, 2);
    }
}
