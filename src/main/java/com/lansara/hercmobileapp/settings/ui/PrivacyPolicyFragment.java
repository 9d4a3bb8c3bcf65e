/*
 * Shows the privacy policy page in an embedded WebView, picking the Canadian or US address from
 * the shared AppUrls.BRAND_CODE that the settings home screen sets when a country is chosen.
 * onCreate reads the HEADER_ENABLE argument and gives the Adobe Mobile Config its context.
 * onCreateView inflates the layout, can retitle the activity's header, and installs a
 * WebViewClient that sends mailto: and tel: links to other apps and keeps every other link inside
 * the view. The back key walks the page history before leaving. onResume and onPause start and
 * pause lifecycle collection around a page-view report.
 */
package com.lansara.hercmobileapp.settings.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

public class PrivacyPolicyFragment extends SettingsBaseFragment {

    private HertzVitesseBoldTextView headerTitle;
    private WebView webView;
    /**
     * Set only from the HEADER_ENABLE argument in onCreate; it stays false when the fragment has
     * no arguments, and the activity header is then left untouched.
     */
    private boolean headerEnabled = false;

    public PrivacyPolicyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false when the key is absent, so a bundle without HEADER_ENABLE
            // also leaves the header alone.
            headerEnabled = bundle.getBoolean("HEADER_ENABLE");
        }
        // Config gets the activity context here, before the lifecycle and trackState calls made in
        // onResume.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v1 = inflater.inflate(R.layout.fragment_settings_privacy_policy, container, false);

        if (headerEnabled) {
            // The header is looked up in the activity's view hierarchy, not in v1, so a view with
            // this id must already be attached when headerEnabled is true.
            headerTitle = (HertzVitesseBoldTextView) getActivity().findViewById(R.id.hertz_header);
            headerTitle.setText(getResources().getString(R.string.setting_privacypolicy));
        }

        webView = (WebView) v1.findViewById(R.id.web_view);
        // JavaScript is turned on before any URL is loaded, so the first page already runs with
        // scripts enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Android N (API 24) and later call this overload; older releases call the String
            // overload below, so both carry the same routing.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // A mailto: link opens an email app through ACTION_SENDTO. Returning true stops
                // the WebView from loading the scheme itself, and if no app can handle it the page
                // simply stays where it is.
                if (uri.toString().startsWith("mailto:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                    } catch (ActivityNotFoundException e) {
                        // no app installed that can handle this link
                    }
                    return true;
                } else if (uri.toString().startsWith("tel:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, uri));
                    } catch (ActivityNotFoundException e) {
                        // no app installed that can handle this link
                    }
                    return true;
                } else {
                    // Any other link, such as an http or https link in the policy, is loaded into
                    // this same WebView, and the true below keeps it from being handed elsewhere.
                    view.loadUrl(uri.toString());
                }
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no app installed that can handle this link
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no app installed that can handle this link
                    }
                    return true;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // BRAND_CODE is "CR" after Canada is chosen on the settings home screen, which gives the
        // Canadian policy; "HG" or any other value gives the US policy.
        if (AppUrls.BRAND_CODE.equals("CR")) {
            webView.loadUrl(AppUrls.CA_PRIVACY_POLICY_URL);
        } else {

            webView.loadUrl(AppUrls.US_PRIVACY_POLICY_URL);
        }
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // back key goes back in the web view's history first
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    // Only the key-up half calls goBack, so one press moves back one page;
                    // returning true for both halves keeps the activity from also acting on this
                    // press.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        webView.goBack();
                    }
                    return true;
                }
                // With no history left, or for any other key, the event is passed on so back
                // leaves the screen as usual.
                return false;
            }
        });

        return v1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts lifecycle collection and reports this page name together with the map UserSession
        // builds for it.
        Config.collectLifecycleData(getActivity());
        Analytics.trackState("myaccount:settings:privacypolicy", UserSession.getInstance(getActivity()).getPageStatusMap("myaccount:settings:privacypolicy"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume, so collection pauses whenever this fragment
        // leaves the foreground.
        Config.pauseCollectingLifecycleData();
    }
}
