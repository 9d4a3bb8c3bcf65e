/*
 * Shows one album as a swipeable photo pager above a strip of thumbnails, and lets the user add,
 * delete and share photos and rename or delete the album. onCreate picks the album from the
 * activity's album list by the "Position" argument and builds the pager adapter and image loader.
 * onCreateView then wires the header, buttons and pager listener and fills the thumbnail strip.
 * Upload, photo delete, rename and album delete each post a JSON body through the service loader.
 * Each reply callback first checks for "701" and "700", then parses JSON and updates the album,
 * adapter, title and thumbnails together. currentPosition, photoCount and the album's page list
 * are the state all these paths share and must keep in step.
 */
package com.lansara.hercmobileapp.photobook.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.adapter.PhotoPagerAdapter;
import com.lansara.hercmobileapp.photobook.model.Album;
import com.lansara.hercmobileapp.photobook.model.Page;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;
import com.lansara.hercmobileapp.util.HertzEditText;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;
import com.lansara.hercmobileapp.util.HertzVitesseBoldTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryFragment extends Fragment{
	/**
	 * Host activity, set by casting getActivity() in onCreate. Dialogs, the fragment manager,
	 * setJobSiteId and trackAction all go through it, so onCreate must run before any of them.
	 */
	JobSiteActivity activity;
	UserSession userSession;
	/**
	 * Index of the page currently shown. The pager listener updates it and the trash button and
	 * deletePhoto read it, so a delete always removes the page that was on screen when it was
	 * requested.
	 */
	private int currentPosition;
	/**
	 * Built in onCreateView and fed every touch on the pager, so a confirmed single tap can open
	 * the detail view without blocking swipes.
	 */
	GestureDetector gestureDetector;
	/**
	 * Pixel width from the resource display metrics. uploadPhoto scales every upload to this width
	 * and three quarters of screenHeight.
	 */
	int screenWidth;
	ViewPager photoViewPager = null;
	HorizontalScrollView thumbnailScrollView = null;
	LinearLayout thumbnailLayout = null;
	/**
	 * Captions queued for the image loader. onCreate adds every page; preloadImages appends only
	 * pages whose caption is not yet in bitmapCache.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Image paths added alongside imagePaths, one entry per queued page, in the same order.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	private Album album;
	private PhotoImageLoader imageLoader;
	private PhotoImageLoader.ImageLoadCallback imageLoadListener = null;
	/**
	 * Handed to PhotoImageLoader at construction. The load callback reads bitmaps back from it by
	 * the string the loader reports.
	 */
	private BitmapCache bitmapCache = new BitmapCache();
	/**
	 * Cleared together with bitmapCache in onDestroy.
	 */
	private BitmapCache previewCache = new BitmapCache();
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Thumbnail views keyed by page image path. addThumbnail fills it, and the load callback uses
	 * it to swap in the loaded bitmap.
	 */
	HashMap<String, ImageView> thumbnailViews = new HashMap<String, ImageView>();
	/**
	 * Current page count, used in the title. The pager listener does nothing while it is zero;
	 * addPhoto and deletePhoto refresh it.
	 */
	private int photoCount;
	/**
	 * Filled from the default display in onCreate. It sizes the loader, the thumbnail scroll
	 * offset and the picker extras.
	 */
	private DisplayMetrics displayMetrics;
	private Uri outputUri = null;
	private HertzVitesseBoldTextView titleView = null;

	/**
	 * Shared helper for alerts, name validation, truncation and decoding bitmaps from URIs.
	 */
	private DialogHelper utils;
	/**
	 * Each callback field is replaced every time its action starts, so it always refers to the
	 * latest request of that kind.
	 */
	StringCallback uploadCallback = null;
	StringCallback renameCallback = null;
	StringCallback deleteCallback = null;
	StringCallback deletePhotoCallback = null;
	/**
	 * Content URI the camera writes to. onActivityResult reads it for request code 2 instead of
	 * looking at the result intent.
	 */
	Uri photoUri;
	int screenHeight = 0;
	private ImageView shareButton;
	private ImageView addButton;
	private ImageView trashButton;
	/**
	 * Index into the activity's album list, read from the "Position" argument; it stays 0 when
	 * there are no arguments.
	 */
	private int position;

	/**
	 * Full-screen confirmation dialog. Only its delete button starts deleteAlbum, and cancel just
	 * dismisses.
	 */
	private void showDeleteConfirmDialog(){
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.testtransparent);
		dialog.setContentView(R.layout.deleteconfirm);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

		// Sizes are copied from the window's own attributes and widened to match the parent; they
		// are applied after show().
		wlp.copyFrom(window.getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		HertzDINNextLTProBoldButton delete = (HertzDINNextLTProBoldButton) dialog.findViewById(R.id.delete_btn);
		HertzDINNextLTProBoldButton cancel = (HertzDINNextLTProBoldButton) dialog.findViewById(R.id.cancel_btn);

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();
					// Pending image loads are stopped before the album delete request is sent.
					imageLoader.cancelAll();
					deleteAlbum(album);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(wlp);

	}


	/**
	 * Returns a new bitmap rotated by angle degrees with filtering; the source is left as is. For
	 * example, a 4000x3000 source rotated 90 gives 3000x4000.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Removes the fragment tagged "PHOTOGALLERY" if one exists, then always calls onBackPressed,
	 * whether or not a fragment was found.
	 */
	public void closeGallery() {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("PHOTOGALLERY");
		if (fragment != null) {
			FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.remove(fragment);
			fragmentTransaction.commit();
		}
		activity.onBackPressed();
	}

	/**
	 * Returns true only when the storage write permission is already held, or on API levels below
	 * 23 or above 28. Otherwise it starts the request with code 3 and returns false, and the caller must stop;
	 * onRequestPermissionsResult handles the answer.
	 */
	public boolean checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
			if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				AppLogger.warn("TAG", "Permission is granted");
				return true;
			} else {
				AppLogger.warn("TAG", "Permission is revoked");
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
				return false;
			}
		} else { //granted on sdk<23 upon installation; from sdk 29 the app's own folders need none
			AppLogger.warn("TAG", "Permission is granted");
			return true;
		}
	}

	
	/**
	 * Builds the reply callback, then decodes the picked or captured image and undoes its EXIF
	 * rotation. It scales the image to screen size, writes it as JPEG to an app-specific file and
	 * posts that file for the album. requestCode 2 means a camera capture and 1 a gallery pick,
	 * and the two differ only in how the file path is resolved.
	 */
	public void uploadPhoto(Uri photoUri,Album album,int requestCode) {
		uploadCallback = new StringCallback() {
			@Override
	        public void onResult(String result) {
				String rewards = "", qcServerResponse = "";
				try {
					if(result!=null || !result.equals("")){
					// "701" shows the server-down alert and "700" the retry alert; any other reply
					// is parsed as JSON.
					if (result == "701" || result.equals("701")) {
								utils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down),
										getActivity());
							} else if (result == "700" || result.equals("700")) {
							utils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry),
									getActivity());
							} else {
						JSONObject resultJson = new JSONObject(result);
						// Success needs "Status Code" equal to "200". If "isMaxReached" is "TRUE",
						// only an alert is shown and no page is added.
						if (resultJson.getString("Status Code").equals("200")) {
							String isMaxflag = resultJson.getString("isMaxReached");
							AppLogger.warn("GalleryFragment","isMaxFlag>>>>>"+isMaxflag);
							if(isMaxflag.equals("TRUE")) {
								utils.showAlert("Alert","Maximum file Size Reached",activity);
								return;
							}
                            String Path = resultJson.getString("IMAGE_PATH");
                            AppLogger.warn("GalleryFragment","Created ImagePath>>>>"+ Path);
							// The server's IMAGE_PATH becomes the new page, so the gallery shows
							// the stored copy rather than the local file.
							addPhoto(Path);
							Toast.makeText(activity, "Photo Uploaded", Toast.LENGTH_SHORT).show();
							// The loyalty block opens ThanksActivity only when its own status is
							// "200" and isLimitCrossed is false. rewards stays empty if POINTS is
							// absent. When the limit is crossed, only the nested Status Message is
							// shown.
							if(resultJson.has("LoyaltyPoints")){
								JSONObject getLoyalty =  resultJson.getJSONObject("LoyaltyPoints");
								if (getLoyalty.getString("Status Code").equals("200") && getLoyalty.has("isLimitCrossed")){
									if (getLoyalty.getBoolean("isLimitCrossed") == false) {
										if (getLoyalty.has("POINTS")) {
											rewards = getLoyalty.getString("POINTS");
										}
										if (getLoyalty.has("Balance")) {
											qcServerResponse = getLoyalty.getString("Balance");
											// The balance is stored on the session through
											// setLanguage, and the session is then marked ready.
											UserSession userSession = UserSession.getInstance(activity);
											userSession.setLanguage(qcServerResponse);
											userSession.setReady(true);
										}
										Intent i = new Intent(getActivity(), ThanksActivity.class);
										i.putExtra("points", String.valueOf(rewards));
										i.putExtra("showIncentiveBanner", false);
										startActivity(i);

									} else {
										if (getLoyalty.has("Status Message")) {
											Toast.makeText(getActivity(), getLoyalty.get("Status Message").toString(), Toast.LENGTH_SHORT).show();
										}
									}
								}
							}

						} else {
							// Failure replies carry their text under "Status_message", with an
							// underscore, unlike the loyalty object's "Status Message".
							if(resultJson.has("Status_message")) {
								String errorMessage = resultJson.getString("Status_message");
								utils.showMessage(errorMessage, getActivity());
							}
						}
					}
				  }
				} catch(Exception e){
					AppLogger.warn("GalleryFragment","Exception Parsing Create Job Site Server Reponse>>"+e.getMessage());
				}
	        }
		};
		DialogHelper u = new DialogHelper();
		String file_path = "";

		// The bitmap is decoded before the orientation is known, so the rotation below works on
		// the decoded pixels.
		Bitmap bmp = utils.getBitmapFromUri(photoUri,  requestCode,activity);
		if (requestCode == 2) {
			file_path = u.getCapturedImagePath(photoUri,activity);
			try {
				ExifInterface exif = new ExifInterface(file_path);
				// EXIF orientation 3 rotates 180, 6 rotates 90 and 8 rotates 270. The default 0,
				// used when the tag is missing, and every other value leave the bitmap as decoded.
				int Orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);


				switch (Orientation) {
					case 3:
						bmp = rotateBitmap(bmp, 180);
						break;

					case 6:
						bmp = rotateBitmap(bmp, 90);
						break;

					case 8:
						bmp = rotateBitmap(bmp, 270);
						break;
				}
			} catch (Exception e) {

			}
		} else {
			file_path = u.getPickedImagePath(photoUri,activity);
			try {
				ExifInterface exif = new ExifInterface(file_path);
				int Orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				switch (Orientation) {
					case 3:
						bmp = rotateBitmap(bmp, 180);
						break;
					case 6:
						bmp = rotateBitmap(bmp, 90);
						break;
					case 8:
						bmp = rotateBitmap(bmp, 270);
						break;
				}

			} catch (Exception e) {

			}
		}
		// The target size ignores the source's aspect ratio. A 1080x1920 screen always gives
		// 1080x1440, without filtering.
		Bitmap newbit = Bitmap.createScaledBitmap(bmp, screenWidth, screenHeight * 3 / 4, false);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG quality 40 keeps the uploaded file small at some loss of detail.
		newbit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		File destination = null;
		try {

			 // The current time in milliseconds makes the name unique for each upload, inside the
			 // app's own Downloads folder, which needs no permission from API 29.
			 destination = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator
					+ "abc_def" + System.currentTimeMillis() + ".png");
			destination.createNewFile();
			FileOutputStream fo;
			fo = new FileOutputStream(destination);
			fo.write(bos.toByteArray());
			fo.close();
		} catch (Exception ce) {
			AppLogger.debug("GalleryFragment", "IMAGE PATH==" + destination);
		}


        //Create Job Site Server Post..
        JSONObject data = new JSONObject();
		try {
			data.put("PHOTOBOOK_PARAMS", "PHOTOBOOK_PARAMS");
			data.put("UserName", userSession.getEmail());
			data.put("FolderName", album.getName());
			data.put("Action", "post");
			// The File object itself goes in as FilePath, and the service loader is left to send
			// the file it names.
			data.put("FilePath", destination);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Constructing the loader is the only call made here; the reply comes back through
		// uploadCallback.
		HertzServiceLoader serviceLoad = new HertzServiceLoader(data,
				"https://photobook.example/c/aem/servlets/services/createJobsiteMobileAWS.json", uploadCallback,activity);
	}
	
	public void showAddPhotoDialog() {
		// Without storage permission this returns at once. After the user grants it, the add
		// button has to be tapped again.
		if (!checkStoragePermission()) {
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.takephotodialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

		wlp.copyFrom(window.getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		TextView title = (HertzDINNextLTProBoldTxtView) dialog.findViewById(R.id.takephotos);
		TextView btnAlbum = (HertzDINNextLTProBoldTxtView) dialog.findViewById(R.id.fromalbums);
		TextView btnCancel = (HertzDINNextLTProBoldTxtView) dialog.findViewById(R.id.cancel);
		dialog.show();
		dialog.getWindow().setAttributes(wlp);
		
		// Camera option. It runs only when some activity can handle the capture intent and
		// createImageFile returns a file. Otherwise the tap just closes the dialog.
		View.OnClickListener photoTakeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();
					Intent photoCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (photoCapture.resolveActivity(activity.getPackageManager()) != null) {
						// Create the File where the photo should go
						DialogHelper u = new DialogHelper();
						File photoFile = u.createImageFile(getActivity());
						if (photoFile != null) {
							android.net.Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photoFile);
							outputUri = photoURI;
							photoCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
							photoCapture.putExtra("outputX", displayMetrics.widthPixels);
							photoCapture.putExtra("outputY", displayMetrics.heightPixels * 0.75);
							photoCapture.putExtra("aspectX", 1);
							photoCapture.putExtra("aspectY", 1);
							photoCapture.putExtra("scale", true);

							// The capture that is launched writes to picture.jpg in the app's
							// Pictures folder through the packageName + ".provider" authority.
							// Every capture overwrites that file, and photoUri keeps its URI for
							// request code 2.
							String path = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/picture.jpg";
							File newfile = new File(path);
							photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", newfile);
							Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(takePictureIntent, 2);
						}
					}
			}
		};

		// Gallery option: a chooser over image pickers, with request code 1 so onActivityResult
		// reads the picked URI from the result data.
		View.OnClickListener albumListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					dialog.dismiss();
					Intent fromAlbums = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					fromAlbums.setType("image/*");
					fromAlbums.putExtra("outputX", displayMetrics.widthPixels);
					fromAlbums.putExtra("outputY", displayMetrics.heightPixels * 0.75);
					fromAlbums.putExtra("aspectX", 1);
					fromAlbums.putExtra("aspectY", 1);
					fromAlbums.putExtra("scale", true);
					startActivityForResult(Intent.createChooser(fromAlbums, "Select File"), 1);
				}

		};
		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		// The title text acts as the camera option; the other two views are the album and cancel
		// actions.
		title.setOnClickListener(photoTakeListener);
		btnAlbum.setOnClickListener(albumListener);
		btnCancel.setOnClickListener(cancelListener);

	}
	
	/**
	 * Passes the caption of the page at position to the activity as the job site id. position must
	 * be a valid page index, or get() throws.
	 */
	public void showPhotoAt(int position) {
        String JobSiteId = album.getPages().get(position).getCaption();
        activity.setJobSiteId(JobSiteId);
	}

	public void showEditAlbumDialog() {
		FontManager m = FontManager.getInstance(activity);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.testtransparent);
		dialog.setContentView(R.layout.editjobsite_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

		wlp.copyFrom(window.getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		final LinearLayout editLayout = (LinearLayout)dialog.findViewById(R.id.edittextlayout);
		final HertzEditText edit = (HertzEditText)dialog.findViewById(R.id.editText);
		LinearLayout middleLayout = (LinearLayout)dialog.findViewById(R.id.middleLayout);
		final ImageView clearEdit = (ImageView)dialog.findViewById(R.id.edittextClear);
		edit.setText(album.getName());

		// The first touch makes the field focusable. Returning false lets the EditText still
		// handle the touch itself, for example to place the cursor.
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				return false; // return is important...
			}
		});

		edit.addTextChangedListener( new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				AppLogger.warn("edit afterTextChanged>",">>>");
				// A non-empty field turns the field and its layout yellow and shows the clear
				// icon; an empty one turns them transparent and hides it.
				if(edit.getText().length()>0) {
					edit.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
					editLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
					clearEdit.setVisibility(View.VISIBLE);
				}
				else {
					edit.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
					editLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					clearEdit.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				AppLogger.warn("edit BeforeTextChanged>",">>>");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		edit.setTypeface(m.getBookTypeface());
		String hint = edit.getHint().toString();
		SpannableString ss = new SpannableString(hint);
		// Shrinks the part of the hint from "(" through ")" to 80%. For a hint "Name (x)", start
		// is 5 and end is 7, so the span covers 5 to 8. The hint must contain "(" before ")", or
		// setSpan throws.
		int start = hint.indexOf("(");
		int end = hint.indexOf(")");
		ss.setSpan(new RelativeSizeSpan(0.8f), start, end+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.setHint(ss);

		clearEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") fires the watcher, which makes both views transparent. The layout is
				// then set to light grey, so that colour wins.
				edit.setText("");
				edit.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
				editLayout.setBackgroundColor(getResources().getColor(R.color.lightgrey));
			}
		});
		TextView textview = (TextView)dialog.findViewById(R.id.textView3);
		textview.setText(getResources().getString(R.string.editname));

		final Button saveButton = (HertzDINNextLTProBoldButton)dialog.findViewById(R.id.save);
		saveButton.setText(getResources().getString(R.string.save));

		final HertzGothamNarrowBookTxtView delete = (HertzGothamNarrowBookTxtView) dialog.findViewById(R.id.deletesite);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDeleteConfirmDialog();

			}
		});

		final ImageView closeimage = (ImageView) dialog.findViewById(R.id.close_edit);
		// The close icon is hidden, so the dialog is closed through save, delete or the system
		// back action.
		closeimage.setVisibility(View.GONE);
		closeimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The trimmed name is sent only if utils accepts it. The dialog closes first in
				// both cases, so an invalid name needs a new edit.
				String newAlbumName = edit.getText().toString().trim();
				if(utils.isValidAlbumName(newAlbumName)) {
					renameAlbum(album.getName(), newAlbumName);
				}
				else {
					utils.showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.valid_albumname_message), getActivity());
				}
			}
		});
		dialog.show();
		dialog.getWindow().setAttributes(wlp);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// Cancelled or failed picks do nothing. Code 2 reads the camera URI saved in photoUri, and
		// code 1 reads the URI returned by the picker.
		if(resultCode==Activity.RESULT_OK) {
			if(requestCode==2) {
				android.net.Uri selectedImage = photoUri;
				AppLogger.debug("GalleryFragment", "onActivityResult, mphotoURI= " + selectedImage);
				uploadPhoto(selectedImage, album,requestCode);
			}else if(requestCode==1) {
				android.net.Uri selectedImage = resultIntent.getData();
                uploadPhoto(selectedImage, album,requestCode);
			}
		}

    }
	
	/**
	 * Appends a page whose caption and image path are both the server path, and also stores that
	 * path as the album description. It then refreshes the count, adapter and title, adds one
	 * thumbnail at the new last index, moves the pager there and queues loading.
	 */
	public void addPhoto(String photoUrl) {
        {
            Page page = new Page();
            page.setCaption(photoUrl);
            page.setImagePath(photoUrl);
            album.setDescription(photoUrl);
            album.addPage(page);
            photoCount = album.getPages().size();
            pagerAdapter.setPhotos(album.getPages());
            String shortenedAlbumName = utils.truncate(album.getName(), 12);
            // The title is the album name cut to 12 characters by utils.truncate, followed by the
            // count in brackets, e.g. "name (4)" for four pages.
            titleView.setText(shortenedAlbumName + " (" + album.getPages().size() + ")");
            pagerAdapter.notifyDataSetChanged();
            try {
                // The new thumbnail gets a grey box unless it is the first page. The pager move
                // then fires the listener, which highlights it.
                addThumbnail(album.getPages().size() - 1);
                photoViewPager.setCurrentItem(album.getPages().size() - 1);
            } catch (Exception E) {
                AppLogger.warn("GalleryFragment", "Exception in adding ThumbnailView>>>" + E.getMessage());
            }
            preloadImages();

        }
	}
	
	public void afterPhotoRemoved(Album currentAlbum, int photoRemovedPosition) {
        // The close step does not return, so the rebuild below still runs on the emptied album.
        if (currentAlbum.getPages().size() == 0) { // All photos have been removed, close the album
            Fragment fragment = (Fragment) this;
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();

            activity.onBackPressed();

        }

        /*
		 * Rebuild the thumbnails and redirect to the previous photo,
		 * or the next photo if the previous does not exist.
		 */
        thumbnailLayout.removeAllViews();
        addThumbnails(album);
        pagerAdapter.setPhotos(album.getPages());
        pagerAdapter.notifyDataSetChanged();

        // After removing index 3, the pager goes to 2. After removing index 0 with pages left, it
        // goes to the new index 0. With photoCount at zero it stays put.
        if (photoRemovedPosition > 0) { // Redirect to the previous
            photoViewPager.setCurrentItem(photoRemovedPosition - 1);
            showPhotoAt(photoRemovedPosition - 1);
        } else if (photoCount > 0) { // Redirect to the next
            photoViewPager.setCurrentItem(photoRemovedPosition);
            showPhotoAt(photoRemovedPosition);
        }
	}

	/**
	 * Appends pages not yet cached to imagePaths, which keeps its earlier entries, then hands the
	 * whole list to the loader if it is non-empty.
	 */
	public void preloadImages() {
        for (Page page : album.getPages()) {
				if (bitmapCache.get(page.getCaption()) == null) {
					imagePaths.add(page.getCaption());
					imageUrls.add(page.getImagePath());
				}
        }

		if (imagePaths != null && imagePaths.size() > 0) {
			imageLoader.loadImages(imagePaths, true);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("Position");
        }
        // The activity and position must be set before the album lookup below, which indexes the
        // activity's album list with position.
        activity = (JobSiteActivity) getActivity();
        userSession = UserSession.getInstance(getActivity());
        utils = new DialogHelper();
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        this.album = (Album)activity.getAlbumList().get(position);
        ArrayList<Page> adapterPhotos = this.album.getPages();
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        photoCount = this.album.getPages().size();
        // On each load, the bitmap is stored as the thumbnail of any page whose caption matches.
        // It is also set on the thumbnail view of any page whose image path matches, and then the
        // adapter redraws.
        imageLoadListener = new PhotoImageLoader.ImageLoadCallback()
        {
            @Override
            public void onImageLoaded(String infoString)
            {
                for (Page page : album.getPages()) {
                    //Load drawable for thumbnail
                    if (page.getCaption().equals(infoString))
                        page.setThumbnail((Bitmap) bitmapCache.get(infoString));
                    if (page.getImagePath().equals(infoString))
                    	thumbnailViews.get(page.getImagePath()).setImageBitmap((Bitmap) bitmapCache.get(infoString));

                }
                pagerAdapter.notifyDataSetChanged();
            }
        };
        this.pagerAdapter = new PhotoPagerAdapter(activity,adapterPhotos);
        // The loader targets bitmaps of screen width and half the screen height, cached in
        // bitmapCache.
        this.imageLoader = new PhotoImageLoader(bitmapCache, imageLoadListener, displayMetrics.widthPixels, displayMetrics.heightPixels / 2);

        // Every page is queued at creation, whether or not it is cached.
        for (Page page : album.getPages()) {
            imagePaths.add(page.getCaption());
            imageUrls.add(page.getImagePath());
        }
        if(imagePaths!=null)
            imagePaths.size();

		// Enables the analytics library's lifecycle context and debug logging for this screen.
		Config.setContext(getActivity());
		Config.setDebugLogging(Boolean.TRUE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.photogallery, container, false);
		// On tablets the share holder aligns left and the trash holder right, as the last step
		// before the view is returned.
		boolean isTablet = getResources().getBoolean(R.bool.isTabletRes);
		final HertzDINNextLTProMediumTxtView Edit = (HertzDINNextLTProMediumTxtView) view.findViewById(R.id.headerrightlabel);
		Edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditAlbumDialog();
			}
		});
		titleView = (HertzVitesseBoldTextView)view.findViewById(R.id.header_centertitle);
		ImageView photoCancel = (ImageView)view.findViewById(R.id.header_leftimage);
		photoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeGallery();
			}
		});
		// This is the same header view as photoCancel. This listener replaces the earlier one and
		// performs the same removal and back step inline.
		ImageView imageViewDiscard = (ImageView)view.findViewById(R.id.header_leftimage);
		imageViewDiscard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("PHOTOGALLERY");
				if (fragment != null) {
					FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.remove(fragment);
					fragmentTransaction.commit();

				}
				activity.onBackPressed();
			}
		});

        photoViewPager = (ViewPager)view.findViewById(R.id.photoViewPager);
        thumbnailScrollView = (HorizontalScrollView)view.findViewById(R.id.thumbnailscrollview);
		thumbnailLayout = (LinearLayout)view.findViewById(R.id.thumbnailItemLayout);
		shareButton = (ImageView)view.findViewById(R.id.SharePhotobook);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Errors from opening the detail view are logged and otherwise ignored.
					sharePhotobook(true);
				} catch (Exception e) {
					AppLogger.warn("GalleryFragment","Exception While Sharing Image<<>>>>>"+e.getMessage());
				}
				AppLogger.warn("GalleryFragment","Share");
			}
		});
        // Button to add a photo
		addButton = (ImageView)view.findViewById(R.id.add);
		trashButton = (ImageView)view.findViewById(R.id.trash);
		trashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the page at currentPosition; nothing happens when the album has no
				// pages.
				if(album.getPages().size()>0) {
					deletePhoto(album.getPages().get(currentPosition).getCaption());
				}
			}
		});

		if(album!=null) {
			String albumName = album.getName();
			albumName = utils.truncate(albumName, 12);
			titleView.setText(albumName + " (" + photoCount + ")");
		}
		addButton.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
				showAddPhotoDialog();
  			}
        });
      // Set up the viewpager
		photoViewPager.setAdapter(pagerAdapter);
		// Both page callbacks record the position, scroll the strip and highlight the matching
		// thumbnail. onPageScrolled reports the leftmost visible page while dragging, so
		// currentPosition follows it before a page settles.
		photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			   @Override
			   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				   if(photoCount==0) return;
				   currentPosition = position;
					// The offset assumes thumbnails a quarter of the screen wide, centred on the
					// strip. With a 1080-pixel width, position 3 scrolls to 270*3 - 540 = 270 and
					// position 0 to -540.
					thumbnailScrollView.scrollTo(((displayMetrics.widthPixels / 4) * (position)) - (displayMetrics.widthPixels / 2), 0);
					for(int i = 0; i < thumbnailLayout.getChildCount(); i++){
						thumbnailLayout.getChildAt(i).setBackgroundResource(i==position ? R.drawable.rectangle_boxyellow: R.drawable.rectangle_boxgrey);
					}
					showPhotoAt(position);
			   }
			   
			   @Override
			   public void onPageScrollStateChanged(int state) {
			   }

			   @Override
			   public void onPageSelected(int position) {
					if(photoCount==0) return;
					currentPosition = position;
					thumbnailScrollView.scrollTo(((displayMetrics.widthPixels / 4) * (position))- (displayMetrics.widthPixels / 2) , 0);
					for(int i = 0; i < thumbnailLayout.getChildCount(); i++){
						thumbnailLayout.getChildAt(i).setBackgroundResource(i==position ? R.drawable.rectangle_boxyellow: R.drawable.rectangle_boxgrey);
					}
					showPhotoAt(position);
       			}
		});
		
		// The strip is built after the listener is attached, in page order, so each child's index
		// matches its page index.
		addThumbnails(album);
		gestureDetector = new GestureDetector(this.getContext(), new SingleTapListener());
		// Returning false leaves swipes to the pager while the detector still sees every event.
		photoViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	gestureDetector.onTouchEvent(event);
                return false;
            }
        });
		if(isTablet) {
			LinearLayout sharelinear = (LinearLayout) view.findViewById(R.id.SharePhotobookHolder);
			sharelinear.setGravity(Gravity.LEFT);
			LinearLayout addlinear = (LinearLayout) view.findViewById(R.id.trashPhotobookHolder);
			addlinear.setGravity(Gravity.RIGHT);
		}


		return view;
}

	/*
	 * Detects single taps on the image
	 */
	class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			sharePhotobook(false);
			return true;
		}

	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        this.previewCache.clear();
        this.bitmapCache.clear();
        
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 3, from checkStoragePermission, is handled. A grant does nothing more,
		// and the user repeats the add action.
		if (requestCode == 3) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				// After a denial, the permission alert is shown only when the rationale check
				// returns false, as it does once the user has chosen not to be asked again.
				if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					DialogHelper.showPermissionAlert(getActivity(), getString(R.string.alert_permission_off_storage));
				}
			}
		} }

	/**
	 * Adds one thumbnail per page in order. Callers clear thumbnailLayout first when rebuilding,
	 * or the views would be doubled.
	 */
	public void addThumbnails(Album album){
		for(int i=0;i<album.getPages().size();i++)
			addThumbnail(i);
	}
	
	public void addThumbnail(int index) {
		Page photo = album.getPages().get(index);
		final ImageView imageView = new ImageView(activity);
		// The page index is stored as the tag and read back on click. Because afterPhotoRemoved
		// rebuilds the strip, the tags stay equal to page indexes.
		imageView.setTag(index);
		RequestCreator requestCreatorThumb ;
		// Pages without an image path show only the placeholder; others show it until the image
		// arrives.
		if(photo.getImagePath()==null){
			requestCreatorThumb = Picasso.with(this.getContext()).load(R.drawable.placeholder_thumb_image);
		}else {
			requestCreatorThumb = Picasso.with(this.getContext()).load(photo.getImagePath());
			requestCreatorThumb.placeholder(R.drawable.placeholder_thumb_image);
		}
		requestCreatorThumb.into(imageView);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);    
    	imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoViewPager.setCurrentItem(Integer.valueOf(imageView.getTag().toString()));
				showPhotoAt(Integer.valueOf(imageView.getTag().toString()));
			}

    		});
		// Keyed by image path, so two pages with the same path keep only the later view in the
		// map.
		thumbnailViews.put(photo.getImagePath(), imageView);
    	thumbnailLayout.addView(imageView);
    	imageView.setBackgroundResource(index == 0 ? R.drawable.rectangle_boxyellow : R.drawable.rectangle_boxgrey);

	}

	/**
	 * Posts the "deletejob" action for the album's folder. On "200" it shows a toast and closes
	 * the gallery; otherwise it alerts with the server's Status Message, or the server-down text
	 * when none is given.
	 */
	public void deleteAlbum(Album album) {
		deleteCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
				try{
					if(result!=null || !result.equals("")){
					if (result ==  "701" || result.equals ("701")) {
						utils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down),
								getActivity());
					} else if (result == "700" || result.equals ("700")) {
						utils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry),
								getActivity());
					} else {
					    JSONObject json = new JSONObject(result);
                        String statusMessage = "";
                        if (json.getString("Status Code").equals("200")) {
                            Toast.makeText(activity, "Album Deleted", Toast.LENGTH_SHORT).show();
                            closeGallery();
                        } else {
                            if(json.has("Status Message")){
                                statusMessage = json.getString("Status Message");
                            } else {
                                statusMessage = getResources().getString(R.string.server_down);
                            }
                            utils.showAlert(getResources().getString(R.string.serverissue_title), statusMessage, getActivity());
                        }
					}
				  }
				} catch (Exception e) {
					AppLogger.warn("GalleryFragment","Exception Parsing Create Job Site Server Reponse>>"+e.getMessage());
				}
            }
        };
        JSONObject data = new JSONObject();
        try {
            data.put("PHOTOBOOK_PARAMS", "PHOTOBOOK_PARAMS");
            data.put("UserName", userSession.getEmail());
            data.put("FolderName", album.getName());
            data.put("Action", "deletejob");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HertzServiceLoader serviceLoad = new HertzServiceLoader(data,"https://photobook.example/c/aem/servlets/services/deleteJobAWS.json", deleteCallback,activity);
        activity.trackAction(album.getName(), 3);
	}

	/**
	 * Captures currentPosition now, so the page removed on success is the one shown at request
	 * time, even if the user swipes while waiting.
	 */
	public void deletePhoto(String imagePath) {
		final int requestedPosition = currentPosition;
		deletePhotoCallback = new StringCallback() {
			@Override
			public void onResult(String result) {
				try {
					if(result!=null || !result.equals("")){
					if (result == "701" || result.equals("701")) {
						utils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down),
								getActivity());
					} else if (result == "700" || result.equals ("700"))  {
						utils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry),
								getActivity());
					} else {
                        JSONObject json = new JSONObject(result);
                        if(json.getString("Status Code").equals("200")) {
                            Toast.makeText(activity, "Photo Deleted", Toast.LENGTH_SHORT).show();
                            // Removes the page that was on screen when the delete was requested.
                            int removedPosition = requestedPosition;
                            // Removal, adapter refresh, the new count and the title all happen
                            // before afterPhotoRemoved, which relies on photoCount already being
                            // updated.
                            album.removePage(requestedPosition);
                            pagerAdapter.setPhotos(album.getPages());
                            pagerAdapter.notifyDataSetChanged();
                            photoCount = album.getPages().size();
                            String shortenedAlbumName = utils.truncate(album.getName(), 12);
                            titleView.setText(shortenedAlbumName + " (" + photoCount + ")");
                            afterPhotoRemoved(album, removedPosition);
                        }else{
                            String statusMessage = "";
                            statusMessage = getActivity().getResources().getString(R.string.server_down);
                            utils.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle),statusMessage,
                                    getActivity());
                        }
					}
				   }
				} catch(Exception e){
					AppLogger.warn("GalleryFragment","Exception Parsing Create Job Site Server Reponse>>"+e.getMessage());
				}
			}
		};
        JSONObject data = new JSONObject();
        try {
            data.put("PHOTOBOOK_PARAMS", "PHOTOBOOK_PARAMS");
            data.put("UserName", userSession.getEmail());
            data.put("FolderName", album.getName());
            data.put("Action", "delete");
            // Strips the service host prefix so the server receives a relative path. The stripped
            // path is also what trackAction gets.
            imagePath = imagePath.replace("https://photobook.example", "");
            data.put("FilePath", imagePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HertzServiceLoader serviceLoad = new HertzServiceLoader(data,
                "https://photobook.example/c/aem/servlets/services/createJobsiteMobileAWS.json", deletePhotoCallback, activity);
		activity.trackAction(imagePath, 5);
	}

	/**
	 * Posts the "modify" action with the old and new folder names. The album is renamed locally
	 * only after the server confirms.
	 */
	public void renameAlbum(String oldAlbumName, String newAlbumName) {
		renameCallback = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
					if(result!=null || !result.equals("")) {
						if (result == "701" || result.equals("701")) {
							utils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down),
									getActivity());
						} else if (result == "700" || result.equals("700")) {
							utils.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry),
									getActivity());
						} else {
							JSONObject json = new JSONObject(result);
							String statusMessage = "";
							if (json.length() > 0) {
								// Rename replies report success under "Status", not "Status Code"
								// as the other actions do. An empty JSON object gets the generic
								// oops alert.
								if (json.getString("Status").equals("200")) {
									Toast.makeText(activity, "Album Name Changed", Toast.LENGTH_SHORT).show();
									album.setName(newAlbumName);
									if (album != null) {
										String shortenedAlbumName = utils.truncate(newAlbumName, 12);
										titleView.setText(shortenedAlbumName + " (" + photoCount + ")");
									}
								} else {
									if (json.has("Status_message")) {
										statusMessage = json.getString("Status_message");
										utils.showAlert(getResources().getString(R.string.error_title), statusMessage,
												getActivity());
									}
								}
							} else {
								utils.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle),
										getActivity().getResources().getString(R.string.alert_oops),
										getActivity());
							}
						}
					}
                }catch(Exception e){
					AppLogger.warn("GalleryFragment","Exception Parsing Create Job Site Server Reponse>>"+e.getMessage());
					utils.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle),getActivity().getResources().getString(R.string.alert_oops), getActivity());

                }
            }
        };
        JSONObject data = new JSONObject();
        try {
            data.put("PHOTOBOOK_PARAMS", "PHOTOBOOK_PARAMS");
            data.put("UserName", userSession.getEmail());
            data.put("FolderName", oldAlbumName);
            data.put("NewFolderName", newAlbumName);
            data.put("Action", "modify");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HertzServiceLoader serviceLoad = new HertzServiceLoader(data,
                "https://photobook.example/c/aem/servlets/services/createJobsiteMobileAWS.json", renameCallback, activity);
		activity.trackAction(newAlbumName, 2);
	}

	/**
	 * Adds ImageDetailFragment over the photo container with the tag "PHOTODetail", recording the
	 * step on the back stack so back returns here. target is passed as isShareable: true from the
	 * share button, false from a tap on the image.
	 */
	public void sharePhotobook(boolean target) {
		Bundle args = new Bundle();
		args.putBoolean("isShareable",target);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.addToBackStack("PHOTOGALLERY");
		Fragment fragment = new ImageDetailFragment();
		fragmentTransaction.add(R.id.photo_fragment_container, fragment, "PHOTODetail");
		// Arguments may still be set here because the transaction has not run until commit.
		fragment.setArguments(args);
		fragmentTransaction.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses lifecycle collection; onResume restarts it and records the photobook view state
		// on every resume.
		Config.pauseCollectingLifecycleData();
	}
	@Override
	public void onResume() {
		super.onResume();
		Config.collectLifecycleData(getActivity());
		Analytics.trackState("photobook:view", UserSession.getInstance(getActivity()).getTrackingData("photobook:view"));
	}


}
