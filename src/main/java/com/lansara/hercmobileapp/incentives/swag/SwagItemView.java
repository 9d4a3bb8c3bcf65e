/*
 * Wraps one SwagItem as a list row. The constructor inflates incentives_listview_item, fills the
 * title and points text, parses the points into an int and adds the row as its only child. Tapping
 * the row hands this view to the registered SwagItemClickListener, which can read back the item,
 * parsed points and position. The image stays empty until the caller passes a bitmap to setBitmap.
 */
package com.lansara.hercmobileapp.incentives.swag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.util.AppLogger;

public class SwagItemView extends LinearLayout {

	SwagItem swagItem;
	ImageView imageView;
	/**
	 * Stays 0 when the item's points string cannot be parsed as an integer.
	 */
	int points = 0;
	int position = 0;
	SwagItemClickListener clickListener;
	/**
	 * Lets the anonymous click listener pass this outer view to the callback.
	 */
	SwagItemView self = this;

	public SwagItemView(final Activity context, final SwagItem item, int position1) {
		super(context);

		swagItem = item;
		this.position = position1;
		AppLogger.warn("Swag Item>>>>setPostion", "" + position);
		// Get a list view item
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against this layout but not attached, so addView below is what places it as the
		// child.
		final View convertView = inflater.inflate(
				R.layout.incentives_listview_item, this, false);

		final TextView titleView = (TextView) convertView
				.findViewById(R.id.incentiveslist_titleView);

		final TextView pointsView = (TextView) convertView
				.findViewById(R.id.incentiveslist_pointsView);

		imageView = (ImageView) convertView.findViewById(R.id.incentiveslist_imageView);
		titleView.setText(item.getTitle());
		// The raw points text is shown before parsing, so a non-numeric value is still displayed
		// while points keeps 0 and only a warning is logged.
		try {
			pointsView.setText(item.getPoints());
			points = Integer.parseInt(item.getPoints());
		} catch (Exception ex) {
			AppLogger.warn("Swag ItemView", "IntegerParseInt>>" + ex.getMessage());

		}


		addView(convertView);

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Taps before a listener is set are ignored.
				if (clickListener != null) {
					clickListener.onItemClick(self);
				}

			}
		});
	}

	public int getPoints() {
		return points;
	}

	public SwagItem getSwagItem() {
		return swagItem;
	}

	public int getposition(){
		AppLogger.warn("Swag Item>>>>getPostion", "" + position);
		return position;
	}

	public void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setPadding(10, 10,8,10);

	}

	public void setSwagItemClickListener(SwagItemClickListener listener) {
		clickListener = listener;
	}

}
