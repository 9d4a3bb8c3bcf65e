package com.lansara.hercmobileapp.photobook.ui;

import com.adobe.mobile.Analytics;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.HercBaseActivity;
import com.lansara.hercmobileapp.network.HertzServiceLoader;
import com.lansara.hercmobileapp.network.StringCallback;
import com.lansara.hercmobileapp.photobook.model.Album;
import com.lansara.hercmobileapp.photobook.model.Page;
import com.lansara.hercmobileapp.util.AppLogger;
import com.lansara.hercmobileapp.util.AppSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a user's job-site albums and chooses which photobook screen to show. onCreate passes a
 * request with the session email to HertzServiceLoader. When the callback gets a reply with status
 * 200, parseAlbums fills albumList and adds either a list fragment or a create-job-site fragment
 * to photo_fragment_container. Any other reply shows an error dialog whose OK button goes back. A
 * back-stack listener restarts the activity when the stack empties while the list fragment is
 * visible, which runs the fetch again. The class also maps action codes to analytics events and
 * works out a tiered points figure.
 */
public class JobSiteActivity extends HercBaseActivity {
    /**
     * Shared with fragments through getAlbumList and setAlbumList; parseAlbums appends to this
     * list rather than replacing it.
     */
    ArrayList<Album> albumList = new ArrayList();
    /**
     * Set by fetchAlbums and handed to HertzServiceLoader as the reply callback.
     */
    StringCallback responseListener = null;
    /**
     * Non-null once parseAlbums has added a fragment; after that, later parses add none.
     */
    private Fragment currentFragment = null;
    private FragmentTransaction fragmentTransaction = null;
    /**
     * Both first-time flags stay false unless the reply carries isFirstAlbum or isFirstPhoto; they
     * are passed on as fragment arguments.
     */
    private boolean isFirstAlbum = false;
    private boolean isFirstPhoto = false;
    /**
     * True until parseAlbums finds at least one album; it decides between CreateJobSiteFragment
     * and PhotoBookListFragment.
     */
    public boolean isCreateJobSite=true;
    /**
     * Only read and written through its accessors; nothing in this class sets it from the reply.
     */
    public String jobSiteId=null;
    UserSession userAccount;

    /**
     * Logs the stack on each change. When the stack is empty, it takes the first fragment, or the
     * second if the first is null. If that fragment is a visible PhotoBookListFragment, it
     * finishes this activity and starts it again with its own intent, so onCreate fetches the
     * albums again. While entries are left, it only logs the tag of the top entry.
     */
    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager supportFragmentManager = JobSiteActivity.this.getSupportFragmentManager();
                if (supportFragmentManager != null) {
                    int h = supportFragmentManager.getBackStackEntryCount();
                    AppLogger.warn("JobSiteActivity", "BackStack EntryCount is>>>>>>>>" + h + "Size<<<" + supportFragmentManager.getFragments().size());
                    if (supportFragmentManager.getFragments().size() > 0) {
                        AppLogger.warn("JobSiteActivity", "Backstack Fragments are>>>>" + supportFragmentManager.getFragments());
                    }
                    Fragment fragment;
                    // An empty fragment list, or a top entry whose tag finds no fragment, throws
                    // inside this try; the catch only logs it.
                    try {
                        if (h == 0) {
                            AppLogger.warn("JobSiteActivity", "BackStack LastPage>>>>" + h);
                            fragment = supportFragmentManager.getFragments().get(0);
                            AppLogger.warn("JobSiteActivity", "BackStack currentFragment>>>>" + fragment);
                            if (fragment == null) {
                                fragment = supportFragmentManager.getFragments().get(1);
                            }
                            if ((fragment instanceof PhotoBookListFragment) && fragment.isVisible()) {
                                JobSiteActivity.this.finish();
                                JobSiteActivity.this.startActivity(JobSiteActivity.this.getIntent());
                            }
                        } else {
                            h = supportFragmentManager.getBackStackEntryCount() - 1;
                            String name = supportFragmentManager.getBackStackEntryAt(h).getName();
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("BackStack Previous>>>> fragmentTag>>>>>>>>");
                            stringBuilder.append(name);
                            stringBuilder.append("Size>>>>>");
                            stringBuilder.append(supportFragmentManager.getFragments().size());
                            AppLogger.warn("JobSiteActivity", stringBuilder.toString());
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("BackStack Previous Prev Fragment added to stack>>>>>>>>");
                            stringBuilder2.append(supportFragmentManager.findFragmentByTag(name).getTag());
                            AppLogger.warn("JobSiteActivity", stringBuilder2.toString());
                        }
                    } catch (Exception e) {
                        StringBuilder stringBuilder3 = new StringBuilder();
                        stringBuilder3.append("Exception OnBackStackChangedListener>>>>>>");
                        stringBuilder3.append(e.getMessage());
                        AppLogger.warn("JobSiteActivity", stringBuilder3.toString());
                        StringBuilder stringBuilder4 = new StringBuilder();
                        stringBuilder4.append("Exception OnBackStackChangedListener Previous>>>> fragmentTag>>>>>>>>Size>>>>>");
                        stringBuilder4.append(supportFragmentManager.getFragments().size());
                        AppLogger.warn("JobSiteActivity", stringBuilder4.toString());
                    }
                }
            }
        };
    }

    /**
     * Builds the dialog from popup_confirmation with the given title and message. Its OK button
     * dismisses the dialog and then calls onBackPressed, so an error also leaves the current
     * screen. Any exception while building or showing the dialog is logged and swallowed.
     */
    public void showAlertDialog(String title, String message, Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.popup_confirmation, null);
            Button button = (Button) dialogView.findViewById(R.id.okbutton);
            ((TextView) dialogView.findViewById(R.id.alertTitlePopUp)).setText(title);
            ((TextView) dialogView.findViewById(R.id.DialogPopUp)).setText(message);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    JobSiteActivity.this.onBackPressed();
                }
            });
            dialog.show();
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Exception in Launching Alert Dialog");
            stringBuilder.append(e.getMessage());
            AppLogger.warn("JobSiteActivity", stringBuilder.toString());
        }
    }

    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    /**
     * This runs after super, so the AppSession value is set even when the back press finishes the
     * activity.
     */
    public void onBackPressed() {
        super.onBackPressed();
        AppSession.setEmailAddress("account");
    }

    /**
     * albumList gets the object that fetchAlbums returns, which is the same list that parseAlbums
     * appends to. The back-stack listener is added only after the request has been handed off.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photobook);
        this.userAccount = UserSession.getInstance(this);
        this.albumList = fetchAlbums();
        getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());
    }

    protected void onDestroy() {
        AppLogger.debug("JOBSITEACT", "onDestroy ");
        super.onDestroy();
    }

    public ArrayList<Album> getAlbumList() {
        return this.albumList;
    }

    public String getJobSiteId() {
        return this.jobSiteId;
    }

    public void setAlbumList(ArrayList<Album> albums) {
        this.albumList = albums;
    }

    public void setJobSiteId(String jobSiteId) {
        this.jobSiteId = jobSiteId;
    }

    public void setPhotoSelected(boolean selected) { }

    /**
     * Builds the reply callback, then gives HertzServiceLoader a JSON object with UserName set to
     * the session email, the endpoint and the callback. It returns albumList as it stands; albums
     * are added by parseAlbums from the callback, not by this method. If putting the email throws
     * a JSONException, the exception is printed and the request is still made.
     */
    public ArrayList<Album> fetchAlbums() {
        this.responseListener = new StringCallback() {
            public void onResult(String response) {
                JobSiteActivity jobSiteActivity;
                String errorTitle;
                String errorMessage;
                JobSiteActivity context;
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Parse Response>>on Response Received");
                    stringBuilder.append(response == null || response.isEmpty());
                    AppLogger.warn("JobSiteActivity", stringBuilder.toString());
                    // Only a non-empty reply whose "Status Code" is "200" is parsed. A code of
                    // "500", any other code, and a null or empty reply all show the same
                    // server_down alert.
                    if (response != null) {
                        if (!response.isEmpty()) {
                            JSONObject jSONObject = new JSONObject(response);
                            if (jSONObject.getString("Status Code").equals("200")) {
                                JobSiteActivity.this.parseAlbums(jSONObject);
                                return;
                            } else if (jSONObject.getString("Status Code").equals("500")) {
                                jobSiteActivity = JobSiteActivity.this;
                                errorTitle = jobSiteActivity.getString(R.string.accountdashboard_errortitle);
                                errorMessage = JobSiteActivity.this.getResources().getString(R.string.server_down);
                                context = JobSiteActivity.this;
                            } else {
                                jobSiteActivity = JobSiteActivity.this;
                                errorTitle = jobSiteActivity.getString(R.string.accountdashboard_errortitle);
                                errorMessage = JobSiteActivity.this.getResources().getString(R.string.server_down);
                                context = JobSiteActivity.this;
                            }
                            jobSiteActivity.showAlertDialog(errorTitle, errorMessage, context);
                            return;
                        }
                    }
                    jobSiteActivity = JobSiteActivity.this;
                    errorTitle = jobSiteActivity.getString(R.string.accountdashboard_errortitle);
                    errorMessage = JobSiteActivity.this.getResources().getString(R.string.server_down);
                    context = JobSiteActivity.this;
                    jobSiteActivity.showAlertDialog(errorTitle, errorMessage, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("UserName", this.userAccount.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HertzServiceLoader(jSONObject, "https://services.example/c/aem/servlets/services/jobsite.getJobSiteAlbumsAWS.json", this.responseListener, this);
        return this.albumList;
    }

    /**
     * Maps actionCode to an analytics event and sends it with the job location as context data: 1
     * is jobCreate, 2 jobUpdate, 3 jobDelete, 4 photoUpload and 5 photoDelete. For example,
     * trackAction("Site A", 4) sends hercApp.photoBook.photoUpload. Any other code returns without
     * tracking anything.
     */
    public void trackAction(String jobLocation, int actionCode) {
        String actionName;
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("hercApp.photoBook.joblocation", jobLocation);
        if (actionCode != 1) {
            if (actionCode != 2) {
                if (actionCode != 3) {
                    if (actionCode != 4) {
                        if (actionCode == 5) {
                            actionName = "hercApp.photoBook.photoDelete";
                        } else {
                            return;
                        }
                    } else {
                        actionName = "hercApp.photoBook.photoUpload";
                    }
                } else {
                    actionName = "hercApp.photoBook.jobDelete";
                }
            } else {
                actionName = "hercApp.photoBook.jobUpdate";
            }
        } else {
            actionName = "hercApp.photoBook.jobCreate";
        }
        Analytics.trackAction(actionName, contextData);
    }

    /**
     * Fills albumList from the "albums" array and sets the two first-time flags. It then picks the
     * screen: at least one named album gives PhotoBookListFragment tagged PHOTOLIST, and none
     * gives CreateJobSiteFragment tagged NEWJOBSITE. A missing "albums" key throws a
     * JSONException, which is logged and leaves the container without a fragment.
     */
    public void parseAlbums(JSONObject response) {
        StringBuilder stringBuilder;
        try {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Parse Response Method");
            stringBuilder.append(response.toString());
            AppLogger.warn("JobSiteActivity", stringBuilder.toString());
            JSONArray albums = response.getJSONArray("albums");
            if (response.has("isFirstPhoto")) {
                this.isFirstPhoto = response.getBoolean("isFirstPhoto");
            }
            if (response.has("isFirstAlbum")) {
                this.isFirstAlbum = response.getBoolean("isFirstAlbum");
            }
            for (int i = 0; i < albums.length(); i++) {
                Album album;
                JSONObject albumJson = albums.getJSONObject(i);
                // An entry with no album name is left out, together with any pages it has.
                if (albumJson.has("JOBSITE_ALBUM_NAME")) {
                    String string = albumJson.getString("JOBSITE_ALBUM_NAME");
                    album = new Album(string, "");
                } else {
                    album = null;
                }
                // Each string in JOBSITE_ALBUMS becomes one page, with that string as both its
                // caption and its image path.
                if (album != null && albumJson.has("JOBSITE_ALBUMS")) {
                    JSONArray pagePaths = albumJson.getJSONArray("JOBSITE_ALBUMS");
                    for (int pageIndex = 0; pageIndex < pagePaths.length(); pageIndex++) {
                        Page page = new Page();
                        String imagePath = pagePaths.get(pageIndex).toString();
                        // Every page of album i gets position i, the album's index in the reply,
                        // not the page's own index.
                        page.setPosition(i);
                        page.setCaption(imagePath);
                        page.setImagePath(imagePath);
                        // This is overwritten for each page, so the album's description ends up as
                        // the last page's path.
                        album.setDescription(imagePath);
                        album.addPage(page);
                    }
                }
                if (album != null) {
                    this.albumList.add(album);
                }
            }
            // Example: a reply with two named albums gives a size of 2, so isCreateJobSite becomes
            // false and the list screen is chosen. An empty array, or entries without names, give
            // a size of 0 and the create screen.
            if (this.albumList.size() > 0) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("mIsCreateJobSite== mJobSiteAlbumList.size() > 0");
                stringBuilder.append(this.isCreateJobSite);
                AppLogger.debug("JOBSITEACT", stringBuilder.toString());
                this.isCreateJobSite=false;
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("mIsCreateJobSite ");
                stringBuilder2.append(this.isCreateJobSite);
                AppLogger.debug("JOBSITEACT", stringBuilder2.toString());
                this.isCreateJobSite=true;
            }
            this.fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Only the first parse adds a fragment; once currentFragment is set, later calls
            // commit an empty transaction.
            if (this.currentFragment == null) {
                Bundle bundle;
                if (!this.isCreateJobSite) {
                    this.currentFragment = new PhotoBookListFragment();
                    bundle = new Bundle();
                    bundle.putBoolean("IS_FIRST_PHOTO", this.isFirstPhoto);
                    this.currentFragment.setArguments(bundle);
                    this.fragmentTransaction.add(R.id.photo_fragment_container, this.currentFragment, "PHOTOLIST");
                } else if (this.isCreateJobSite) {
                    this.currentFragment = new CreateJobSiteFragment();
                    AppSession.setEmailAddress("privacypolicyenabled");
                    bundle = new Bundle();
                    bundle.putBoolean("IS_FIRST_ALBUM", this.isFirstAlbum);
                    bundle.putBoolean("IS_FIRST_PHOTO", this.isFirstPhoto);
                    this.currentFragment.setArguments(bundle);
                    this.fragmentTransaction.add(R.id.photo_fragment_container, this.currentFragment, "NEWJOBSITE");
                }
            }
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // has been saved, but the change can then be lost if the activity is restored.
            this.fragmentTransaction.commitAllowingStateLoss();
        } catch (JSONException e) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Exc in Photobook Act");
            stringBuilder.append(e.getMessage());
            AppLogger.warn("JobSiteActivity", stringBuilder.toString());
        }
    }

    /**
     * Parses the string returned by the session's getLanguage() as a balance and picks a tier:
     * 20000 or more gives 250, 10000 or more gives 200, 5000 or more gives 150, and anything lower
     * gives 100. For example, 12000 yields "200". A null or non-numeric value throws inside the
     * try and returns "100". Every tier value is below 1,000, so the "#,###" pattern never adds a
     * separator.
     */
    public String getLoyaltyPointsEarned() {
        String defaultPoints = String.valueOf(100);
        try {
            String pointsBalance = UserSession.getInstance(this).getLanguage();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("EARN pts  1111= ");
            stringBuilder.append(pointsBalance);
            AppLogger.debug("Thanks Activity", stringBuilder.toString());
            double balance = Double.parseDouble(pointsBalance);
            // Bonus tier by threshold
            double points = 100.0d;
            if (balance >= 20000.0d) {
                points = 250.0d;
            } else if (balance >= 10000.0d) {
                points = 200.0d;
            } else if (balance >= 5000.0d) {
                points = 150.0d;
            }
            return new DecimalFormat("#,###").format(points);
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Exception in UpdateLoyaltyPoints>>>");
            stringBuilder2.append(e.getMessage());
            AppLogger.warn("JobSiteActivity", stringBuilder2.toString());
            return defaultPoints;
        }
    }
}
