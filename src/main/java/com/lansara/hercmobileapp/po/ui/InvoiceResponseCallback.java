/*
 * Receives a request result for one PoInvoiceFragment, logs it, and posts a PostResponseRunnable
 * to the activity's UI thread, which leads on to parseInvoices.
 */
package com.lansara.hercmobileapp.po.ui;

import android.app.Activity;

import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;

class InvoiceResponseCallback implements StringCallback {

    final PoInvoiceFragment fragment;

    InvoiceResponseCallback(PoInvoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String response) {
        AppLogger.debug("On ResponseReceived>>>>>", response);
        Activity activity = fragment.getActivity();
        // A fragment detached from its activity has nothing to update, so the response is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new PostResponseRunnable(this, response));
    }
}
