/*
 * Binds a list of CartItem favorites to list rows, reusing each inflated row through a ViewHolder
 * kept in the view's tag. Each bind fills the item's texts and a Picasso thumbnail. It then shows
 * either an estimated weekly rate with plus and minus quantity buttons or, when the rate is "NA",
 * a call-branch view. The plus and minus handlers change the quantity in place and write it back
 * into the same CartItem. Plus stops at 99, minus stops at 1, and both write the rounded estimate
 * back too. Checkbox, remove and call clicks go to the owning FavoriteListFragment.
 */
package com.lansara.hercmobileapp.favorites.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.cart.model.CartItem;
import com.lansara.hercmobileapp.favorites.ui.FavoriteListFragment;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {

	Context context = null;
	/**
	 * The row handlers change elements of this list in place (selected flag, quantity, estimated
	 * rate), so whoever holds the same list sees those changes.
	 */
	private ArrayList<CartItem> items;
	FavoriteListFragment fragment;
	/**
	 * The 360 default is always replaced by the constructor with a quarter of the screen width in
	 * pixels, halved again when the tablet resource flag is true: 1080 px gives 270, or 135 on a
	 * tablet.
	 */
	public int itemSize = 360;
	public int screenWidth = 0;

	public FavoritesAdapter(Activity context, ArrayList<CartItem> items,
							FavoriteListFragment fragment) {
		this.items = items;
		this.context = context;
		this.fragment = fragment;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		itemSize = screenWidth / 4;
		if (this.context.getResources().getBoolean(R.bool.isTabletRes)) {
			itemSize = itemSize /2;
		}
	}

	/**
	 * Swaps in the new list and notifies, so visible rows are bound again from it.
	 */
	public void setItems(ArrayList<CartItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/*
	 * @ return The size of the row array.
	 */
	public int getCount() {
		return items.size();
	}

	/*
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the CartItem at that position.
		return position;
	}

	/*
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row views are recycled, so everything per item, including button tags and click listeners,
	 * is set again on every call and a reused row never keeps a previous item's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A new row inflates the layout and looks up each child once into a ViewHolder stored as
		// the view's tag; a recycled row gets that holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.favorites_list_item, null);

			holder.image =  convertView.findViewById(R.id.equip_image);
			holder.equipmentName =  convertView
					.findViewById(R.id.equipment_name);

			holder.removeButton = convertView.findViewById(R.id.cart_list_close);

			holder.itemType = convertView
					.findViewById(R.id.cart_item_type_name);
			holder.description1 = convertView
					.findViewById(R.id.cart_item_details_desc1);
			holder.description2 = convertView
					.findViewById(R.id.cart_item_details_desc2);
			holder.quantity = convertView.findViewById(R.id.cart_item_quantity);

			holder.estRentalRateLabel = convertView
					.findViewById(R.id.cart_est_rental_rate);
			holder.estRentalRateValue = convertView
					.findViewById(R.id.cart_est_rental_rate_value);
			holder.plusButton = convertView.findViewById(R.id.cart_add_image);
			holder.minusButton = convertView
					.findViewById(R.id.cart_delete_image);
			holder.addRateLayout = convertView
					.findViewById(R.id.cart_item_rate_add);
			holder.callBranchView = convertView
					.findViewById(R.id.tv_call_branch);

			holder.checkBox = convertView.findViewById(R.id.add_to_cart_cb);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		if (items != null && items.size() > 0) {

			final CartItem item = items.get(position);

			int calculatedSize = itemSize;
			// The thumbnail is itemSize wide and 20 px taller, e.g. 270 by 290 px when itemSize is
			// 270.
			holder.image.getLayoutParams().width = calculatedSize;
			holder.image.getLayoutParams().height = calculatedSize + 20;

			final int currentPosition = position;
			holder.equipmentName.setText(item.getEquipmentTitle());
			holder.itemType.setText(item.getItemType());
			holder.description1.setText(item.getDescription1());
			holder.description2.setText(item.getDescription2());
			holder.quantity.setText("" + item.getQuantity());
			// The row view and position are stored as tags on the buttons because a recycled row
			// changes position. The plus and minus handlers read them back at click time to find
			// the quantity text and the CartItem.
			holder.plusButton.setTag(R.integer.btn_plus_view, convertView);
			holder.plusButton.setTag(R.integer.btn_plus_pos, Integer.valueOf(position));
			holder.minusButton.setTag(R.integer.btn_minus_view, convertView);
			holder.minusButton.setTag(R.integer.btn_minus_pos, Integer.valueOf(position));
			holder.checkBox.setChecked(items.get(position).isSelected());

			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final CheckBox cb = (CheckBox) view;
						// The item's flag is updated before the fragment is told, and the fragment
						// receives the CartItem itself, not its position.
						if (cb.isChecked()) {
							items.get(currentPosition).setSelected(true);
							fragment.selectItem(item);
						} else {
							items.get(currentPosition).setSelected(false);
							fragment.unselectItem(item);
						}
					}

			});


			// Both paths set FIT_XY, so a recycled view never carries over another scale type;
			// Picasso shows the placeholder while loading.
			if (item.getImageUrl() != null) {

				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				Picasso picasso = Picasso
						.with(context);
				RequestCreator requestCreator = picasso
						.load(item.getImageUrl());

				requestCreator.placeholder(R.drawable.placeholder_thumb_image);
				requestCreator.into(holder.image);

			} else {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image
						.setImageResource(R.drawable.placeholder_thumb_image);
			}

			// The rate is compared as the literal string "NA"; any other value is parsed as a
			// double below, so a non-numeric rate throws NumberFormatException.
			if (!item.getRentalRate().equals("NA")) {
				holder.addRateLayout.setVisibility(View.VISIBLE);
				holder.callBranchView.setVisibility(View.GONE);
				// Button images start from the quantity-1 pair; quantities 2 to 98 change only the
				// minus image, and 99 changes both, using the same ids the handlers set at those
				// bounds.
				holder.plusButton.setImageResource(2131231113);
				holder.minusButton.setImageResource(2131231112);
				int qty = item.getQuantity();
				if(qty > 1 && qty < 99)
				{
					holder.plusButton.setImageResource(2131231113);
					holder.minusButton.setImageResource(2131231111);
				}else if(qty == 99)
				{
					holder.plusButton.setImageResource(2131231114);
					holder.minusButton.setImageResource(2131231111);
				}

                final double temp = Double.parseDouble(item.getRentalRate()) * item.getQuantity();
                // A rate of 123.6 at quantity 1 shows as "$124/week".
                final long r1 = Math.round(temp);
                holder.estRentalRateValue.setText("$" + r1 + "/week");

                // The spans cover the five characters of "/week": for "$124/week" that is indices
                // 4 to 9, drawn at 14 dp in light gray while the amount keeps the view's style.
                SpannableStringBuilder ss = new SpannableStringBuilder(
						holder.estRentalRateValue.getText().toString());
				String priceString = holder.estRentalRateValue.getText()
						.toString();
				ss.setSpan(new AbsoluteSizeSpan(14, true),
						priceString.indexOf("/week"),
						priceString.indexOf("/week") + 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ss.setSpan(new ForegroundColorSpan(Color.LTGRAY),
						priceString.indexOf("/week"),
						priceString.indexOf("/week") + 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.estRentalRateValue.setText(ss,
								TextView.BufferType.SPANNABLE);

			} else if (item.getRentalRate().equals("NA")) {

				// Without a rate the quantity controls and estimate are hidden and the call-branch
				// view is shown instead.
				holder.addRateLayout.setVisibility(View.GONE);
				holder.callBranchView.setVisibility(View.VISIBLE);
				holder.plusButton.setImageResource(2131231114);
				holder.minusButton.setImageResource(2131231112);

			} else {

				holder.addRateLayout.setVisibility(View.VISIBLE);
				holder.callBranchView.setVisibility(View.GONE);
				holder.estRentalRateValue.setText("$0");
			}

			holder.callBranchView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					// Dialing goes through the fragment only when its permission check passes;
					// otherwise a long toast is shown.
					if (fragment.checkCallPermission())
						fragment.dialPhone();
					else
						Toast.makeText(context, "Unable to make call",
								Toast.LENGTH_LONG).show();

				}
			});


			holder.removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View arg0) {
					// Passes this row's CartItem to the fragment's addToFavorites.
					fragment.addToFavorites(item);
				}
			});

			// Works from the quantity shown in the row, not from the item. It increments only for
			// a rated item showing 1 to 98, and the estimate becomes the rate times the new
			// quantity, rounded. E.g. rate 123.6 at 98 becomes 99, shows "$12236" without the
			// "/week" suffix, and switches the plus image.
			holder.plusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View parent = (View) holder.plusButton.getTag(R.integer.btn_plus_view);

					TextView quantity = parent
							.findViewById(R.id.cart_item_quantity);
					ImageView plusBtn = parent
							.findViewById(R.id.cart_add_image);
					ImageView minusBtn = parent
							.findViewById(R.id.cart_delete_image);
					TextView estRentalRateValue = parent
							.findViewById(R.id.cart_est_rental_rate_value);


					int currPosition = (Integer)holder.plusButton.getTag(R.integer.btn_plus_pos);

					int qty = Integer.parseInt(quantity.getText().toString());

					if (!items.get(currPosition).getRentalRate().equals("NA") && qty > 0 && qty < 100) {
						if (qty + 1 >= 1) {
							minusBtn.setImageResource(2131231111);
						}

						if(qty >= 99){
							plusBtn.setImageResource(2131231114);
						}else {
							int newValue = qty + 1;
							plusBtn.setImageResource(2131231113);
							quantity.setText(String.valueOf(newValue));
							items.get(currPosition).setQuantity(newValue);

							if (newValue == 99) {
								plusBtn.setImageResource(2131231114);
							}

							double temp = Double.parseDouble(items.get(currPosition).getRentalRate());
							temp = temp * newValue;

							estRentalRateValue.setText("$"+ Math.round(temp));
							// The stored estimate is the rounded number without the dollar sign.
							items.get(currPosition).setEstRentalRate(""+ Math.round(temp));
						}
					}

				}
			});

			// Decrements only for a rated item showing more than 1, so the quantity never goes
			// below 1. E.g. 2 becomes 1 and switches the minus image; 99 becomes 98 and resets the
			// plus image; values in between only update the text and estimate.
			holder.minusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final View parent = (View) holder.minusButton.getTag(R.integer.btn_minus_view);

					TextView quantity = parent
							.findViewById(R.id.cart_item_quantity);
					ImageView plusBtn = parent
							.findViewById(R.id.cart_add_image);
					ImageView minusBtn = parent
							.findViewById(R.id.cart_delete_image);
					TextView estRentalRateValue = parent
							.findViewById(R.id.cart_est_rental_rate_value);
					int currPosition = (Integer)holder.minusButton.getTag(R.integer.btn_minus_pos);
					int qty = Integer.parseInt(quantity.getText().toString());
					if (!items.get(currPosition).getRentalRate().equals("NA")) {
						if (qty > 1) {

							if (qty - 1 <= 1) {
								minusBtn.setImageResource(2131231112);
							}else if(qty >= 99){
								plusBtn.setImageResource(2131231113);
							}

							int newValue = qty - 1;
							quantity.setText(String.valueOf(newValue));
							items.get(currPosition).setQuantity(newValue);

							double temp = Double.parseDouble(items.get(currPosition).getRentalRate());
							temp = temp * newValue;

							estRentalRateValue.setText("$"+ Math.round(temp));
							items.get(currPosition).setEstRentalRate(""+ Math.round(temp));
						}
					}


				}
			});

		}


		return convertView;
	}

	/**
	 * Caches one row's child views so recycled rows skip the lookups; the call-branch and remove
	 * controls are both HertzDINNextLTProBoldTxtView views.
	 */
	private class ViewHolder {
		private ImageView image;
		private HertzVitesseMediumTextView equipmentName;
		private HertzVitesseMediumTextView itemType;
		private HertzGothamNarrowBookTxtView description1, description2,
				estRentalRateLabel;
		private TextView quantity;
		private HertzVitesseMediumTextView estRentalRateValue;
		protected ImageView plusButton;
		protected ImageView minusButton;
		private RelativeLayout addRateLayout;
		private HertzDINNextLTProBoldTxtView callBranchView,removeButton;
		private CheckBox checkBox;
	}
}
