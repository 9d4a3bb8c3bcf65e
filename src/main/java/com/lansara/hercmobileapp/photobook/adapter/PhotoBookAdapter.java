/*
 * Binds the job site's albums into list rows that show a cover image and the album name with its
 * photo count in grey. Tapping a row's add-photo area hands the album to its cover's
 * onAlbumSelected callback. With showRewards on, rows are a third of the height passed in and
 * carry a rewards panel, which replaces the cover only when the list holds a single album with no
 * photos, showing the points earned from JobSiteActivity. The activity passed in must be a
 * JobSiteActivity, since the constructor casts it and getView reads its window and points.
 */
package com.lansara.hercmobileapp.photobook.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.photobook.model.Album;
import com.lansara.hercmobileapp.photobook.ui.JobSiteActivity;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PhotoBookAdapter extends BaseAdapter {
    private ViewHolder holder;
    /**
     * Base context of the activity, held weakly and used only to get the layout inflater.
     */
    private WeakReference<Context> contextRef;
    private boolean showRewards = false;
    private ArrayList<Album> albums;
    Context context;
    int height = 0;
    JobSiteActivity activity;
    private boolean rewardsVisible = false;

    /**
     * Titles of intTitleLength characters or more keep their first intTitleLength - 3 characters
     * plus "....": with a limit of 20, a 23-character name becomes 17 characters and "....", 21 in
     * all. A limit below 3 leaves the title unchanged, and null gives null.
     */
    public String truncateTitle(String strTitle, int intTitleLength) {
        if (strTitle == null) {
            return null;
        }

        if (strTitle.length() >= intTitleLength) {
            if (intTitleLength >= 3) {
                return strTitle.substring(0, intTitleLength - 3) + "....";
            } else {
                return strTitle;
            }
        } else {
            return strTitle;
        }
    }

    /**
     * height is the space the list is laid out in, and showRewards sizes each row to a third of
     * it; rewardsVisible chooses visible or invisible for the rewards panel of a lone empty album.
     */
    public PhotoBookAdapter(Activity activity, ArrayList<Album> albums, boolean showRewards, int height, boolean rewardsVisible) {
        this.contextRef = new WeakReference<Context>(activity.getBaseContext());
        this.albums = albums;
        this.context = activity;
        this.activity = ((JobSiteActivity) activity);
        this.showRewards = showRewards;
        this.height = height;
        this.rewardsVisible = rewardsVisible;

    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged for rows
     * to change; albums must not be null, because its size is read at once.
     */
    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
        AppLogger.warn("PhotoBook", "" + this.albums.size());
    }

    @Override
    public int getCount() {
        AppLogger.warn("PhotoBook Adapter", "" + albums.size());
        return albums.size();
    }

    /**
     * Both the item and its id are the position itself.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppLogger.warn("PhotoBook", ">>>>>>" + position);

        // Screen metrics are read on every call but used only when a new row is inflated without
        // rewards.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LayoutInflater inflater = null;
        if (this.contextRef.get() != null) {
            inflater = (LayoutInflater) this.contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Sizes are set only when a row is inflated; recycled rows keep the size they were given
        // then.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.photoitem, null);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.albumCoverimage);
            holder.title = (TextView) convertView.findViewById(R.id.albumname);
            holder.addPhoto = (ImageView) convertView.findViewById(R.id.addphoto);
            holder.addPhotoHolder = (LinearLayout) convertView.findViewById(R.id.addphotoHolder);

            convertView.setTag(holder);
            if (showRewards) {
                // With a height of 1500 pixels, each row becomes 500 pixels tall.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.height / 3));
                holder.rewardsHolder = (LinearLayout) convertView.findViewById(R.id.rewards1);
            } else {
                // Without rewards, the cover spans the screen width and a third of the screen
                // height, for example 1080 by 640 on a 1080 by 1920 display.
                holder.coverImage.getLayoutParams().width = metrics.widthPixels;
                holder.coverImage.getLayoutParams().height = metrics.heightPixels / 3;
            }

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final Album album = albums.get(position);
        String title = truncateTitle(album.getName(), 20);

        // The title is set as plain text first so it can be read back to find the span positions
        // below.
        holder.title.setText(title + " (" + album.getPages().size() + ")");
        holder.title.setTypeface(FontManager.getInstance(context).getBlackTypeface());
        String contents = holder.title.getText().toString();
        // For "Yard (3)" the grey span runs from index 5 to 8 and covers "(3)".
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(contents);
        // The photo count is the last bracketed part; the title itself may contain brackets
        spanTxt.setSpan(new ForegroundColorSpan(Color.LTGRAY), contents.lastIndexOf("("), contents.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(spanTxt, TextView.BufferType.SPANNABLE);

        // A new listener is set on every bind so that a recycled row acts on the album it now
        // shows; nothing happens when the album has no cover.
        holder.addPhotoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album.getCover() != null) {
                    album.getCover().onAlbumSelected(album);
                }
            }
        });
        AppLogger.warn("PhotoBookAdapter", "**********Album Position>>>>>" + position + ">>AlbumPhotoCount is>>>" + album.getPages().size());
        // Albums with photos load their cover from the description, used as the image address, or
        // load the placeholder when it is null; the rewards panel is hidden for them.
        if (album.getPages().size() > 0) {
            holder.coverImage.setVisibility(View.VISIBLE);


            RequestCreator requestCreator = null;
            if (album.getDescription() != null) {
                AppLogger.warn("PhotoBookAdapter", "**********Album Position>>>>>" + position + ">>AlbumPhotoCount is>>>" + album.getPages().size() + ">>>>Not Null");
                requestCreator = Picasso.with(context).load(album.getDescription());
                requestCreator.placeholder(R.drawable.placeholder_image);
            } else {
                AppLogger.warn("PhotoBookAdapter", "**********Album Position>>>>>" + position + ">>AlbumPhotoCount is>>>" + album.getPages().size() + ">>>> Null");
                requestCreator = Picasso.with(context).load(R.drawable.placeholder_image);
            }

            requestCreator.into(holder.coverImage);

            if (showRewards)
                holder.rewardsHolder.setVisibility(View.GONE);
        } else {
            // Empty albums show the placeholder, which stays visible unless this is the only
            // album.
            Picasso.with(context).load(R.drawable.placeholder_image).into(holder.coverImage);
            if (showRewards) {
                // Only a list whose single album is empty shows the rewards panel in place of the
                // cover.
                if (albums.size() == 1 && position == 0) {
                    holder.rewardsHolder.setVisibility(this.rewardsVisible ? View.VISIBLE : View.INVISIBLE);
                    holder.coverImage.setVisibility(View.GONE);

                    try {
                        TextView twRewards = (TextView) convertView.findViewById(R.id.rewardsmessage);
                        String message;

                        message = activity.getLoyaltyPointsEarned() + "pts";
                        // The layout's original text is kept in the view's tag the first time, so
                        // on reuse "100pts" is still found and replaced with the current points,
                        // for example "250pts", rather than working on text that was already
                        // replaced.
                        Object template = twRewards.getTag();
                        if (template == null) {
                            template = twRewards.getText().toString();
                            twRewards.setTag(template);
                        }
                        String temp = template.toString();
                        temp = temp.replace("100pts", message);
                        twRewards.setText(temp);
                        SpannableStringBuilder spanText = new SpannableStringBuilder(temp);
                        // The yellow span covers the first occurrence of the points text, and the
                        // typeface span covers the whole message.
                        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.yellow)), temp.indexOf(message), temp.indexOf(message) + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanText.setSpan(new CustomTypefaceSpan(FontManager.getInstance(activity).getBookTypeface()), 0, twRewards.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        twRewards.setText(spanText, TextView.BufferType.SPANNABLE);
                    } catch (Exception e) {
                        // A failure here leaves the message as far as it got and still returns the
                        // row.
                        AppLogger.warn("PhotoBookAdapter", "Exception in setting custom Font>>>" + e.getMessage());
                    }

                    // Returning here skips the reset below, so the cover stays hidden for this
                    // row.
                    return convertView;
                } else {
                    holder.rewardsHolder.setVisibility(View.GONE);
                }
            } else {
                if (albums.size() == 1 && position == 0) {
                    holder.coverImage.setVisibility(View.GONE);
                    return convertView;
                }
            }
            // A recycled row may have had its cover hidden as a lone empty album, so visibility is
            // restored here.
            holder.coverImage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    public static class ViewHolder {
        private ImageView coverImage;
        private TextView title;
        private ImageView addPhoto;
        private LinearLayout addPhotoHolder;
        private LinearLayout rewardsHolder;
    }
}
