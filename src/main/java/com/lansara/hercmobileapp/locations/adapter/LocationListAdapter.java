/*
 * Binds a list of branches into rows that show city and state, distance from the user's stored
 * position, address, specialities and a thumbnail. The constructor copies the incoming list, so
 * later changes to the caller's list do not reach the rows. Distance is read from the shared
 * LocationStore each time a row is bound, so rows show "NA" until a position has been stored
 * there.
 */
package com.lansara.hercmobileapp.locations.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.maps.model.LatLng;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.locations.model.BranchInfo;
import com.lansara.hercmobileapp.locations.model.LocationStore;
import com.lansara.hercmobileapp.locations.ui.LocationBaseFragment;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseMediumTextView;

import java.util.ArrayList;
import java.util.Collection;

public class LocationListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<BranchInfo> locations, originalLocations;
    private LayoutInflater inflater = null;
    /**
     * Holds only the holder of the row bound most recently; each getView call reassigns it, so
     * nothing else should rely on it.
     */
    private ViewHolder holder;
    LocationStore locationStore = null;

    /**
     * The activity supplies the layout inflater and is the context for Picasso loads;
     * locationStore must not be null, because getView reads it for every row.
     */
    public LocationListAdapter(final Activity act, final ArrayList<BranchInfo> data, final LocationStore locationStore) {
        activity = act;
        locations = new ArrayList<>();
        locations.addAll(data);
        originalLocations = new ArrayList<>();
        originalLocations.addAll(locations);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.locationStore = locationStore;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    /**
     * Returns the position itself rather than the branch, and getItemId returns 0 for every row,
     * so callers that need the branch must look it up by position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated, and its views cached in the tag holder, only when there is no
        // recycled view to reuse; the italic style is set once here and kept on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_location_list, null);
            holder.cityName = (HertzVitesseMediumTextView) convertView.findViewById(R.id.city_name);
            holder.miles = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.miles);
            holder.address = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.address);
            holder.specialities = (HertzGothamNarrowBookTxtView) convertView.findViewById(R.id.specialities);
            holder.specialities.setTypeface(holder.specialities.getTypeface(), Typeface.ITALIC);
            holder.storeImage = (ImageView) convertView.findViewById(R.id.store_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BranchInfo store = locations.get(position);
        holder.cityName.setText(store.getCity() + ", " + store.getState());

        // The stored position and the branch's coordinates go to
        // LocationBaseFragment.distanceInMiles, and its result is shown with a " mi" suffix.
        if (locationStore.getLocation() != null) {
            LatLng loc2 = locationStore.getLocation();
            LatLng loc1 = new LatLng(store.getLatitude(), store.getLongitude());
            holder.miles.setText(LocationBaseFragment.distanceInMiles(loc2, loc1) + " mi");
        } else {
            holder.miles.setText("NA");
        }
        holder.address.setText(store.getAddress());
        Collection<String> specialities = store.getSpecialities();
        String specialitiesStr = "";
        // Each speciality is followed by a comma, so ["Pumps", "Tools"] gives "Pumps,Tools," and
        // an empty collection gives an empty string.
        for (String speciality : specialities) {
            specialitiesStr = specialitiesStr + speciality + ",";
        }
        holder.specialities.setText(specialitiesStr);

        // Cancelling first stops a load still pending for this recycled view from later replacing
        // the placeholder with another branch's image.
        if (store.getImageUrl() == null) {
            Picasso.with(activity).cancelRequest(holder.storeImage);
            holder.storeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.storeImage.setImageResource(R.drawable.placeholder_thumb_image);
        } else {
            Picasso.with(activity).setIndicatorsEnabled(false);
            RequestCreator requestCreator = Picasso.with(activity).load(store.getImageUrl());
            // fit() sizes the download to the view's measured bounds, and centerCrop fills those
            // bounds and crops the overflow.
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.placeholder(R.drawable.placeholder_thumb_image);
            requestCreator.into(holder.storeImage);
            holder.storeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return convertView;
    }

    public static class ViewHolder {
        private HertzVitesseMediumTextView cityName;
        private HertzGothamNarrowBookTxtView miles;
        private HertzGothamNarrowBookTxtView address;
        private HertzGothamNarrowBookTxtView specialities;
        private ImageView storeImage;
    }
}
