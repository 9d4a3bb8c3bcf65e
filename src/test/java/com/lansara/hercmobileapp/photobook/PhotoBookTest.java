/*
 * Tests of the photo book that drive the app through AppHost and read and change the service's
 * JSON data directly. photoBook signs in and opens JobSiteActivity; the tests then tap views and
 * dialogs, and the helpers below read the list, the stored albums and the calls the service
 * received. writePicture makes pictures as real JPEG files with an EXIF orientation. takePicture
 * and choosePicture hand them back as a camera or gallery would, and uploads are decoded again to
 * check how they were turned and scaled. host.follow must be called to pick up an activity the app
 * started before it is checked.
 */
package com.lansara.hercmobileapp.photobook;

import standin.Loyalty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.photobook.ui.CreateJobSiteFragment;
import com.lansara.hercmobileapp.photobook.ui.JobSiteActivity;
import com.lansara.hercmobileapp.photobook.ui.PhotoBookListFragment;
import com.lansara.hercmobileapp.photobook.ui.ThanksActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/**
 * The photo book from the account dashboard: the album list or the create-first-job-site screen,
 * new job sites, photos from the gallery or the camera uploaded for points, and the thanks screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBookTest {

    /**
     * Sign-in e-mails of two accounts held in the service data; SAM signs in with the country set
     * to CA, PAT with US.
     */
    static final String PAT = "pat.rivera@example.com";
    static final String SAM = "sam.lee@example.com";

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Signs in from the welcome screen and opens the photo book as the dashboard's tile does. */
    static Activity photoBook(AppHost host, String email, String password) throws Exception {
        // The country is chosen before launch, so the welcome screen starts with it.
        AppHost.chosenCountry(email.equals(SAM) ? "CA" : "US");
        Activity welcome = host.launch();
        AppHost.tap(welcome, R.id.signin_layout);
        // follow picks up the sign-in screen the tile started.
        Activity login = host.follow();
        AppHost.type(login, R.id.signin_emailId, email);
        AppHost.type(login, R.id.signin_password, password);
        AppHost.tap(login, R.id.button);
        // Brings up the screen the sign-in leads to; its result is not needed because the photo
        // book is started directly next.
        host.follow();
        // JobSiteActivity is started with no extras, relying on the session the sign-in just made.
        return host.start(new Intent(AppHost.app(), JobSiteActivity.class));
    }

    static Fragment shown(Activity book) {
        // The last fragment in the manager's list is treated as the one on top; an activity with
        // no fragments makes get(-1) throw.
        List<Fragment> fragments = ((FragmentActivity) book).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The album list's row that shows the album. */
    static View row(Activity book, String album) {
        ListView list = book.findViewById(R.id.photobooklistView);
        // Only rows currently laid out are searched, unlike rows below.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Titles read "name (count)", so the prefix with " (" keeps "Tampa" from matching
            // "Tampa Site (0)".
            if (AppHost.texts(list.getChildAt(i)).get(0).startsWith(album + " (")) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every text in the list, to show what was there instead.
        throw new AssertionError("no row " + album + " in " + AppHost.texts(list));
    }

    /** The titles of all the list's rows, also those scrolled out of sight. */
    static List<String> rows(Activity book) {
        ListView list = book.findViewById(R.id.photobooklistView);
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter, so rows out of sight count too; a row's
            // first text is its title.
            rows.add(AppHost.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    static void typeInDialog(String text) {
        TextView field = AppHost.dialog().findViewById(R.id.editText);
        // Focus is moved to the field before its whole text is replaced.
        field.requestFocus();
        field.setText(text);
    }

    /** The albums the stand-in keeps for the user, with their photo paths. */
    static String stored(AppHost host, String email) {
        StringBuilder albums = new StringBuilder();
        // Jackson's with and withArray add empty nodes when they are missing, so a user with no
        // albums gives an empty string rather than an error. Each album adds "name:", then " path"
        // for each photo, then ";", e.g. "Naples Yard: /a /b;Tampa Site:;".
        for (JsonNode album : host.service.data().with("photoBook").with(email).withArray("albums")) {
            albums.append(album.path("name").asText()).append(":");
            for (JsonNode photo : album.path("photos")) {
                albums.append(" ").append(photo.path("path").asText());
            }
            albums.append(";");
        }
        return albums.toString();
    }

    /**
     * A 40x20 picture as a phone keeps it: left half red, right half blue, with the EXIF
     * orientation that tells how to turn it to stand the right way up.
     */
    static void writePicture(File file, int orientation) throws Exception {
        // Wider than tall, so a quarter turn makes the picture taller than wide and moves the red
        // and blue halves to the top and bottom.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colours near pure, so the red and blue checks still pass after
            // decoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written into the saved file afterwards, since compress stores
        // none; saveAttributes rewrites the file with it.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** The picture the stand-in received, as it would serve it back. */
    static Bitmap uploaded(ServiceStandIn.Call upload) {
        // The upload's file part named "content"; decodeByteArray gives null if those bytes are
        // not a picture.
        byte[] content = upload.files.get("content");
        return BitmapFactory.decodeByteArray(content, 0, content.length);
    }

    static boolean red(int pixel) {
        // Loose thresholds, because JPEG compression and scaling blur pure colours: a pixel counts
        // as red when red is above 160 and blue is below 90.
        return Color.red(pixel) > 160 && Color.blue(pixel) < 90;
    }

    static boolean blue(int pixel) {
        // Same test as red, with the channels swapped.
        return Color.blue(pixel) > 160 && Color.red(pixel) < 90;
    }

    /** A camera app the photo book can start for a picture. */
    static void installCamera() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit startActivity only matches filters that include CATEGORY_DEFAULT, so the
        // filter needs it.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // With the activity and its filter registered, the package manager resolves the capture
        // intent; without them the app finds no camera.
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** Does what the camera app does: takes the picture into the file it was given and returns. */
    static void takePicture(AppHost host, Activity book, int orientation) throws Exception {
        // The camera start is taken up first; sent then returns the capture intent the app sent.
        host.follow();
        Intent capture = host.sent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app names the file through EXTRA_OUTPUT. The picture is written under the app's
        // external Pictures directory, named by the Uri's last segment, so it lands where the app
        // will read it.
        File file = new File(AppHost.app().getExternalFilesDir("Pictures"), output.getLastPathSegment());
        writePicture(file, orientation);
        // The result is delivered only after the file is written, as RESULT_OK with no data, the
        // way a camera answers when given EXTRA_OUTPUT.
        shadowOf(book).receiveResult(capture, Activity.RESULT_OK, null);
        AppHost.settle();
    }

    /** Does what the gallery does: hands back the picture the user chose. */
    static void choosePicture(AppHost host, Activity book, int orientation) throws Exception {
        host.follow();
        Intent chooser = host.sent(Intent.ACTION_CHOOSER);
        // The gallery request arrives wrapped in a chooser, and the inner intent must be
        // ACTION_PICK.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(AppHost.app().getCacheDir(), "site.jpg");
        writePicture(file, orientation);
        // The result goes to the chooser intent that was sent and carries a file Uri of the
        // picture.
        shadowOf(book).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.settle();
    }

    @Test
    public void thePhotoBookListsTheAlbumsTheServiceKeepsForTheUser() throws Exception {
        Activity book = photoBook(host, PAT, "Rental2024");

        // PAT has albums, so the list shows rather than the create screen, and rewards1 is hidden.
        assertTrue(shown(book) instanceof PhotoBookListFragment);
        assertEquals(Arrays.asList("Naples Yard (3)", "Tampa Site (0)"), rows(book));
        assertEquals(View.GONE, book.findViewById(R.id.rewards1).getVisibility());
        // The first album request names the signed-in user.
        assertEquals(PAT, host.service.calls("getJobSiteAlbumsAWS").get(0).param("UserName"));
    }

    @Test
    public void theFirstJobSiteIsMadeFromTheCreateScreenAndListedOnce() throws Exception {
        Activity book = photoBook(host, SAM, "Lift4Hire");
        // SAM has no albums, so the create screen opens with the rewards banner shown.
        assertTrue(shown(book) instanceof CreateJobSiteFragment);
        assertEquals(View.VISIBLE, book.findViewById(R.id.rewardsComponent).getVisibility());
        assertEquals("Upload your first photo and earn 100pts ▼", ((TextView) book.findViewById(R.id.rewardsmessage)).getText().toString());

        AppHost.tap(book, R.id.createJobSite);
        typeInDialog("Elgin Reno");
        AppHost.tapDialog(R.id.createjob);

        assertTrue(shown(book) instanceof PhotoBookListFragment);
        assertEquals("Photo Album Created", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Elgin Reno (0)"), rows(book));
        // Once the album exists, the banner asks for the first photo instead.
        assertEquals("Add your first photo to earn 100pts", ((TextView) book.findViewById(R.id.rewardsmessage)).getText().toString());
        // The new album is stored with no photos.
        assertEquals("Elgin Reno:;", stored(host, SAM));
    }

    @Test
    public void aJobSiteMadeFromTheListIsStoredAndListed() throws Exception {
        Activity book = photoBook(host, PAT, "Rental2024");
        AppHost.tap(book, R.id.headerrightlabel);
        // The spaces around the name are trimmed before it is sent, listed and stored.
        typeInDialog("  Fort Myers  ");
        AppHost.tapDialog(R.id.createjob);

        assertEquals("Photo Album Created", ShadowToast.getTextOfLatestToast());
        // The new album is appended after the existing ones.
        assertEquals(Arrays.asList("Naples Yard (3)", "Tampa Site (0)", "Fort Myers (0)"), rows(book));
        ServiceStandIn.Call create = host.service.calls("createJobsiteMobileAWS").get(0);
        assertEquals("post", create.param("Action"));
        assertEquals(PAT, create.param("UserName"));
        assertEquals("Fort Myers", create.param("FolderName"));
        // Creating an album sends only parameters and no file parts.
        assertTrue(create.files.isEmpty());
        assertTrue(stored(host, PAT).endsWith("Fort Myers:;"));
    }

    @Test
    public void aPhotoFromTheGalleryIsTurnedScaledAndUploadedAndEarnsPoints() throws Exception {
        Activity book = photoBook(host, SAM, "Lift4Hire");
        AppHost.tap(book, R.id.createJobSite);
        typeInDialog("Elgin Reno");
        AppHost.tapDialog(R.id.createjob);

        row(book, "Elgin Reno").findViewById(R.id.addphotoHolder).performClick();
        AppHost.settle();
        assertEquals(Arrays.asList("Take Photo", "Choose from Albums", "Cancel"), AppHost.dialogTexts());
        AppHost.tapDialog(R.id.fromalbums);
        // With ROTATE_90, the app must turn the picture a quarter clockwise before uploading it.
        choosePicture(host, book, ExifInterface.ORIENTATION_ROTATE_90);

        // Call 0 created the album, so call 1 is the upload into it.
        ServiceStandIn.Call upload = host.service.calls("createJobsiteMobileAWS").get(1);
        assertEquals("post", upload.param("Action"));
        assertEquals("Elgin Reno", upload.param("FolderName"));
        Bitmap sent = uploaded(upload);
        // the screen's width by three quarters of its height, turned a quarter clockwise: red on top
        assertEquals(320, sent.getWidth());
        // 470 * 3 / 4 is 352 in integer arithmetic.
        assertEquals(470 * 3 / 4, sent.getHeight());
        // x 160 is mid-width; y 60 lies in the top part and y 300 in the bottom part of the
        // 352-high picture.
        assertTrue(red(sent.getPixel(160, 60)));
        assertTrue(blue(sent.getPixel(160, 300)));
        assertEquals(1, host.service.data().with("photoBook").with(SAM).withArray("albums").get(0).path("photos").size());
        // The count in the title follows the upload.
        assertEquals(Arrays.asList("Elgin Reno (1)"), rows(book));
        assertEquals(View.GONE, book.findViewById(R.id.rewards1).getVisibility());

        Activity thanks = host.follow();
        assertTrue(thanks instanceof ThanksActivity);
        assertEquals(Arrays.asList("Thanks! You just earned 100pts!", "OK"), AppHost.texts(thanks.getWindow().getDecorView()));
        assertEquals("300", UserSession.getInstance(thanks).getLanguage());
        assertEquals(300, Loyalty.balance(host.service, "sam.lee@example.com"));
        AppHost.tap(thanks, R.id.okbtn);
        assertTrue(thanks.isFinishing());
        // OK closes the thanks screen, leaving the photo book on top.
        assertTrue(host.top() instanceof JobSiteActivity);
    }

    @Test
    public void thePointsStopAtTheLimitAndAPictureTooLargeIsRefused() throws Exception {
        // The camera is registered before the app looks for one.
        installCamera();
        Activity book = photoBook(host, PAT, "Rental2024");
        row(book, "Tampa Site").findViewById(R.id.addphotoHolder).performClick();
        AppHost.settle();
        AppHost.tapDialog(R.id.takephotos);
        takePicture(host, book, ExifInterface.ORIENTATION_NORMAL);
        // Call 0 is the upload, since this test creates no album. ORIENTATION_NORMAL keeps the
        // picture landscape, with red at x 60 and blue at x 260.
        Bitmap sent = uploaded(host.service.calls("createJobsiteMobileAWS").get(0));
        assertTrue(red(sent.getPixel(60, 170)));
        assertTrue(blue(sent.getPixel(260, 170)));
        Activity thanks = host.follow();
        assertTrue(thanks instanceof ThanksActivity);
        AppHost.tap(thanks, R.id.okbtn);

        // the fourth rewarded upload is past the limit: the photo is kept, the points are not given
        row(book, "Tampa Site").findViewById(R.id.addphotoHolder).performClick();
        AppHost.settle();
        AppHost.tapDialog(R.id.takephotos);
        takePicture(host, book, ExifInterface.ORIENTATION_NORMAL);
        assertEquals("You have earned the most points photo uploads can give.", ShadowToast.getTextOfLatestToast());
        assertFalse(host.follow() instanceof ThanksActivity);
        // The balance is the same as after the first upload in this test.
        assertEquals(1600, Loyalty.balance(host.service, "pat.rivera@example.com"));

        // The size limit is lowered in the service data mid-test, so the next upload is refused.
        host.service.data().with("photoBookRules").put("maxPhotoBytes", 100);
        row(book, "Tampa Site").findViewById(R.id.addphotoHolder).performClick();
        AppHost.settle();
        AppHost.tapDialog(R.id.takephotos);
        takePicture(host, book, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(Arrays.asList("Alert", "Maximum file Size Reached", "OK"), AppHost.dialogTexts());
        // The refused photo is not added, so Tampa Site keeps the two photos uploaded before it.
        assertEquals(Arrays.asList("Naples Yard (3)", "Tampa Site (2)"), rows(book));
        // Index 1 is Tampa Site, the second stored album.
        assertEquals(2, host.service.data().with("photoBook").with(PAT).withArray("albums").get(1).path("photos").size());
    }

    @Test
    public void aJobSiteNameIsCheckedByTheAppAndByTheService() throws Exception {
        Activity book = photoBook(host, PAT, "Rental2024");
        AppHost.tap(book, R.id.headerrightlabel);
        // The app itself refuses a name with "#", so no call reaches the service.
        typeInDialog("Site #4");
        AppHost.tapDialog(R.id.createjob);
        assertEquals(Arrays.asList("Error", AppHost.app().getString(R.string.valid_albumname_message), "OK"), AppHost.dialogTexts());
        assertTrue(host.service.calls("createJobsiteMobileAWS").isEmpty());
        AppHost.dismissDialog();

        AppHost.tap(book, R.id.headerrightlabel);
        // A name already in use passes the app's check but is refused by the service, and the
        // service's message is shown as given.
        typeInDialog("Tampa Site");
        AppHost.tapDialog(R.id.createjob);
        assertEquals(Arrays.asList("Error", "A job site named Tampa Site already exists.", "OK"), AppHost.dialogTexts());
        assertEquals(Arrays.asList("Naples Yard (3)", "Tampa Site (0)"), rows(book));
        AppHost.dismissDialog();

        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app shows connection_retry, and the list stays as it was.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.tap(book, R.id.headerrightlabel);
        typeInDialog("Fort Myers");
        AppHost.tapDialog(R.id.createjob);
        assertEquals(Arrays.asList("Error", AppHost.app().getString(R.string.connection_retry), "OK"), AppHost.dialogTexts());
        assertEquals(Arrays.asList("Naples Yard (3)", "Tampa Site (0)"), rows(book));
    }
}
