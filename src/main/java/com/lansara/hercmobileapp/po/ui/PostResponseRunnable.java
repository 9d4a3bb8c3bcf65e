package com.lansara.hercmobileapp.po.ui;

/**
 * Holds a response and posts it once more to the UI thread before it is parsed.
 */
class PostResponseRunnable implements Runnable {

    final InvoiceResponseCallback callback;
    final String response;

    PostResponseRunnable(InvoiceResponseCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.fragment.getActivity().runOnUiThread(new HandleResponseRunnable(this));
    }
}
