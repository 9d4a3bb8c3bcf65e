/*
 * A progress dialog on a transparent window that plays a frame animation, set as an image's
 * background, in place of the usual spinner; the animation runs while the dialog is shown.
 */
package com.lansara.hercmobileapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.lansara.hercmobileapp.R;

/**
 * Customized ProgressDialog to show animation while background service call progresses
 */
public class LoadingDialog extends ProgressDialog {
    AnimationDrawable animation;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        animation.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressdialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView IVDrawing = (ImageView) findViewById(R.id.imageView3);
        IVDrawing.setBackgroundResource(R.drawable.hertzanimation);
        setCancelable(false);
        // The background set two lines above is read back as the AnimationDrawable that show and
        // dismiss drive.
        animation = (AnimationDrawable) IVDrawing.getBackground();
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so animation is assigned before start is
        // called here.
        super.show();
        animation.start();
    }
}
