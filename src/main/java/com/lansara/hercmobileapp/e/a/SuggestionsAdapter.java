/*
 * Lists suggested CartItems, each with a name, two spec lines, a category class, an optional price
 * and an image loaded by Picasso, and reports row actions to the SuggestionsFragment it was built
 * with. A row either offers add-to-cart with its price or, when the item has no price, a call
 * button instead. Rows reuse a ViewHolder from the view tag. The click listeners are set again on
 * every bind, so they always refer to the row's current item and position. updateItems swaps the
 * data and asks the list to redraw.
 */
package com.lansara.hercmobileapp.e.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.catalog.ui.SuggestionsFragment;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.util.ArrayList;

public class SuggestionsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<CartItem> items;
    Context context = null;
    /**
     * Holder for the row currently being bound; it is reassigned on each getView call.
     */
    private ViewHolder holder;
    SuggestionsFragment listener;
    int itemWidth, itemHeight = 0;

    public static class ViewHolder {
        private ImageView image;
        private HertzVitesseMediumTextView nameView;
        private HertzGothamNarrowBookTxtView descriptionView;
        private HertzGothamNarrowBookTxtView descriptionView2;
        private HertzGothamNarrowBookTxtView categoryView;
        private HertzVitesseMediumTextView priceView;
        private HertzDINNextLTProBoldTxtView addToCartView;
        private HertzDINNextLTProBoldTxtView callRatesView;
    }

    public SuggestionsAdapter(Activity context, ArrayList<CartItem> list, SuggestionsFragment callbackListener, int scaledWidth, int scaledHeight) {
        this.items = list;
        this.context = context;
        this.listener = callbackListener;
        this.itemWidth = scaledWidth;
        this.itemHeight = scaledHeight;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * Notifies right away, so the list redraws from newItems. The new list is kept by reference,
     * not copied.
     */
    public void updateItems(ArrayList<CartItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int n) {
        // Returns the position, boxed, not the CartItem; ids are also the positions.
        return Integer.valueOf(n);
    }

    public long getItemId(int n) {
        return (long) n;
    }

    public View getView(final int n, View view, ViewGroup viewGroup) {
        if (view == null) {
            this.holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.suggestions_list_items, null);
            this.holder.image = view.findViewById(R.id.imageCount);
            this.holder.nameView = view.findViewById(R.id.suggestions_act_name);
            this.holder.descriptionView = view.findViewById(R.id.suggestions_act_desc);
            this.holder.descriptionView2 = view.findViewById(R.id.suggestions_act_desc2);
            this.holder.categoryView = view.findViewById(R.id.suggestions_cat_class);
            this.holder.priceView = view.findViewById(R.id.suggestions_act_price);
            this.holder.addToCartView = view.findViewById(R.id.add_to_cart);
            this.holder.callRatesView = view.findViewById(R.id.call_rates);
            view.setTag(holder);
        } else {
            this.holder =  (ViewHolder)view.getTag();
        }
        final CartItem item = this.items.get(n);
        // The image box is resized to the constructor's scaled width and height on every bind.
        this.holder.image.getLayoutParams().width = this.itemWidth;
        this.holder.image.getLayoutParams().height = this.itemHeight;
        if (this.items.size() > 0) {
            this.holder.nameView.setText(item.getName());
            this.holder.descriptionView.setText(item.getSpec1());
            this.holder.descriptionView2.setText(item.getSpec2());
            this.holder.categoryView.setText(item.getCategoryClass());
            if (item.hasPrice()) {
                this.holder.priceView.setText("Price : $" + item.getPrice());
            }
        }
        if (item.getImageUrl() != null) {
            this.holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Picasso shows the placeholder until the download finishes. Calling into also cancels
            // any earlier request still aimed at this recycled ImageView.
            RequestCreator rq = Picasso.with(this.context).load(item.getImageUrl());
            rq.placeholder(R.drawable.placeholder_thumb_image);
            rq.into(this.holder.image);
        } else {
            this.holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            this.holder.image.setImageResource(R.drawable.placeholder_thumb_image);
        }
        // Priced rows show the price and add-to-cart and hide the call button; unpriced rows do
        // the reverse. For example, a price of 25 is shown as "Price : $25".
        if (item.hasPrice()) {
            this.holder.addToCartView.setVisibility(View.VISIBLE);
            this.holder.callRatesView.setVisibility(View.GONE);
            this.holder.priceView.setVisibility(View.VISIBLE);
            this.holder.priceView.setText("Price : $" + item.getPrice());
            if (item.isAdded()) {
                // -3355444 is 0xFFCCCCCC, the same int as Color.LTGRAY, and marks an item already
                // in the cart. Items not yet added get the parsed #ffc20f instead.
                this.holder.addToCartView.setBackgroundColor(-3355444);
                this.holder.addToCartView.setText(this.context.getResources().getString(R.string.added_text));
            } else {
                this.holder.addToCartView.setBackgroundColor(Color.parseColor("#ffc20f"));
                this.holder.addToCartView.setText(this.context.getResources().getString(R.string.add_text));
            }
        } else {
            this.holder.callRatesView.setVisibility(View.VISIBLE);
            this.holder.addToCartView.setVisibility(View.GONE);
            this.holder.priceView.setVisibility(View.GONE);
        }
        // A call needs both the fragment's call permission check to pass and non-null location
        // details. Otherwise a long toast reports that the call could not be made.
        this.holder.callRatesView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SuggestionsAdapter.this.listener.checkCallPermission() && SuggestionsAdapter.this.listener.getLocationDetails() != null) {
                    SuggestionsAdapter.this.listener.callBranch();
                } else {
                    Toast.makeText(SuggestionsAdapter.this.context, "Unable to make call", Toast.LENGTH_LONG).show();
                }
            }
        });
        this.holder.addToCartView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps on an item that is already added or has no price do nothing.
                // onSuggestionSelected is therefore reached only for an item that can still be
                // added, with n being its position in the current list.
                if (item.isAdded() || !item.hasPrice()) {
                    return;
                }
                SuggestionsAdapter.this.listener.onSuggestionSelected(item, n);
            }
        });
        return view;
    }
}
