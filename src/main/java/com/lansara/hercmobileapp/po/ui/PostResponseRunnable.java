/*
 * Middle hop of the open-invoice response chain: on the UI thread, checks that the fragment still
 * has an activity, then posts HandleResponseRunnable, which reads this response.
 */
package com.lansara.hercmobileapp.po.ui;

import android.app.Activity;

class PostResponseRunnable implements Runnable {

    final InvoiceResponseCallback callback;
    final String response;

    PostResponseRunnable(InvoiceResponseCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        Activity activity = callback.fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new HandleResponseRunnable(this));
    }
}
