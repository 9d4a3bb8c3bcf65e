/*
 * Builds a help screen with three tappable lines of text: one opens an email app addressed to a
 * help mailbox with device details filled in, and two open CallDialogActivity with a fixed phone
 * number. onCreate fetches the shared FontManager. onCreateView then inflates the layout, sizes
 * the title area, and wraps each of three string resources in a SpannableStringBuilder. In each
 * one, the tail from a fixed offset to the end gets a ClickableSpan, black text and the
 * FontManager typeface. onCreateView depends on onCreate having set fontManager, and on the host
 * activity being a HercBaseActivity, because it reads that activity's screen height.
 */
package com.lansara.hercmobileapp.settings.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.solutions.ui.CallDialogActivity;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.AppLogger;

public class NeedHelpFragment extends SettingsBaseFragment {
    /**
     * Assigned in onCreateView before applyTopMargin runs, since that method sets its layout
     * params.
     */
    private RelativeLayout titleLayout;
    private FontManager fontManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the typeface that onCreateView applies to each of the three link spans, so it
        // must be set before the view is built.
        fontManager = FontManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_help, container, false);
        titleLayout = (RelativeLayout) view.findViewById(R.id.needhelp_titlelayout);
        HertzDINNextLTProBoldTxtView title = (HertzDINNextLTProBoldTxtView) view.findViewById(R.id.need_help);
        // Measuring with 0 for both specs (UNSPECIFIED) gives the title its natural width before
        // any layout pass, so getMeasuredWidth below is not zero.
        title.measure(0, 0);
        // The cast requires the host activity to be a HercBaseActivity. The top margin is a
        // fraction of that activity's screen height.
        applyTopMargin(((HercBaseActivity) getActivity()).getScreenHeight());
        ViewGroup.LayoutParams param = view.findViewById(R.id.yellow_view).getLayoutParams();
        // The yellow bar is sized to half of the title's width, for example 150 px under a 300 px
        // title.
        param.width = title.getMeasuredWidth() / 2;

        mailView = view.findViewById(R.id.mail_hercsales);
        callSalesView = view.findViewById(R.id.call_hercsupport);
        callSupportView = view.findViewById(R.id.call_equipsupport);

        // The mail line is the title_mail text followed by the address; the span below starts at
        // offset 7 in this joined string.
        mailText = getResources().getString(R.string.title_mail) + getResources().getString(R.string.needhelp_mail);
        SpannableStringBuilder sb = new SpannableStringBuilder(mailText);

        // Tapping the address builds a mailto intent with a feedback subject and a body carrying
        // the app version text, the device brand (upper-cased) and model, and the OS release.
        ClickableSpan emailspan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AppLogger.debug("NEEDHELP", "MAIL clickable ");
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
                String msg = "\n \n" + getResources().getString(R.string.desc_app_version) + "5.8.1" +
                        "\n" + getResources().getString(R.string.desc_device_info) + Build.BRAND.toUpperCase() +" "+ Build.MODEL +
                        "\n OS : " + Build.VERSION.RELEASE;
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.setData(Uri.parse("mailto:" + getResources().getString(R.string.needhelp_mail))); // only email apps should handle this
                // NEW_TASK lets the mail app start in its own task rather than inside this app's
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app can handle the intent, startActivity throws ActivityNotFoundException,
                // and the user sees a toast instead of a crash.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception){
                    Toast.makeText(getActivity(),"Please configure the mail client",Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the link underline, so only the color and typeface mark the tappable
                // part.
                ds.setUnderlineText(false);
            }
        };
        // Offset 7 must equal the length of the title_mail prefix, or the link covers the wrong
        // characters. If the whole text were shorter than 7 characters, setSpan would throw
        // IndexOutOfBoundsException.
        int startindex = 7;
        int endindex = mailText.length();

        sb.setSpan(emailspan, startindex, endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                startindex,
                endindex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new CustomTypefaceSpan(fontManager.getTypeface()), startindex, endindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what sends taps on the text to the ClickableSpan. Without it,
        // onClick never fires.
        mailView.setMovementMethod(LinkMovementMethod.getInstance());
        mailView.setText(sb);


        callText = getResources().getString(R.string.needhelp_makecall);
        SpannableStringBuilder callTxt = new SpannableStringBuilder(callText);

        ClickableSpan callspan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent dialIntent = new Intent(getActivity(), CallDialogActivity.class);
                // CallDialogActivity starts only if the intent resolves; otherwise the tap does
                // nothing.
                if (dialIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    dialIntent.putExtra("DIAL_PHONENO", "833-555-0100");
                    startActivity(dialIntent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The tappable part starts at offset 19 of the needhelp_makecall text and runs to its end.
        // Like the mail offset, it must match the string resource.
        int startindex1 = 19;
        int endindex1 = callText.length();
        callTxt.setSpan(callspan, startindex1, endindex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        callTxt.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                startindex1,
                endindex1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        callTxt.setSpan(new CustomTypefaceSpan(fontManager.getTypeface()), startindex1, endindex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        callSalesView.setMovementMethod(LinkMovementMethod.getInstance());
        callSalesView.setText(callTxt);

        //for equipment support
        equipText = getResources().getString(R.string.needhelp_equipsupport);
        SpannableStringBuilder equipTxt = new SpannableStringBuilder(equipText);

        ClickableSpan equipspan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent dialIntent = new Intent(getActivity(), CallDialogActivity.class);
                if (dialIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    dialIntent.putExtra("DIAL_PHONENO", "888-555-0100");
                    startActivity(dialIntent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The equipment support link starts at offset 21 of the needhelp_equipsupport text; the
        // same offset rules apply.
        int startindex2 = 21;
        int endindex2 = equipText.length();
        equipTxt.setSpan(equipspan, startindex2, endindex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        equipTxt.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                startindex2,
                endindex2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        equipTxt.setSpan(new CustomTypefaceSpan(fontManager.getTypeface()), startindex2, endindex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        callSupportView.setMovementMethod(LinkMovementMethod.getInstance());
        callSupportView.setText(equipTxt);

        return view;
    }

    /**
     * Replaces titleLayout's layout params with new WRAP_CONTENT params, so any rules or margins
     * set in the layout XML are dropped.
     */
    private void applyTopMargin(int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tablets use a fifth of the screen height and other devices a seventh. For a height of
        // 1920 that gives 384 or 274, with integer division.
        lp.setMargins(0, getResources().getBoolean(R.bool.isTabletRes) ? height/5 : height/7, 0, 0);
        titleLayout.setLayoutParams(lp);
    }

    /**
     * Assigned in onCreateView, and each one is given its own spanned text and LinkMovementMethod
     * there.
     */
    private HertzDINNextLTProMediumTxtView mailView;
    private HertzDINNextLTProMediumTxtView callSalesView;
    private HertzDINNextLTProMediumTxtView callSupportView;
    private String mailText;
    private String callText;
    private String equipText;
}
