/*
 * Handles the confirm button of the remove-item dialog: it removes the item through the fragment,
 * closes the dialog, shows the new rounded total, greys out checkout when that total is 0 and logs
 * the removal.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;

import com.adobe.mobile.Analytics;

class ConfirmRemoveClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    private final RemoveItemClickListener parent;

    ConfirmRemoveClickListener(RemoveItemClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // Removal runs before computeTotalPrice, so the removed item's total is already excluded.
        parent.fragment.removeItem(parent.item);
        dialog.dismiss();
        long itemTotal = parent.fragment.computeTotalPrice();
        String text = "$" + itemTotal;
        parent.fragment.estTotalRateValue.setText(text);
        if (itemTotal == 0) {
            parent.fragment.checkoutButton.setBackgroundColor(Color.LTGRAY);
            parent.fragment.checkoutButton.setOnClickListener(null);
        }
        Analytics.trackAction("catalog:cart:removeItem", null);
    }
}
