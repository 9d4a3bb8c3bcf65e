/*
 * Shows the photo book screen for starting a new job site: it styles its static texts, shows a
 * reward amount when the arguments mark a first album, and opens a full-screen naming dialog from
 * two tap targets. onCreateView fills the views and wires CreateJobSiteDialogListener, which
 * builds a new dialog on each click. A name that passes the dialog's check replaces this screen's
 * container with PhotoBookListFragment and removes any fragment tagged NEWJOBSITE. The flags read
 * from the arguments are kept in fields so the dialog's create button can pass IS_FIRST_PHOTO on.
 * onResume and onPause report lifecycle and page state to Adobe analytics through Config and
 * Analytics.
 */
package com.lansara.hercmobileapp.photobook.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UpdateAppearance;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProRegularEditText;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * Must be hosted by JobSiteActivity, because onCreate casts its host to that type.
 */
public class CreateJobSiteFragment extends Fragment {

    LinearLayout createJobSiteLayout;
    LinearLayout rewardsLayout;
    TextView createJobSiteText;
    HertzDINNextLTProMediumTxtView headerRightLabel;
    /**
     * One instance is shared by the create row and the header label, so both open the same kind of
     * dialog; it is created in onCreateView.
     */
    CreateJobSiteDialogListener dialogListener = null;

    FontManager fontManager = null;
    DialogHelper alertHelper = null;
    /**
     * Holds the trimmed dialog text from the moment create was tapped; it is passed on as
     * AlbumName only if isValidName accepts it.
     */
    String albumName;
    
    /**
     * Both flags stay false when the fragment has no arguments, or when styling fails before the
     * arguments are read.
     */
    private boolean isFirstAlbum = false;
    private boolean isFirstPhoto = false;

    // rewards calc begins
    private String getRewardPointsText() {

        // Maps the value from UserSession's getLanguage, parsed as a number, to a reward tier:
        // below 5000 gives 100, 5000 to 9999 gives 150, 10000 to 19999 gives 200, and 20000 and up
        // gives 250. For example "12000" falls in the third band and returns "200".
        try {
            // Getting points from the user session.
            String back_points = UserSession.getInstance(this.getActivity()).getLanguage();
            AppLogger.debug("Thanks Activity", "EARN pts  1111= " + back_points);
            // A null or non-numeric value throws here, and the catch returns "100", the same as
            // the lowest tier.
            double pointsDouble = Double.parseDouble(back_points);

            double rewardsEarned = 100f;
            if (pointsDouble >= 5000 && pointsDouble < 10000) {
                rewardsEarned = 150f;
            } else if (pointsDouble >= 10000 && pointsDouble < 20000) {
                rewardsEarned = 200f;
            } else if (pointsDouble >= 20000) {
                rewardsEarned = 250f;
            }

            // The grouping pattern only matters from 1000 upward; every tier here is below that,
            // so the result is plain digits.
            DecimalFormat formatter = new DecimalFormat("#,###");
            return formatter.format(rewardsEarned);

        } catch (Exception e) {
            AppLogger.warn("NewJobSitefragment", "Exception in UpdateLoyaltyPoints>>>" + e.getMessage());
            return "100";
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // The lifecycle overrides only log at error level and defer to the superclass.
        AppLogger.error("TESTFRAG11", "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is any other activity; getAlbumList runs before
        // any view of this fragment exists.
        JobSiteActivity act = (JobSiteActivity) this.getActivity();
        act.getAlbumList();
        alertHelper = new DialogHelper();

        // The Adobe SDK gets its context here, before onResume calls collectLifecycleData.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photobook_jobsite_create, container, false);
        createJobSiteLayout = (LinearLayout) rootView.findViewById(R.id.createJobSite);
        createJobSiteText = (TextView) rootView.findViewById(R.id.createJobSiteTxtView);
        headerRightLabel = (HertzDINNextLTProMediumTxtView) rootView.findViewById(R.id.headerrightlabel);
        TextView rewardsText = (TextView) rootView.findViewById(R.id.rewardsmessage);
        rewardsLayout = (LinearLayout) rootView.findViewById(R.id.rewardsComponent);

        TextView textViewmLayout = (TextView) rootView.findViewById(R.id.newjobsite_middle_text);

        // Each styling step below finds its span with indexOf on the layout text. If a marker is
        // missing, indexOf gives -1 and setSpan throws; the catch only logs, so the later styling
        // and the argument reading below are skipped.
        try {

            fontManager = FontManager.getInstance(this.getContext());
            String rewardPointsText = getRewardPointsText();
            String strReward = rewardPointsText + "pts";
            String text = rewardsText.getText().toString();
            // Every "x" in the layout text becomes the amount plus "pts", for example "200pts";
            // the colored span covers only the first occurrence.
            text = text.replace("x", strReward);

            rewardsText.setText(text);
            int greenColor = ContextCompat.getColor(getActivity(), R.color.yellow);

            SpannableStringBuilder rewardStyledText = new SpannableStringBuilder(text);
            rewardStyledText.setSpan(new ForegroundColorSpan(greenColor), text.indexOf(strReward), text.indexOf(strReward) + strReward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // rewardsText already holds the replaced text, so its length equals that of text and
            // the typeface covers the whole string.
            rewardStyledText.setSpan(new CustomTypefaceSpan(fontManager.getBookTypeface()), 0, rewardsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            BitmapFactory.decodeResource(getResources(), R.drawable.text_arrow_dwn);
            // Whatever character ends the text is drawn as the down arrow image instead of its
            // glyph.
            rewardStyledText.setSpan(new ImageSpan(getActivity(), R.drawable.text_arrow_dwn), rewardStyledText.length() - 1, rewardStyledText.length(), 0);
            rewardsText.setText(rewardStyledText, TextView.BufferType.SPANNABLE);

            String tvlayout = textViewmLayout.getText().toString();
            Spannable str1 = new SpannableString(tvlayout);
            // The lengths 3 and 9 are those of "All" and "One Place"; each word gets the black
            // typeface and a colored underline, and only their first occurrences are styled.
            str1.setSpan(new CustomTypefaceSpan(fontManager.getBlackTypeface()), tvlayout.indexOf("All"), tvlayout.indexOf("All")+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str1.setSpan(new UnderlineColorSpan(greenColor), tvlayout.indexOf("All"), tvlayout.indexOf("All") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str1.setSpan(new CustomTypefaceSpan(fontManager.getBlackTypeface()), tvlayout.indexOf("One Place"), tvlayout.indexOf("One Place") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str1.setSpan(new UnderlineColorSpan(greenColor), tvlayout.indexOf("One Place"), tvlayout.indexOf("One Place") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewmLayout.setText(str1, TextView.BufferType.SPANNABLE);

            String createJsubSiteTxt = createJobSiteText.getText().toString();
            Spannable spannable = new SpannableString(createJsubSiteTxt);
            rewardsText.setText(rewardStyledText, TextView.BufferType.SPANNABLE);
            // Bold runs from the start of "New" through the end of "Site"; the +4 is the length of
            // "Site".
            spannable.setSpan(new CustomTypefaceSpan(fontManager.getBoldTypeface()), createJsubSiteTxt.indexOf("New"), createJsubSiteTxt.indexOf("Site") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            createJobSiteText.setText(spannable, TextView.BufferType.SPANNABLE);

            Bundle bundle = this.getArguments();

            if (bundle != null) {
                isFirstAlbum = bundle.getBoolean("IS_FIRST_ALBUM");
                isFirstPhoto = bundle.getBoolean("IS_FIRST_PHOTO");
                // INVISIBLE rather than GONE keeps the rewards area's space in the layout when
                // this is not the first album; without arguments the layout's own visibility
                // stays.
                rewardsLayout.setVisibility(!isFirstAlbum?View.INVISIBLE:View.VISIBLE);
            }

        } catch (Exception e) {
            AppLogger.warn("Exception Occur", "" + e.getMessage());
        }

        dialogListener = new CreateJobSiteDialogListener();
        createJobSiteLayout.setOnClickListener(dialogListener);
        headerRightLabel.setOnClickListener(dialogListener);
        ImageView closeBtn = (ImageView) rootView.findViewById(R.id.header_leftimage);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ends the whole host activity rather than popping this fragment, then sets the
                // AppSession email address to "account".
                getActivity().finish();
                AppSession.setEmailAddress("account");
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppLogger.error("TESTFRAG11", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLogger.error("TESTFRAG111", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        AppLogger.error("TESTFRAG11", "onDetach");
        super.onDetach();
    }

    /**
     * Builds a fresh dialog on every click, so text typed in an earlier dialog is not kept; any
     * exception while building it is logged and the dialog is not shown.
     */
    private class CreateJobSiteDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            try {

                final Dialog dialog = new Dialog(CreateJobSiteFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(R.color.testtransparent);
                dialog.setContentView(R.layout.customdialog);

                // Copy the dialog window's attributes and change the size
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());

                // This makes the dialog take up the full width and height
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                final LinearLayout innerLayout = (LinearLayout) dialog.findViewById(R.id.edittextlayout);
                final HertzDINNextLTProRegularEditText editText = (HertzDINNextLTProRegularEditText) dialog.findViewById(R.id.editText);
                LinearLayout middleLayout = (LinearLayout) dialog.findViewById(R.id.middleLayout);
                final LinearLayout innerClearButton = (LinearLayout) dialog.findViewById(R.id.edittextClear);
                final HertzDINNextLTProBoldButton createButton = (HertzDINNextLTProBoldButton) dialog
                        .findViewById(R.id.createjob);
                // The create button starts grey to match the empty field; it stays clickable, and
                // the name check happens only on tap.
                createButton.setTextColor(CreateJobSiteFragment.this.getActivity().getResources()
                        .getColor(R.color.grey));
                innerClearButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Clearing fires the text watcher below, which also hides this clear
                        // button; the colors set here match the watcher's empty branch.
                        editText.setText("");

                        createButton.setTextColor(CreateJobSiteFragment.this.getActivity().getResources()
                                .getColor(R.color.grey));
                        editText.setBackgroundColor(CreateJobSiteFragment.this.getActivity().getResources()
                                .getColor(R.color.lightgrey));
                        innerLayout.setBackgroundColor(CreateJobSiteFragment.this.getResources().getColor(
                                R.color.lightgrey));

                    }
                });

                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        AppLogger.warn("edit afterTextChanged>", ">>>");
                        // Non-empty text turns the button black and the field yellow and shows the
                        // clear button; empty text reverts to grey and light grey and hides it. A
                        // field of only spaces counts as non-empty here, though trim later empties
                        // it.
                        if (editText.getText().length() > 0) {
                            createButton.setTextColor(CreateJobSiteFragment.this.getActivity().getResources()
                                    .getColor(R.color.black));
                            editText.setBackgroundColor(CreateJobSiteFragment.this.getActivity().getResources()
                                    .getColor(R.color.yellow));
                            innerLayout.setBackgroundColor(CreateJobSiteFragment.this.getResources().getColor(
                                    R.color.yellow));

                            innerClearButton.setVisibility(View.VISIBLE);
                        } else {
                            createButton.setTextColor(CreateJobSiteFragment.this.getActivity().getResources()
                                    .getColor(R.color.grey));
                            editText.setBackgroundColor(CreateJobSiteFragment.this.getActivity().getResources()
                                    .getColor(R.color.lightgrey));
                            innerLayout.setBackgroundColor(CreateJobSiteFragment.this.getResources().getColor(
                                    R.color.lightgrey));
                            innerClearButton.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        AppLogger.warn("edit BeforeTextChanged>", ">>>");
                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                });

                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // Returning false lets the EditText still handle the touch, so the cursor
                        // and keyboard work once focusability is on.
                        v.setFocusable(true);
                        v.setFocusableInTouchMode(true);
                        return false;
                    }
                });

                // shrink the parenthesized part of the edittext hint
                String hinttxt = editText.getHint().toString();
                SpannableString spannable1 = new SpannableString(hinttxt);
                // The span runs from "(" through ")" inclusive at 80% size; a hint lacking either
                // bracket makes an index invalid and throws, which ends the click before the
                // dialog is shown.
                spannable1.setSpan(new RelativeSizeSpan(0.8f), hinttxt.indexOf("("), hinttxt.indexOf(")") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setHint(spannable1);

                ImageView closeBtn = (ImageView) dialog.findViewById(R.id.close_btn);
                closeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });

                createButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The dialog closes before validation, so after an invalid name only the
                        // alert remains.
                        dialog.dismiss();
                        albumName = editText.getText().toString().trim();

                        if (alertHelper.isValidName(albumName)) {

                            // The new list fragment gets the trimmed name and the forwarded
                            // first-photo flag, and is tagged PHOTOLIST in the same container.
                            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("AlbumName", albumName);
                            bundle.putBoolean("IS_FIRST_PHOTO", isFirstPhoto);

                            androidx.fragment.app.Fragment photoListFragment = new PhotoBookListFragment();
                            photoListFragment.setArguments(bundle);
                            trans.replace(R.id.photo_fragment_container, photoListFragment, "PHOTOLIST");

                            trans.commit();

                            // Any fragment still registered as NEWJOBSITE is removed as well, and
                            // executePendingTransactions runs both commits now instead of on a
                            // later main loop pass.
                            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(
                                    "NEWJOBSITE");
                            if (fragment!= null) {
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.remove(fragment);
                                transaction.commit();
                                getActivity().getSupportFragmentManager().executePendingTransactions();
                            }

                        } else {
                            alertHelper.showAlert(getResources().getString(R.string.error_title), getResources()
                                    .getString(R.string.valid_albumname_message), CreateJobSiteFragment.this.getActivity());
                        }

                    }
                });
                dialog.show();
                // lp was copied before show and is applied after it, so the full-width,
                // full-height size replaces the dialog's default window size.
                dialog.getWindow().setAttributes(lp);
            } catch (Exception e) {
                AppLogger.warn("NewJobSitefragment", "Exception Dialog OnCreateJobSiteListener" + e.getMessage());
            }
        }
    }

    /**
     * A character span that draws an underline in a given color; UpdateAppearance marks it as
     * changing only drawing, not text metrics.
     */
    final class UnderlineColorSpan extends CharacterStyle implements UpdateAppearance {
        private final int color;

        public UnderlineColorSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // The colored underline setter is not public, so it is called reflectively;
            // a plain underline is used if that fails.
            try {
                // Looks up TextPaint.setUnderlineText(int, float) on every draw and passes the
                // color with a thickness of 8; any lookup or invocation failure falls through to
                // the catch.
                Method method = TextPaint.class.getMethod("setUnderlineText", Integer.TYPE, Float.TYPE);
                method.invoke(tp, this.color, 8f);
            } catch (Exception e) {
                tp.setUnderlineText(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume, so the analytics lifecycle data stops being
        // collected while the screen is paused.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(getActivity());
        // Each resume reports the page state "photobook:createsite" with the context map that
        // UserSession builds for that page name.
        Analytics.trackState("photobook:createsite",
        UserSession.getInstance(getActivity()).getPageStatusMap("photobook:createsite"));
    }
}
