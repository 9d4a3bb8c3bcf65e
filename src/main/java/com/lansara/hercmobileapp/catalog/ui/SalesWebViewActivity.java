/*
 * Builds its only view in code: a WebView with JavaScript enabled and a plain WebViewClient, so
 * navigation stays inside the view. It then loads SALES_URL on every onCreate.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansara.hercmobileapp.common.HercBaseActivity;

/**
 * Shows the pre-owned equipment sales site in a WebView. Links open in the same view.
 */
public class SalesWebViewActivity extends HercBaseActivity {

    // The same site the catalog's "Pre-Owned Equipment" tile opens in a browser.
    private static final String SALES_URL = "https://used.equipment-sales.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, WebView hands link navigation to another app instead of loading
        // it here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(SALES_URL);
    }
}
