/*
 * Thanks the user after a password reset and offers a way back to the welcome screen plus two ways
 * to reach customer care. onCreate sizes a divider to a third of the thank-you text's natural
 * width and wires the OK button, the phone number and the email address. A phone tap goes through
 * checkCallPermission, which either places the call at once or requests CALL_PHONE with request
 * code 1; onRequestPermissionsResult then calls on a grant or shows an alert after a permanent
 * denial. OK and back both go to returnToWelcome.
 */
package com.lansara.hercmobileapp.Login.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

public class ResetPasswordThankYouActivity extends HercBaseActivity {

    private HertzVitesseBoldTextView thankYouText;
    HertzDINNextLTProBoldButton okButton;
    HertzGothamNarrowBookTxtView emailText;
    HertzVitesseMediumTextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_thank_you);

        thankYouText = (HertzVitesseBoldTextView)findViewById(R.id.tv_rp_thankyou);
        // measure(0, 0) passes UNSPECIFIED specs, so the width is the text's natural single-pass
        // size before any layout.
        thankYouText.measure(0, 0);  //must call measure!
        int mMeasuredWidth = thankYouText.getMeasuredWidth(); //get width after measure
        // Integer division drops the remainder, so a text 100 px wide gives a 33 px divider and
        // one 360 px wide gives 120 px.
        int width = mMeasuredWidth/3;

        View divider = findViewById(R.id.thanks_divider);
        ViewGroup.LayoutParams lp = divider.getLayoutParams();
        // The params are changed before the first layout pass, so the new width is used when the
        // divider is first measured.
        lp.width = width;

        okButton = (HertzDINNextLTProBoldButton)findViewById(R.id.tv_rp_okay);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToWelcome();
            }
        });

        emailText = (HertzGothamNarrowBookTxtView)findViewById(R.id.tv_rp_email);
        phoneText = (HertzVitesseMediumTextView)findViewById(R.id.tv_rp_phone);

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkCallPermission()) {
                    // When this returns false a permission request is pending, and the call is
                    // placed later from onRequestPermissionsResult.
                    callCustomerCare();
                }
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendEmail;
                AppLogger.debug("NEEDHELP", "MAIL clickable ");

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // addresses.
                sendEmail = new Intent(Intent.ACTION_SENDTO);
                sendEmail.setType("text/plain");
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rp_subject));

                StringBuilder mailBody = new StringBuilder();
                // The body carries the app version text and the device brand in upper case, model
                // and OS release so support can see the setup.
                mailBody.append("\n" +
                        " \n" + getResources().getString(R.string.desc_app_version) + "5.8.1" + "\n");
                mailBody.append(getResources().getString(R.string.desc_device_info) + Build.BRAND.toUpperCase() + " " + Build.MODEL + "\n" +
                        " OS : " + Build.VERSION.RELEASE);

                sendEmail.putExtra(Intent.EXTRA_TEXT, mailBody.toString());

                sendEmail.setData(Uri.parse("mailto:"+getResources().getString(R.string.rp_email_custcare)));
                sendEmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try{
                    startActivity(sendEmail);
                }
                catch(ActivityNotFoundException exception){
                    Toast.makeText(getApplicationContext(),"Please configure the mail client", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    private void returnToWelcome(){
        Intent welcomeActivity = new Intent(ResetPasswordThankYouActivity.this,WelcomeScreenActivity.class );
        welcomeActivity.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(welcomeActivity);
        ResetPasswordThankYouActivity.this.finish();
    }

    /**
     * Lint is silenced because both callers reach this only after CALL_PHONE has been granted or
     * was granted at install.
     */
    @SuppressLint("MissingPermission")
    private void callCustomerCare(){

        try {

            // ACTION_CALL places the call immediately, which is why it needs CALL_PHONE, unlike
            // ACTION_DIAL.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.rp_phone_custcare)));
            startActivity(callIntent);
        }
        catch (ActivityNotFoundException activityException)
        {
            Toast.makeText(getApplicationContext(), "Error in your phone call"+activityException.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        returnToWelcome();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one checkCallPermission passes to requestPermissions.
            case 1:
            {
                // An interrupted request delivers empty result arrays, which the length check
                // treats as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCustomerCare();
                } else {
                    //Code for deny
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        // shouldShowRequestPermissionRationale is false after a permanent denial,
                        // when the system will not prompt again, so only an alert can tell the
                        // user the phone permission is off.
                        DialogHelper.showAlert(ResetPasswordThankYouActivity.this, getString(R.string.alert_permission_off_phone));
                    }
                }
            }
        }
    }

    public boolean checkCallPermission() {
        // Runtime permissions start at API 23; before that CALL_PHONE is granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG","Permission is granted");
                return true;
            } else {
                AppLogger.warn("TAG","Permission is revoked");
                // Returns false while the system dialog is shown; the answer arrives in
                // onRequestPermissionsResult with request code 1.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            AppLogger.warn("TAG","Permission is granted");
            return true;
        }
    }

}
