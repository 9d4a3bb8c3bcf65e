/*
 * Opens the confirmation dialog for removing one cart item when its row's remove text is tapped.
 * The fragment and item sit in package-visible fields so ConfirmRemoveClickListener, created with
 * the dialog, can remove the item and update the totals.
 */
package com.lansara.hercmobileapp.catalog.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

class RemoveItemClickListener implements OnClickListener {
    final CartItem item;
    final CartHomeFragment fragment;

    RemoveItemClickListener(CartHomeFragment fragment, CartItem ci) {
        this.fragment = fragment;
        this.item = ci;
    }

    @Override
    public void onClick(View view) {

        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View dialogView = inflater.inflate(R.layout.custom_cart_dialog, null);

        HertzGothamNarrowBookTxtView dialogText = dialogView.findViewById(R.id.dialog_description);
        // The same custom dialog layout as the clear-cart dialog, with texts for removing one
        // item.
        dialogText.setText(R.string.dialog_description);
        HertzDINNextLTProMediumTxtView negativeText = dialogView.findViewById(R.id.negative_text);
        negativeText.setText(R.string.negative_text);
        HertzDINNextLTProMediumTxtView postiveText = dialogView.findViewById(R.id.positive_text);
        postiveText.setText(R.string.positive_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Touches outside the dialog do not cancel it; only the two buttons close it, and the
        // negative one removes nothing.
        dialog.setCanceledOnTouchOutside(false);
        // Each tap builds a new dialog and a new confirm listener bound to it.
        postiveText.setOnClickListener(new ConfirmRemoveClickListener(this, dialog));
        negativeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
