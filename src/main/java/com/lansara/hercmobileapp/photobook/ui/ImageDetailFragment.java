/*
 * Shows one full-size image for a JobSiteActivity and, when the fragment's arguments set
 * "isShareable", passes it straight to a share chooser. onCreateView loads the image with Picasso.
 * Only after that load succeeds does the callback call createShareUri, which writes the bitmap to
 * a PNG file and wraps it in a FileProvider URI for the send intent. A double tap on the image is
 * forwarded to the activity as a back press.
 */
package com.lansara.hercmobileapp.photobook.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.lansara.hercmobileapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDetailFragment extends Fragment {

	GestureDetector gestureDetector;
	private ImageView imageView;
	JobSiteActivity activity;
	
	/**
	 * Returns null when the view holds no BitmapDrawable or when writing fails. Each successful
	 * call writes a new file, named with the current millisecond time, into the app's external
	 * Downloads directory.
	 */
	public Uri createShareUri(ImageView imageView) {
		Bitmap newbmp= null;
		Uri bmpUri = null;
		if(imageView.getDrawable() instanceof BitmapDrawable){
				newbmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			 try {
			       File file =  new File(getActivity().getExternalFilesDir(
			       Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
			       file.getParentFile().mkdirs();
			       FileOutputStream out = new FileOutputStream(file);
			       newbmp.compress(Bitmap.CompressFormat.PNG, 40, out);
			       out.close();
			       // The authority passed to getUriForFile is the package name plus ".provider",
			       // so it has to match a FileProvider declared for this directory.
			       bmpUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
			     } catch (IOException e) {
			       e.printStackTrace();
			     }
			}
			return bmpUri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.imageView);

		// The cast means this fragment can only be hosted by a JobSiteActivity. The field keeps
		// the activity for the double-tap handler.
		activity = (JobSiteActivity) getActivity();
		if (activity.getJobSiteId() != null) {

			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The share waits for the image load, so that createShareUri finds its BitmapDrawable.
			Picasso.with(getActivity())
					.load(activity.getJobSiteId()).into(imageView, new Callback.EmptyCallback() {
				@Override
				public void onSuccess() {
					// isAdded guards against the fragment having been detached before the
					// asynchronous load finished; getActivity inside createShareUri relies on it.
					if (isAdded() && getArguments() != null && getArguments().getBoolean("isShareable")) {
						Uri bmpUri = createShareUri(imageView);
						if(bmpUri != null){
						 	Intent share = new Intent();
						    share.setAction(Intent.ACTION_SEND);
						    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
						    share.setType("image/*");
						    startActivity(Intent.createChooser(share, "Share Image"));
						    // After launching the chooser the fragment pops the back stack, so the
						    // share flow leaves no viewer behind. If bmpUri is null the viewer
						    // stays open.
						    getFragmentManager().popBackStack();
						}
					}
				}
			});
			imageView.requestLayout();
			imageView.invalidate(); // Re-render right away
		}
		DoubleTapListener listener = new DoubleTapListener();
		gestureDetector = new GestureDetector(getContext(), listener);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes every touch, so the detector sees the full down/up
				// sequence it needs to recognise a double tap.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		return v;
	}

	class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			activity.onBackPressed();
			return true;
		}

	}

}
