/*
 * Last hop of the open-invoice response chain: passes the wrapped runnable's response text to its
 * fragment's parseInvoices.
 */
package com.lansara.hercmobileapp.po.ui;

class HandleResponseRunnable implements Runnable {

    final PostResponseRunnable runnable;

    HandleResponseRunnable(PostResponseRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.callback.fragment.parseInvoices(runnable.response);
    }
}
