/*
 * Handles the confirm button of the remove-item dialog: asks the fragment to remove the item,
 * dismisses the dialog, then shows the recomputed total and greys out checkout with no listener
 * once it reaches zero.
 */
package com.lansara.hercmobileapp.catalog.ui.itemdetails;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;

class ConfirmRemoveListener implements View.OnClickListener {


    final RemoveItemClickListener removeListener;
    final AlertDialog dialog;

    ConfirmRemoveListener(RemoveItemClickListener removeItemClickListener, final AlertDialog popUpdialog) {

        removeListener = removeItemClickListener;
        dialog = popUpdialog;
    }

    @Override
    public void onClick(View v) {
        removeListener.fragment.removeCartItem(
                removeListener.cartItem);

        dialog.dismiss();

        // The fresh total from getTotalPrice replaces the one removeCartItem wrote.
        long mTotalPriceNew = removeListener.fragment.getTotalPrice();
        removeListener.fragment.estTotalRateValue.setText("$" + mTotalPriceNew);
        if (mTotalPriceNew == 0) {

            removeListener.fragment.checkoutButton.setBackgroundColor(Color.LTGRAY);

            removeListener.fragment.checkoutButton.setOnClickListener(null);
        }

    }
}
