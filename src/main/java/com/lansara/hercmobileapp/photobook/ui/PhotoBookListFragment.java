/*
 * Shows the user's photo albums for a job site, as a list on phones and a grid on tablets, and
 * lets the user create albums and add photos to them. Albums come from the hosting JobSiteActivity
 * in onCreate. Each album gets a selection listener that stores it in currentAlbum and opens the
 * camera-or-gallery dialog, whose result comes back through onActivityResult to uploadPhoto. Album
 * creation and photo upload both send a JSON request through a service loader and handle the reply
 * in a StringCallback, which updates the shared albums list and the adapter. Thumbnails are looked
 * up in bitmapCache by album description and fetched through photoLoader when missing.
 */
package com.lansara.hercmobileapp.photobook.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.photobook.adapter.PhotoBookAdapter;
import com.lansara.hercmobileapp.photobook.model.Album;
import com.lansara.hercmobileapp.photobook.model.Page;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;
import com.lansara.hercmobileapp.util.CustomTypefaceSpan;
import com.lansara.hercmobileapp.util.DialogHelper;
import com.lansara.hercmobileapp.util.FontManager;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzDINNextLTProMediumTxtView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBookListFragment extends Fragment {

    private HertzDINNextLTProMediumTxtView headerRightLabel = null;
    private ImageView headerLeftImage;
    /**
     * Typed as AbsListView so the phone ListView and the tablet GridView share the same setAdapter
     * and setOnItemClickListener calls in onCreateView.
     */
    private AbsListView listView = null;

    /**
     * Replaced in onCreate by the activity's album list. Later additions from addAlbum and upload
     * results all go into that same list object.
     */
    private ArrayList<Album> albums = new ArrayList<>();
    private PhotoBookAdapter adapter;
    private PhotoImageLoader.ImageLoadCallback loadListener = null;
    private PhotoImageLoader photoLoader;
    /**
     * Thumbnail cache keyed by album description. It is filled by photoLoader and read by
     * loadCachedBitmaps and by loadListener.
     */
    private BitmapCache bitmapCache = new BitmapCache();
    /**
     * The album that the next camera or gallery result is uploaded into. It is set by addAlbum, by
     * each album's selection listener, and by onCreate to the first album.
     */
    private Album currentAlbum;

    private DialogHelper uiHelper;
    private File photoFile = null;

    private String albumName = null;
    int screenWidth;
    /**
     * Screen size in pixels, read in onCreate before setupAdapter, which needs it for the loader's
     * target size. It is also used for the rewards banner height and for upload scaling.
     */
    int screenHeight = 0;
    /**
     * Content Uri handed to the camera as its output target. It is kept in a field because
     * onActivityResult for a camera capture reads this value rather than the result Intent.
     */
    Uri photoUri;
    StringCallback uploadListener = null;
    /**
     * Descriptions with no cached bitmap, collected by loadCachedBitmaps and passed to
     * photoLoader.loadAll.
     */
    ArrayList<String> missingAlbumNames = new ArrayList<>();

    JobSiteActivity jobSiteActivity;

    UserSession sessionManager;

    /**
     * Comes from the "IS_FIRST_PHOTO" argument. Together with an empty single album, it decides
     * whether the phone rewards banner stays visible.
     */
    private boolean isFirstPhoto = false;
    private boolean isTablet;
    private FontManager typefaces;

    private LinearLayout rewardsLayout;

    /**
     * Rotates through a Matrix with filtering on, so 90 and 270 degrees swap width and height. For
     * example, a 4000x3000 source becomes 3000x4000. The source bitmap is left as it is and a new
     * one is returned.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Chooses the points shown on the rewards banner from the balance that the session returns
     * through getLanguage, which uploadPhoto sets from the server's Balance. For example, 12500 is
     * at least 10000 but below 20000, so it yields 200, formatted as "200". A balance of 25000
     * gives "250".
     */
    private String formatLoyaltyPoints() {
        String loyaltyPointsEarned = String.valueOf(100);
        try {
            String userLoyaltyPoints = UserSession.getInstance(getActivity()).getLanguage();
            AppLogger.debug("Thanks Activity", "EARN pts  1111= " + userLoyaltyPoints);
            // A missing or non-numeric balance makes parseDouble throw. The catch then leaves the
            // default "100".
            double points = Double.parseDouble(userLoyaltyPoints);
            double pointsTobeEarned;
            if (points >= 20000) {
                pointsTobeEarned = 250;
            } else if (points >= 10000) {
                pointsTobeEarned = 200;
            } else if (points >= 5000) {
                pointsTobeEarned = 150;
            } else {
                pointsTobeEarned = 100;
            }
            // The "#,###" pattern groups thousands. The tier values are all below 1000, so they
            // print without separators.
            DecimalFormat formatter = new DecimalFormat("#,###");
            loyaltyPointsEarned = formatter.format(pointsTobeEarned);
        } catch (Exception e) {
            AppLogger.warn("PhotoBookListFragment", "Exception in UpdateLoyaltyPoints>>>" + e.getMessage());
        }
        return loyaltyPointsEarned;
    }

    /**
     * Load bitmap from cache
     */
    public void loadCachedBitmaps() {
        boolean shouldLoadAll = false;
        // A cache hit is copied onto the album at once. A miss queues the description for
        // photoLoader, whose results arrive later through loadListener.onImageLoaded.
        for (int i = 0; i < albums.size(); i++) {

            if (bitmapCache.get(albums.get(i).getDescription()) != null){
                albums.get(i).setThumbnail(bitmapCache.get(albums.get(i).getDescription()));
            }else{
                missingAlbumNames.add(albums.get(i).getDescription());
                shouldLoadAll = true;
            }

        }
        // shouldLoadAll is set only when this pass found at least one miss, so a pass where every
        // album was cached starts no load.
        if (missingAlbumNames.size() > 0 && shouldLoadAll) {
            photoLoader.loadAll(missingAlbumNames, true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so a cancelled camera or picker does nothing. Request code 2
        // is the camera, launched with photoUri as its output. Request code 1 is the gallery
        // picker, whose chosen image arrives as the Intent's data Uri.
        if (resultCode == -1) {
            if (requestCode == 2) {
                AppLogger.debug("PhotoBookListFragment", "onActivityResult, mphotoURI= " + photoUri);
                uploadPhoto(photoUri, currentAlbum, 2);

            } else if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                uploadPhoto(selectedImageUri, currentAlbum, 1);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        AppLogger.error("TESTFRAG", "onAttach");
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a JobSiteActivity. The album list, trackAction and
        // setPhotoSelected all go through it.
        jobSiteActivity = (JobSiteActivity) getActivity();

        sessionManager = UserSession.getInstance(getActivity());
        albums = jobSiteActivity.getAlbumList();
        uiHelper = new DialogHelper();

        Bundle bundle = getArguments();
        if(bundle != null){
            isFirstPhoto = bundle.getBoolean("IS_FIRST_PHOTO");
        }

        // If this is the first time we've gotten here create the first album, but if it isn't the first
        // time then there is already an album to reference, set that album as the current one.
        if (albums.size() > 0) {
            // With existing albums, the first one becomes the default upload target. Each album
            // gets a listener so that tapping its cover switches the target and opens the photo
            // source dialog.
            currentAlbum = albums.get(0);

            for (int i = 0; i < albums.size(); i++) {

                AlbumSelectionListener listener = new AlbumSelectionListener() {
                    @Override
                    public void onAlbumSelected(Album album) {
                        currentAlbum = album;
                        showPhotoSourceDialog();
                    }
                };
                albums.get(i).setCover(listener);
            }

        } else {
            // With no albums yet, the album named in the arguments is requested from the server
            // and also added locally right away. createAlbum's reply handler checks the last
            // album's name so the same album is not added twice.
            albumName = getArguments().getString("AlbumName");
            createAlbum(albumName);
            addAlbum(albumName);
        }

        typefaces = FontManager.getInstance(getContext());

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        isTablet =  getResources().getBoolean(R.bool.isTabletRes);

        // Must run after the screen size and isTablet are set, because the adapter and photoLoader
        // are built from those values.
        setupAdapter();

        // Turns on analytics debug logging for this activity context. onResume and onPause then
        // start and pause lifecycle collection.
        Config.setContext(getActivity());
        Config.setDebugLogging(Boolean.TRUE);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photobook_base, container, false);

        headerLeftImage = (ImageView) view.findViewById(R.id.header_leftimage);
        headerLeftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment, after storing "account"
                // through AppSession.setEmailAddress.
                getActivity().finish();
                AppSession.setEmailAddress("account");

            }
        });
        if(!isTablet) {
            listView = (ListView) view.findViewById(R.id.photobooklistView);
            ((GridView) view.findViewById(R.id.photoBookGridView)).setVisibility(View.GONE);

            rewardsLayout = (LinearLayout) view.findViewById(R.id.rewards1);
            TextView rewardsText = (TextView) view.findViewById(R.id.rewardsmessage);
            // The layout text holds the literal "100pts", which is replaced by the computed value.
            // For example, a balance of 12500 turns "100pts" into "200pts".
            String rewardPoints = formatLoyaltyPoints()+"pts";
            String rewardsMessage = rewardsText.getText().toString().replace("100pts", rewardPoints);
            rewardsText.setText(rewardsMessage);

            // The rewards banner stays visible only for the first photo of a single empty album.
            if (albums.size() == 1 && albums.get(0).getPages().size() == 0 && isFirstPhoto) {

                // The banner takes one seventh of the screen height. For example, 1920 pixels
                // gives 274.
                final int height = screenHeight / 7;
                if (!isTablet) {
                    rewardsLayout.getLayoutParams().height = height;
                }
            } else {
                rewardsLayout.setVisibility(View.GONE);
            }

            SpannableStringBuilder str = new SpannableStringBuilder(rewardsMessage);
            // Colours only the points substring yellow, found by indexOf in the rewritten message.
            // A second span applies the book typeface across the whole text.
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(jobSiteActivity, R.color.yellow)), rewardsMessage.indexOf(rewardPoints), rewardsMessage.indexOf(rewardPoints) + rewardPoints.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new CustomTypefaceSpan(typefaces.getBookTypeface()), 0, rewardsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rewardsText.setText(str, TextView.BufferType.SPANNABLE);

        } else {
            listView = (GridView) view.findViewById(R.id.photoBookGridView);
        }
        listView.setAdapter(adapter);
        headerRightLabel = (HertzDINNextLTProMediumTxtView) view.findViewById(R.id.headerrightlabel);
        headerRightLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    showCreateAlbumDialog();
                } catch (Exception e) {
                    AppLogger.warn("PhotoBookListFragment", "EXC while createDialog" + e.getMessage());
                }

            }
        });





        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // send albumlist and position to Fragment to display Images.
                    ((JobSiteActivity) getActivity()).setAlbumList(albums);
                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("Position", position);
                    ft.addToBackStack("PHOTOLIST");
                    // Pending thumbnail loads are cancelled before the gallery fragment is added
                    // over this one. The transaction is added to the back stack, so Back returns
                    // to this list.
                    photoLoader.cancelAll();

                    Fragment fragment = new PhotoGalleryFragment();
                    fragment.setArguments(bundle);

                    ft.add(R.id.photo_fragment_container, fragment, "PHOTOGALLERY");
                    ft.commit();
                } catch (Exception e) {
                    AppLogger.debug("Excel Invoking Fragment", "" + e.getMessage());
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 3 is the storage request from checkStoragePermission. The alert appears
        // only when the permission was denied and the system will not show a rationale, as after a
        // permanent denial. A grant needs no action here, because the user picks the album again.
        if (requestCode == 3) {
            if ((grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogHelper.showPermissionAlert(getActivity(), getString(R.string.alert_permission_off_storage));

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(getActivity());
         // Reports the "photobook:sites" state with the page status map that the session keeps for
         // that key.
         Map map = UserSession.getInstance(getActivity()).getPageStatusMap("photobook:sites");
        Analytics.trackState("photobook:sites", map);

    }

    /**
     * Builds a full-screen, title-less dialog for naming a new album. The create button turns
     * black and the field turns yellow once text is entered. The button still accepts taps while
     * grey, and an empty name is left to isValidAlbumName to reject.
     */
    public void showCreateAlbumDialog() {

        FontManager fontManager = FontManager.getInstance(getActivity());
        try {
            //Create dialog to create JobSite
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.color.testtransparent);
            //make transparent
            dialog.setContentView(R.layout.customdialog);
            //Declare LayoutParams
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            //Set LayoutParams
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            final LinearLayout editTextLayout = (LinearLayout) dialog.findViewById(R.id.edittextlayout);
            final EditText text = (EditText) dialog.findViewById(R.id.editText);
            text.setTypeface(fontManager.getBookTypeface());
            final LinearLayout clearLayout = (LinearLayout) dialog.findViewById(R.id.edittextClear);
            final TextView createJobButton = (TextView) dialog.findViewById(R.id.createjob);
            createJobButton.setTypeface(fontManager.getBoldTypeface());
            createJobButton.setTextColor(getActivity().getResources().getColor(R.color.grey));
            //set img close
            ImageView imgCloseDialog = (ImageView) dialog.findViewById(R.id.close_btn);
            imgCloseDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // textEdit text clear event
            clearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    text.setText("");
                    createJobButton.setTextColor(getActivity().getResources().getColor(R.color.grey));
                    text.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                    editTextLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            });

            //touch evenet on edittext
            text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    return false;
                }
            });
            //TextWatcher for change in JobSite Name
            text.addTextChangedListener(new TextWatcher() {


                // Keeps the button colour, the yellow highlight and the clear control in step with
                // whether the field has any text. The clear control's own handler resets the same
                // colours when it empties the field.
                public void afterTextChanged(Editable arg0) {
                    AppLogger.warn("edit afterTextChanged>", ">>>");
                    if (text.getText().length() > 0) {
                        createJobButton.setTextColor(getActivity().getResources().getColor(R.color.black));
                        text.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
                        editTextLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
                        clearLayout.setVisibility(View.VISIBLE);
                    } else {
                        createJobButton.setTextColor(getActivity().getResources().getColor(R.color.grey));
                        text.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                        editTextLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                        clearLayout.setVisibility(View.GONE);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                    AppLogger.warn("edit BeforeTextChanged>", ">>>");
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }
            });
            text.setTypeface(fontManager.getBookTypeface());

            String hint = text.getHint().toString();
            SpannableString ss = new SpannableString(hint);
            // Shrinks the part of the hint from "(" through ")" inclusive to 80 percent size. The
            // hint is expected to contain both brackets.
            ss.setSpan(new RelativeSizeSpan(0.8f), hint.indexOf("("), hint.indexOf(")") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set size

            text.setHint(ss);


            // Sets the first-display state to match the field, since the TextWatcher only fires on
            // later changes.
            if (text.getText().length() > 0) {
                editTextLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
                clearLayout.setVisibility(View.VISIBLE);
            } else {
                editTextLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                clearLayout.setVisibility(View.GONE);
            }
            //CreatingJobSite button click event
            createJobButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes before validation, so an invalid name shows an alert and
                    // the user must reopen the dialog. The trimmed name is also kept in albumName.
                    dialog.dismiss();
                    albumName = text.getText().toString().trim();

                    if (uiHelper.isValidAlbumName(albumName)) {
                        createAlbum(albumName);
                    } else {
                        uiHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.valid_albumname_message), getActivity());
                    }
                }
            });

            // The MATCH_PARENT width and height copied into layoutParams are applied to the window
            // after it is shown.
            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            AppLogger.warn("PhotoBookListFragment", "Exception Dialog OnCreateJobSiteListener" + e.getMessage());
        }


    }

    /**
     * Sends a post request for folderName under the session email and handles the reply in the
     * listener. The album is added locally only on a "200" status code, unless it is already the
     * last album in the list.
     */
    public void createAlbum(final String folderName) {


        StringCallback listener = new StringCallback() {
            @Override
            public void onResult(String string) {

                AppLogger.debug("PhotoBookListFragment", "createJOB response ==" + string);

                try {
                    if (string != null || !string.equals("")) {

                        // The literal replies "701" and "700" come back in place of JSON and map
                        // to the server-down and retry alerts. Any other text is parsed as a JSON
                        // object.
                        if (string == "701" || string.equals("701")) {
                            uiHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.server_down), getActivity());
                        } else if (string == "700" || string.equals("700")) {
                            uiHelper.showAlert(getResources().getString(R.string.error_title), getResources().getString(R.string.connection_retry), getActivity());
                        } else {
                            JSONObject response = new JSONObject(string);
                            if (response.length() > 0) {
                                if (response.getString("Status Code").equals("200")) {
                                    // onCreate has listed the first job site already.
                                    if (albums.isEmpty() || !albums.get(albums.size() - 1).getName().equals(folderName)) {
                                        addAlbum(folderName);
                                    }
                                    Toast.makeText(getActivity(), "Photo Album Created", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (response.has("Status_message")) {
                                        String strResponseMessage = response.getString("Status_message");
                                        uiHelper.showAlert(getResources().getString(R.string.error_title), strResponseMessage, getActivity());
                                    }
                                }
                            } else {
                                // An empty JSON object gets the generic error alert. A non-200
                                // reply without Status_message shows nothing.
                                uiHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.alert_oops), getActivity());
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.warn("PhotoBookListFragment", "Exception Parsing Create Job Site Server Reponse>>" + ex.getMessage());
                    uiHelper.showAlert(getActivity().getResources().getString(R.string.accountdashboard_errortitle), getActivity().getResources().getString(R.string.alert_oops), getActivity());
                }
            }
        };


        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("PHOTOBOOK_PARAMS", "PHOTOBOOK_PARAMS");
            jsonRequest.put("UserName", sessionManager.getEmail());
            jsonRequest.put("FolderName", folderName);
            jsonRequest.put("Action", "post");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The reply arrives in listener. The action is tracked with code 1 right away, before any
        // reply.
        HertzServiceLoader loader = new HertzServiceLoader(jsonRequest, "https://aemweb.example/c/aem/servlets/services/app.createJobsiteMobileAWS.json", listener, getActivity());


        jobSiteActivity.trackAction(folderName, 1);



    }

    /**
     * Creates a local album with an empty second field, makes it the upload target, and appends
     * it. Its selection listener also tracks code 4 with the album name before opening the photo
     * source dialog.
     */
    public void addAlbum(String description) {
        currentAlbum = new Album(description, "");

        AlbumSelectionListener listener = new AlbumSelectionListener() {
            @Override
            public void onAlbumSelected(Album album) {
                currentAlbum = album;
                jobSiteActivity.trackAction(album.getName(), 4);
                showPhotoSourceDialog();
            }
        };
        currentAlbum.setCover(listener);

        albums.add(currentAlbum);


        // The single-album case comes from onCreate, where addAlbum runs before setupAdapter has
        // created the adapter. Notifying only for more than one album avoids touching the adapter
        // then.
        if (albums.size() > 1) {
            notifyAdapter();
        }

    }

    public void setupAdapter() {
        // The loader reports a description that may contain "%20". After decoding that to spaces,
        // it is matched against album descriptions, and a cached bitmap is copied onto the
        // matching album. The adapter is refreshed after every callback, even when nothing
        // matched.
        loadListener = new PhotoImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(String description) {
                for (Album album : albums) {
                    description = description.replace("%20"," ");
                    if (album.getDescription().equals(description)) {
                        try {
                            if (bitmapCache.get(description) != null) {
                                album.setThumbnail(bitmapCache.get(description));
                            }
                        } catch (Exception ex) {
                            AppLogger.debug("PhotoBookListFragment", "Exception while taking from cache>>>" + ex.getMessage());
                        }
                    }

                }
                adapter.setAlbums(albums);
                adapter.notifyDataSetChanged();
            }
        };
        adapter = new PhotoBookAdapter(getActivity(), albums, isTablet, screenHeight, isFirstPhoto);
        // Thumbnails load at full screen width and one third of the screen height. For example,
        // 1080x1920 gives a 1080x640 target.
        photoLoader = new PhotoImageLoader(bitmapCache, loadListener, screenWidth, screenHeight / 3, true);

    }

    /**
     * On API 23 to 28, a missing permission starts the request and returns false. The caller
     * then stops, so after granting, the user has to choose the album again.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("TAG", "Permission is granted");
                return true;
            } else {
                AppLogger.warn("TAG", "Permission is revoked");
                // Request code 3 is matched in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else { //granted on sdk<23 upon installation; from sdk 29 the app's own folders need none
            AppLogger.warn("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Prepares and sends one photo for the given album. requestCode 2 means a camera Uri and 1
     * means a gallery Uri, and this picks how the file path is resolved. The bitmap is rotated by
     * its EXIF orientation, scaled, compressed, written to a file and posted. uploadListener then
     * updates the album from the server reply.
     */
    public void uploadPhoto(Uri selectedImageUri, final Album currentAlbum, int requestCode) {
        uploadListener =
                new StringCallback() {
                    @Override
                    public void onResult(String string) {
                        AppLogger.debug("PhotoBookListFragment", "createJOB response for photoupload =" + string);
                        try {
                            JSONObject response = new JSONObject(string);
                            if (response.has("Status Code")) {
                                if (response.getString("Status Code").equals("200")) {
                                    Toast.makeText(getActivity(), "Photo Uploaded", Toast.LENGTH_SHORT).show();
                                    // A "TRUE" isMaxReached stops handling after the upload toast.
                                    // No page is added and the reward and first-photo handling are
                                    // skipped.
                                    String isMaxReachedFlag = response.getString("isMaxReached");
                                    AppLogger.warn("PhotoBookListFragment","isMaxFlag>>>>>"+isMaxReachedFlag);
                                    if(isMaxReachedFlag.equals("TRUE")){
                                        uiHelper.showAlert("Alert","Maximum file Size Reached",jobSiteActivity);
                                        return;
                                    }
                                    String url = response.getString("IMAGE_PATH");
                                    AppLogger.warn("PhotoBookListFragment", "Created ImagePath>>>>" + url);
                                    Page page = new Page();
                                    page.setCaption(url);
                                    page.setImagePath(url);
                                    currentAlbum.addPage(page);
                                    // The album description becomes the new image path. Because
                                    // thumbnails are keyed by description, the loadCachedBitmaps
                                    // call right after it looks up or loads this image as the
                                    // album's thumbnail.
                                    currentAlbum.setDescription(url);
                                    loadCachedBitmaps();
                                    adapter.notifyDataSetChanged();
                                    if(currentAlbum.getPages().size() > 0 && rewardsLayout != null){
                                        rewardsLayout.setVisibility(View.GONE);
                                    }

                                    if (response.has("LoyaltyPoints")) {
                                        JSONObject rewardsObj = response.getJSONObject("LoyaltyPoints");
                                        // Points are awarded only when the nested LoyaltyPoints
                                        // status is "200" and isLimitCrossed is false. The new
                                        // Balance is stored through setLanguage, which is the
                                        // value formatLoyaltyPoints reads. ThanksActivity then
                                        // opens with the points, or an empty string when POINTS is
                                        // absent.
                                        if (rewardsObj.getString("Status Code").equals("200")) {
                                            if (rewardsObj.has("isLimitCrossed")) {
                                                boolean isLimitCrossed = rewardsObj.getBoolean("isLimitCrossed");

                                                if (!isLimitCrossed) {
                                                    String points = "";
                                                    if (rewardsObj.has("POINTS")) {
                                                        points = rewardsObj.getString("POINTS");

                                                    }
                                                    if (rewardsObj.has("Balance")) {
                                                        String userTotalPoints = rewardsObj.getString("Balance");
                                                        UserSession sessionManager = UserSession.getInstance(jobSiteActivity);
                                                        sessionManager.setLanguage(userTotalPoints);
                                                        sessionManager.setReady(true);
                                                    }

                                                    Intent thanksIntent = new Intent(getActivity(), ThanksActivity.class);
                                                    thanksIntent.putExtra("points", points);
                                                    thanksIntent.putExtra("showIncentiveBanner", false);

                                                    startActivity(thanksIntent);
                                                } else {
                                                    if (rewardsObj.has("Status Message")) {
                                                        Toast.makeText(getActivity(), rewardsObj.get("Status Message").toString(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                    }//END REWARDS OBJECT

                                    // The server's first-photo flag is passed to the activity
                                    // whether it is true or false.
                                    if (response.has("isFirstPhoto")) {
                                        boolean isFirstPhotoUploaded = response.getBoolean("isFirstPhoto");
                                        AppLogger.warn("PhotoBookListFragment", "HertzServiceLoader>>"+isFirstPhotoUploaded);
                                        jobSiteActivity.setPhotoSelected(isFirstPhotoUploaded);
                                        if(isFirstPhotoUploaded){
                                            AppLogger.warn("PhotoBookListFragment", "HertzServiceLoader>>>Within"+isFirstPhotoUploaded);
                                        }else{
                                            AppLogger.warn("PhotoBookListFragment", "HertzServiceLoader>>>else"+isFirstPhotoUploaded);
                                        }
                                    }
                                }
                                else {
                                    if (response.has("Status_message")) {
                                        String strResponseMessage = response.getString("Status_message");
                                        uiHelper.showMessage(strResponseMessage, getActivity());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AppLogger.warn("PhotoBookListFragment", "Exception Parsing Create Job Site Server Reponse>>" + ex.getMessage());
                        }
                    }
                };
        DialogHelper filePathHelper = new DialogHelper();
        // The bitmap is loaded from the Uri before rotation. Both branches rotate only for the 90,
        // 180 and 270 EXIF values. Any other value, the 0 default when the tag is missing, or an
        // exception while reading EXIF leaves it unrotated.
        Bitmap bitmap = uiHelper.loadBitmap(selectedImageUri, requestCode, getActivity());
        String imagePath = null;
        if (requestCode == 2) {
            imagePath = filePathHelper.getCameraFilePath(selectedImageUri, getActivity());
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        } else {
            imagePath = filePathHelper.getGalleryFilePath(selectedImageUri, getActivity());
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }

        // Scales to exactly the screen width by three quarters of the screen height, without
        // keeping the aspect ratio. For example, 1080x1920 gives 1080x1440. It is then compressed
        // as JPEG at quality 40.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (screenHeight * 3) / 4, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);

        File file = null;
        try {
            // A timestamp in the name gives each upload its own file in the app's external
            // Downloads folder. The catch only logs, so a failed write still sends the request
            // with whatever file value was reached.
            file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "abc_def" + System.currentTimeMillis() + ".png");

            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(stream.toByteArray());
            fos.close();
        } catch (Exception ex) {
            AppLogger.debug("PhotoBookListFragment", "IMAGE PATH==" + file);
        }
        JSONObject jsonAddPhoto = new JSONObject();
        try {
            jsonAddPhoto.put("PHOTOBOOK_PARAMS", "PHOTOBOOK_PARAMS");
            jsonAddPhoto.put("UserName", sessionManager.getEmail());
            jsonAddPhoto.put("FolderName", currentAlbum.getName());
            jsonAddPhoto.put("Action", "post");
            jsonAddPhoto.put("FilePath", file);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The reply is handled by uploadListener. The request uses the album name as FolderName,
        // while the reply handler updates the album that was passed in.
        HertzServiceLoader loader = new HertzServiceLoader(jsonAddPhoto, "https://aemweb.example/c/aem/servlets/services/app.createJobsiteMobileAWS.json", uploadListener, getActivity());
    }

    public void showPhotoSourceDialog() {


        // On API 23 to 28 without storage permission, this returns after starting the permission
        // request. No dialog appears until the user selects an album again.
        boolean canUploadPhoto = checkStoragePermission();
        if (!canUploadPhoto) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.testtransparent);
        //make transparent
        dialog.setContentView(R.layout.takephotodialog);
        //Declare LayoutParams
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        //Set LayoutParams
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        TextView takePhoto = (HertzDINNextLTProBoldTxtView) dialog.findViewById(R.id.takephotos);
        TextView chooseFromAlbums = (HertzDINNextLTProBoldTxtView) dialog.findViewById(R.id.fromalbums);
        TextView closeDialog = (HertzDINNextLTProBoldTxtView) dialog.findViewById(R.id.cancel);

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

        View.OnClickListener listenerAlbums = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Picks an image from shared storage with request code 1. The output size and
                // aspect extras carry the same screen-derived size used for upload scaling.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickPhoto.setType("image/*");
                pickPhoto.putExtra("outputX", screenWidth);
                double outputY = screenHeight*0.75 ;
                pickPhoto.putExtra("outputY",outputY);
                pickPhoto.putExtra("aspectX", 0);
                pickPhoto.putExtra("aspectY", 0);
                pickPhoto.putExtra("scale", true);
                startActivityForResult(Intent.createChooser(pickPhoto, "Select File"), 1);
            }
        };

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // photoFile only gates the launch: the camera starts only when a camera app
                // resolves and createImageFile returned a file. The capture itself goes to
                // picture.jpg in the app's Pictures folder through a FileProvider Uri, so each
                // capture replaces the previous one.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    photoFile = uiHelper.createImageFile(getContext());

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        takePictureIntent.putExtra("outputX", screenWidth);
                        double outputYSize = screenHeight*0.75;
                        takePictureIntent.putExtra("outputY",outputYSize );
                        takePictureIntent.putExtra("aspectX", 0);
                        takePictureIntent.putExtra("aspectY", 0);
                        takePictureIntent.putExtra("scale", true);

                        String filePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                                + "/picture.jpg";
                        File imageFile = new File(filePath);
                        photoUri = FileProvider.getUriForFile(getActivity(),
                                getActivity().getPackageName() + ".provider",
                                 imageFile);
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Request code 2 makes onActivityResult upload from photoUri. With
                        // EXTRA_OUTPUT set, the result Intent is not relied on for the image.
                        startActivityForResult(cameraIntent, 2);

                    }
                }
            }
        };
        takePhoto.setOnClickListener(listener);
        chooseFromAlbums.setOnClickListener(listenerAlbums);
        closeDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Refreshes the views after an album is added outside the adapter's own callbacks.
     */
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }
}
