/*
 * A bottom sheet that shows the title, subtitle, description and live status text of a fingerprint
 * scan, along with a cancel button. The constructor inflates the layout and looks up every view,
 * so the setters work at any time after construction. Pressing cancel closes the sheet and reports
 * onCancel to the listener given at construction.
 */
package com.lansara.hercmobileapp.d;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lansara.hercmobileapp.R;

public class BiometricBottomSheet extends BottomSheetDialog implements View.OnClickListener {
    private BiometricCallback listener;
    private Button cancelButton;
    private TextView titleView;
    private TextView descriptionView;
    private TextView subtitleView;
    private TextView statusView;


    public BiometricBottomSheet(Context context, BiometricCallback listener) {
        super(context, R.style.BottomSheetDialogTheme);
        context.getApplicationContext();
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        setContentView(getLayoutInflater().inflate(R.layout.view_bottom_sheet, null));
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        ImageView logoView = (ImageView) findViewById(R.id.img_logo);
        titleView = (TextView) findViewById(R.id.item_title);
        statusView = (TextView) findViewById(R.id.item_status);
        subtitleView = (TextView) findViewById(R.id.item_subtitle);
        descriptionView = (TextView) findViewById(R.id.item_description);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setDescription(String text) {
        descriptionView.setText(text);
    }
    public void setSubtitle(String text) {
        subtitleView.setText(text);
    }
    public void setTitleText(String text) {
        titleView.setText(text);
    }
    public void setStatus(String text) {
        statusView.setText(text);
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first, so the sheet is already closing when onCancel runs. The
        // fingerprint scan itself is not stopped by anything in this class.
        dismiss();
        listener.onCancel();
    }
}
