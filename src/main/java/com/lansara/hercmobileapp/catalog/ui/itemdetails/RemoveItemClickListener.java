/*
 * Opens the confirmation dialog for removing one cart item when the row's remove link is tapped.
 * It keeps the fragment and item it was created with, hands itself to ConfirmRemoveListener for
 * the confirm button, and lets the cancel button just dismiss the dialog.
 */
package com.lansara.hercmobileapp.catalog.ui.itemdetails;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

class RemoveItemClickListener implements View.OnClickListener {


    /**
     * Package-visible so ConfirmRemoveListener can reach removeCartItem, getTotalPrice and the
     * total and checkout views.
     */
    final CartHomeFragment fragment;

    final CartItem cartItem;

    RemoveItemClickListener(CartHomeFragment cartHomeFragment, CartItem cartItem) {
        fragment = cartHomeFragment;

        this.cartItem = cartItem;

    }

    @Override
    public void onClick(View v) {

        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.custom_cart_dialog, null);


        HertzGothamNarrowBookTxtView alertDialogTV = (HertzGothamNarrowBookTxtView) view.findViewById(R.id.dialog_description);
        alertDialogTV.setText(R.string.dialog_description);
        HertzDINNextLTProMediumTxtView negativeBtn = (HertzDINNextLTProMediumTxtView) view.findViewById(R.id.negative_text);
        negativeBtn.setText(R.string.negative_text);


        HertzDINNextLTProMediumTxtView positiveBtn = (HertzDINNextLTProMediumTxtView) view.findViewById(R.id.positive_text);
        positiveBtn.setText(R.string.positive_text);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
        alertDialogBuilder.setView(view);
        final AlertDialog deleteCartConfirmation = alertDialogBuilder.create();
        deleteCartConfirmation.show();
        // Touching outside no longer closes it; the back key still can, since the dialog stays
        // cancelable.
        deleteCartConfirmation.setCanceledOnTouchOutside(false);


        // ConfirmRemoveListener reads the fragment and item through this listener's fields, which
        // are final and set in the constructor.
        positiveBtn.setOnClickListener(new ConfirmRemoveListener(this, deleteCartConfirmation));


        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCartConfirmation.dismiss();
            }
        });


    }

}
