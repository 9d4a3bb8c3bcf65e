/*
 * Shows the order confirmation after a cart submission, using two intent extras: the guest
 * checkout flag and the CARTSUBMISSION_DATA string list. Guest orders show the request number, a
 * fixed support store title and phone, and a help-mail link. Registered orders show reservation
 * details, a dialable branch phone and earned points, with the number hidden for requester
 * accounts. Phone taps go through checkCallPermission, which may request CALL_PHONE and is
 * answered in onRequestPermissionsResult, before dialPhone places the call. The Okay button and
 * back press both leave through returnToCatalog, and onResume and onPause report lifecycle data
 * and the confirmation page to the analytics library.
 */
package com.lansara.hercmobileapp.catalog.ui;

import com.adobe.mobile.Config;
import com.adobe.mobile.Analytics;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.common.HomeActivity;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.util.ArrayList;

/**
 * Displays thank you for order page
 */

public class CartThankyouActivity extends HercBaseActivity {
    private HertzVitesseBoldTextView thankYouText;
    private HertzDINNextLTProMediumTxtView requestDescription;
    private LinearLayout loyaltyLayout;
    /**
     * Overwritten only in the registered-user path, from submission entry 4; the guest path never
     * shows it.
     */
    private String pointsValue = "="; //assigning equals symbol, just in-case no value is assigned
    /**
     * Expected order: 0 reservation or request number, 1 location name, 2 address, 3 phone, 4
     * points. The guest path reads only entry 0, while the registered path reads all five.
     */
    ArrayList<String> submissionData = new ArrayList<>();
    private boolean isGuestCheckout;
    private String guestCheckoutFlag = null;
    HertzVitesseBoldTextView  reservationNumber;
    HertzDINNextLTProMediumTxtView reservationTitle;
    UserSession userManager = null;
    HertzDINNextLTProBoldButton okayButton;

    /**
     * Opens HomeActivity on the catalog option and finishes this screen so it does not stay on the
     * stack. Setting the AppSession marker to "catalog" also replaces any
     * "AccountOnLaunchfromCart" value, which ends the cart mode that AccountOnLaunchFragment
     * checks.
     */
    private void returnToCatalog() {
        Intent intentRequest = new Intent(getApplicationContext(), HomeActivity.class);
        //Setting extras
        intentRequest.putExtra("OPTION_SELECTED", "catalog");
        startActivity(intentRequest);
        AppSession.setEmailAddress("catalog");
        finish();
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE, which lint cannot confirm here; every caller
     * first passes checkCallPermission. A null number returns without action, and a device with no
     * dialer gets a toast instead of an exception.
     */
    @SuppressLint("MissingPermission")
    private void dialPhone(final String phonenumber) {
        if (phonenumber == null) return;

        try {
            AppLogger.warn("Within", "OnClick>>>>");
            Uri number = Uri.parse("tel:" + phonenumber);
            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
            startActivity(callIntent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Back leaves the same way as the Okay button, so the cart behind this screen is not shown
     * again.
     */
    @Override
    public void onBackPressed() {
        returnToCatalog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_thankyou);

       //call user manger instance
        userManager = UserSession.getInstance(this);
        Intent intent = getIntent();
        //For guest flow we will get this set to true
        guestCheckoutFlag = intent.getStringExtra("com.lansara.hercmobileapp.IS_GUEST_CHECKOUT");
         //holds true for guest checkout
            if(guestCheckoutFlag != null){
                // The comparison is case-sensitive, so only the exact string "true" marks a guest
                // order; a missing extra or "TRUE" both leave the flag false.
                isGuestCheckout = guestCheckoutFlag.equals("true");
            }
            //getting submitted data
            submissionData = intent.getStringArrayListExtra("CARTSUBMISSION_DATA");
            reservationNumber = findViewById(R.id.cart_reservationno);
            reservationTitle = findViewById(R.id.cart_reservationtitle);
            requestDescription = findViewById(R.id.cart_request_description);
            loyaltyLayout = findViewById(R.id.loyalty_hammer_layout);

            HertzGothamNarrowBookTxtView reservedPts = findViewById(R.id.cart_earned_points);
            HertzVitesseMediumTextView location = findViewById(R.id.cart_rental_loc_city);
            HertzGothamNarrowBookTxtView rentalLoc = findViewById(R.id.cart_rental_loc_address);
            HertzVitesseMediumTextView phone = findViewById(R.id.cart_phone_no);

            thankYouText = findViewById(R.id.cart_thankyou_text);
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, so the text reports its
            // natural width before layout. The divider is set to a third of that width, e.g. text
            // 300 px wide gives a 100 px divider by integer division.
            thankYouText.measure(0, 0);
            int textSize = thankYouText.getMeasuredWidth();
            View view2 = findViewById(R.id.thanks_divider);
            view2.getLayoutParams().width = textSize / 3;

            //Below code for Okay button
            okayButton= findViewById(R.id.cart_okay);
            //Setting on click listener to the button
            okayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToCatalog();
                }
            });

            AppLogger.debug("CartThankyouActivity", "isGuestCheckOut final ==" + isGuestCheckout);
            // A null or empty list skips all dynamic content and leaves the layout defaults. The
            // registered branch also assumes at least five entries, since it reads up to index 4.
            if (submissionData != null && submissionData.size() > 0) {
                //setting the dynamic values
                if (isGuestCheckout){
             /*
              * guest checkout data display
              */
                    //getting the request number which returned in submission data
                    reservationNumber.setVisibility(View.VISIBLE);
                    reservationTitle.setVisibility(View.VISIBLE);
                    reservationTitle.setText(getResources().getString(R.string.request_no));
                    reservationNumber.setText(submissionData.get(0));
                    requestDescription.setText(getResources().getString(R.string.ThanksTextDesc));

                    location.setText(getResources().getString(R.string.guest_storetitle));
                    // In the guest path rentalLoc is emptied and serves only as the tap target for
                    // the help-mail listener below.
                    rentalLoc.setText("");
                    //setting the color to white
                    rentalLoc.setTextColor(Color.WHITE);

                    phone.setText(getResources().getString(R.string.guest_supportphone));
                    // A tap dials only if the permission is already held. When checkCallPermission
                    // has to ask, this tap ends there and the user must tap again after granting,
                    // because the permission callback does not dial.
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Calling hertz support number
                            boolean permissionGranted = checkCallPermission();
                            if (permissionGranted) {
                                dialPhone(getResources().getString(R.string.guest_supportphone));
                            }

                        }
                    });

                    //listener for needhelp link
                    rentalLoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppLogger.debug("NEEDHELP", "MAIL clickable ");
                            /* Create the Intent */
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                            /* Fill it with Data*/
                            String emailBody = getResources().getString(R.string.desc_app_version) + "5.8.1" + "\n" + getResources().getString(R.string.desc_device_info) + Build.BRAND.toUpperCase() + " " + Build.MODEL + "\n OS : " + Build.VERSION.RELEASE;
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guestcheckout_subject));

                            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n \n" + emailBody);
                            // A mailto: URI on ACTION_SENDTO targets email apps; if none can
                            // handle it, the catch below shows a toast.
                            emailIntent.setData(Uri.parse("mailto:" + getResources().getString(R.string.needhelp_mail)));
                            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(emailIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Please configure the mail client", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    //Hiding the loyalty now text and 2000pts
                    reservedPts.setVisibility(View.GONE);
                    loyaltyLayout.setVisibility(View.GONE);

                    // Only the guest layout rebalances the description weight, after the points
                    // text and loyalty row are hidden.
                    adjustRequestWeight();

                }else {
     /*
      * Registered user
      */

                    if(userManager.getVendorCode().equalsIgnoreCase("requester")){
                        reservationNumber.setVisibility(View.GONE);
                        reservationTitle.setVisibility(View.GONE);
                        requestDescription.setText("Your Rental Request has been sent to your account admin for approval. You will receive a confirmation email once reviewed by your admin.");
                    }else{
                        reservationNumber.setVisibility(View.VISIBLE);
                        reservationTitle.setVisibility(View.VISIBLE);
                        reservationNumber.setText(submissionData.get(0));
                    }

                    // The location line is the rental_loc label followed by entry 1; entries 2 and
                    // 3 fill the address and the dialable phone.
                    location.setText(getResources().getString(R.string.rental_loc) + submissionData.get(1));
                    rentalLoc.setText(submissionData.get(2));
                    phone.setText(submissionData.get(3).toString());
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Calling support number
                            boolean permissionGranted = checkCallPermission();
                            if (permissionGranted) {
                                dialPhone(submissionData.get(3).toString());
                            }


                        }
                    });

                    // Renders the points in bold yellow, then " pts", then a white " !"; for
                    // example "150" shows as 150 pts !.
                    pointsValue = submissionData.get(4);
                    //Setting points earned
                    reservedPts.setText(Html.fromHtml("<font color=\"#ffc20f\"><b>" + pointsValue + "</b> pts</font>" + "<font color=\"#ffffff\"></b> !</font>"));

                }
            }

        // Gives the analytics library this activity as context and turns on its debug logging
        // before onResume starts lifecycle collection.
        Config.setContext(this);
        Config.setDebugLogging(Boolean.TRUE);
    }

    /**
     * adjust the weight of text in Linear layout to align the divider in centre
     */
    private void adjustRequestWeight() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) requestDescription.getLayoutParams();
        // The isTabletRes resource boolean selects weight 2.5 on tablets and 2.75 on phones. The
        // cast requires the description's parent to be a LinearLayout.
        if (getResources().getBoolean(R.bool.isTabletRes)) {
            param.weight = 2.5f;
        } else {
            param.weight = 2.75f;
        }
        requestDescription.setLayoutParams(param);
    }

    /*
    *callback for call permission at runtime
    */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1 is the one checkCallPermission uses; any other code is ignored.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant nothing more happens here; the call is placed only on the next
                    // tap.
                    return;

                }// permission denied,
                else {
                    // Rationale is false after a denial with "don't ask again" or when policy
                    // forbids the permission, so only then does an alert say the phone permission
                    // is off. An ordinary first denial shows nothing.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        DialogHelper.showAlert(CartThankyouActivity.this, getString(R.string.alert_permission_off_phone));
                    }//end of if()

                }//end of else()

                return;
            }
        }
    }
   /*
   * method to check call permission at runtime
   */
    public boolean checkCallPermission() {
        // On API 23 and later the runtime grant is checked. If it is missing, the request starts
        // and false is returned at once, because the answer arrives later in
        // onRequestPermissionsResult. Earlier versions grant at install time, so the method
        // returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {

                AppLogger.warn("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pause lifecycle tracking
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume lifecycle tracking
        Config.collectLifecycleData();
        // Track the order confirmation page
        String page = "catalog:cart:orderConfirmation";
        // Each resume tracks the confirmation page under the state name
        // catalog:cart:orderConfirmation, with the session's status map for that page. onPause
        // pauses lifecycle collection to balance this.
        Analytics.trackState(page, UserSession.getInstance(this).getPageStatusMap(page));

    }


}
