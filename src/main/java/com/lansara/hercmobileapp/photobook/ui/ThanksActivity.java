package com.lansara.hercmobileapp.photobook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.text.DecimalFormat;

/**
 * Shows the points a user earned and, when the intent asks for it, a banner with a further tiered
 * bonus. onCreate first sends the user to the welcome screen if it has not been created. It then
 * rewrites the earned-points text with the amount from the intent and the bonus text with
 * calculatePoints, colouring and sizing the numbers with spans. Each rewrite sits in its own try,
 * so a failure in one leaves the other in place. The OK button goes back.
 */
public class ThanksActivity extends HercBaseActivity {
    /**
     * Used when the intent has no "points" extra; it is the same "300" that the layout texts are
     * searched for.
     */
    public String pointsEarned = "300";
    /**
     * Set only from the "showIncentiveBanner" extra; without that extra, the banner keeps the
     * visibility from its layout.
     */
    private boolean showIncentiveBanner;

    /**
     * Uses the same tiers as JobSiteActivity.getLoyaltyPointsEarned: a balance of 5000, 10000 or
     * 20000 and up gives 150, 200 or 250, and a lower balance gives 100. A value that does not
     * parse gives "100". For example, 7500 gives "150".
     */
    private String calculatePoints() {
        String defaultPoints = String.valueOf(100);
        try {
            String pointsBalance = UserSession.getInstance(this).getLanguage();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("EARN pts  1111= ");
            stringBuilder.append(pointsBalance);
            AppLogger.debug("Thanks Activity", stringBuilder.toString());
            double balance = Double.parseDouble(pointsBalance);
            // Bonus tier by threshold
            double points = 100.0d;
            if (balance >= 20000.0d) {
                points = 250.0d;
            } else if (balance >= 10000.0d) {
                points = 200.0d;
            } else if (balance >= 5000.0d) {
                points = 150.0d;
            }
            return new DecimalFormat("#,###").format(points);
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Exception in UpdateLoyaltyPoints>>>");
            stringBuilder2.append(e.getMessage());
            AppLogger.warn("ThanksActivity", stringBuilder2.toString());
            return defaultPoints;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_jobsite_points);
        StringBuilder stringBuilder;
        // When the welcome screen has not been created, this starts it with NEW_TASK and
        // CLEAR_TOP and finishes. The rest of onCreate still runs on this activity.
        if (WelcomeScreenActivity.isCreated) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(" initialized");
            stringBuilder.append("");
            AppLogger.debug("ThanksActivity", stringBuilder.toString());
        } else {
            Intent intent = new Intent(this, WelcomeScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            stringBuilder = new StringBuilder();
            stringBuilder.append("not initialized");
            stringBuilder.append("");
            AppLogger.debug("ThanksActivity", stringBuilder.toString());
        }
        TextView okButton = (HertzDINNextLTProBoldTxtView) findViewById(R.id.okbtn);
        TextView morePointsText = (HertzGothamNarrowBookTxtView) findViewById(R.id.more_points);
        TextView earnedPointsText = (HertzGothamNarrowBookTxtView) findViewById(R.id.photo_earned_points);
        earnedPointsText.setText(new DialogHelper().highlightSubstring(this, earnedPointsText.getText().toString(), "300pts"), TextView.BufferType.SPANNABLE);
        String str = "pts";
        try {
            // With no extras, getExtras() is null, so the block goes straight to the catch and the
            // text keeps what was set above.
            if (getIntent().getExtras().get("points") != null) {
                this.pointsEarned = getIntent().getExtras().getString("points");
            }
            if (getIntent().getExtras().get("showIncentiveBanner") != null) {
                this.showIncentiveBanner = getIntent().getExtras().getBoolean("showIncentiveBanner");
                if (this.showIncentiveBanner) {
                    morePointsText.setVisibility(View.VISIBLE);
                } else {
                    morePointsText.setVisibility(View.INVISIBLE);
                }
            }
            // Replaces every "300" with pointsEarned as plain text. For example, with pointsEarned
            // "50", a text containing "300pts!" now holds "50pts!".
            earnedPointsText.setText(earnedPointsText.getText().toString().replace("300", this.pointsEarned));
            stringBuilder = new StringBuilder();
            stringBuilder.append(this.pointsEarned);
            stringBuilder.append(str);
            String pointsLabel = stringBuilder.toString();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(earnedPointsText.getText());
            // Colours the first "50pts" yellow. If the label is not found, indexOf gives -1,
            // setSpan throws, and the catch logs it with no spans applied.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.yellow)), earnedPointsText.getText().toString().indexOf(pointsLabel), earnedPointsText.getText().toString().indexOf(pointsLabel) + pointsLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append(this.pointsEarned);
            stringBuilder3.append(str);
            stringBuilder3.append("!");
            pointsLabel = stringBuilder3.toString();
            // Doubles the size of the first "50pts!", which overlaps the yellow span; this span
            // needs "!" right after "pts" in the text, or it throws as above.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(2.0f), earnedPointsText.getText().toString().indexOf(pointsLabel), earnedPointsText.getText().toString().indexOf(pointsLabel) + pointsLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            earnedPointsText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            StringBuilder stringBuilder4 = new StringBuilder();
            stringBuilder4.append("Exception");
            stringBuilder4.append(e);
            AppLogger.warn("ThanksActivity>>>", stringBuilder4.toString());
        }
        morePointsText.setText(new DialogHelper().highlightSubstring(this, morePointsText.getText().toString(), "300"), TextView.BufferType.SPANNABLE);
        try {
            String moreText = morePointsText.getText().toString();
            // Replaces "300" in the bonus text with the tier value, then colours and bolds the
            // first occurrence of that value. For example, a balance of 12000 turns "300" into
            // "200".
            String bonusPoints = calculatePoints();
            morePointsText.setText(moreText.replace("300", bonusPoints));
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(morePointsText.getText());
            spannableStringBuilder2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.yellow)), morePointsText.getText().toString().indexOf(bonusPoints), morePointsText.getText().toString().indexOf(bonusPoints) + bonusPoints.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder2.setSpan(new CustomTypefaceSpan(FontManager.getInstance(this).getBoldTypeface()), morePointsText.getText().toString().indexOf(bonusPoints), morePointsText.getText().toString().indexOf(bonusPoints) + bonusPoints.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            morePointsText.setText(spannableStringBuilder2, TextView.BufferType.SPANNABLE);
        } catch (Exception e2) {
            StringBuilder stringBuilder5 = new StringBuilder();
            stringBuilder5.append("Exception");
            stringBuilder5.append(e2);
            AppLogger.warn("ThanksActivity>>>", stringBuilder5.toString());
        }
        // Goes back the same way as the system back button.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ThanksActivity.this.onBackPressed();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
