/*
 * Robolectric tests for a single photo book album shown as the PHOTOGALLERY fragment, with native
 * graphics so that bitmaps carry real pixels. gallery() signs in through PhotoBookTest, clicks an
 * album's row and returns the fragment's view. It also sets the book field, which current() and
 * the tests then use. Tests page through the ViewPager and its thumbnail strip, and take photos
 * through the camera flow, checking the rotated upload and the points earned. Others delete photos
 * until the album closes, rename and delete the album, open a photo in detail and share it, and
 * show what the service refuses. Assertions read the service's recorded calls and stored albums.
 */
package com.lansara.hercmobileapp.photobook;

import standin.Loyalty;
import static com.lansara.hercmobileapp.photobook.PhotoBookTest.PAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.photobook.ui.ImageDetailFragment;
import com.lansara.hercmobileapp.photobook.ui.JobSiteActivity;
import com.lansara.hercmobileapp.photobook.ui.PhotoBookListFragment;
import com.lansara.hercmobileapp.photobook.ui.ThanksActivity;
import com.squareup.picasso.LruCache;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** One album of the photo book: its pages and thumbnails, new and deleted photos, renaming, deleting, sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGalleryTest {

    /**
     * Prefix of the full photo addresses that getJobSiteId reports. The stored paths lack its host
     * part, so tests add or strip that part when comparing.
     */
    static final String PHOTOS = "https://photobook.example/jobsites/photos/";

    private AppHost host;
    /**
     * Set by gallery and read by current and the tests, so gallery must run before either.
     */
    private Activity book;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Pat's photo book with the album opened from its row. */
    private View gallery(String album) throws Exception {
        book = PhotoBookTest.photoBook(host, PAT, "Rental2024");
        ListView list = book.findViewById(R.id.photobooklistView);
        View row = PhotoBookTest.row(book, album);
        list.performItemClick(row, list.indexOfChild(row), 0);
        AppHost.settle();
        // After settling, the gallery fragment is looked up by its PHOTOGALLERY tag, and its view
        // is returned.
        return ((FragmentActivity) book).getSupportFragmentManager().findFragmentByTag("PHOTOGALLERY").getView();
    }

    private static void tap(View screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.settle();
    }

    private static String title(View gallery) {
        return ((TextView) gallery.findViewById(R.id.header_centertitle)).getText().toString();
    }

    private static boolean highlighted(View thumbnail) {
        // Each getDrawable call returns a new Drawable, but drawables loaded from one resource
        // share a constant state. Comparing states therefore tells whether the background is the
        // yellow box.
        return thumbnail.getBackground().getConstantState()
                == ContextCompat.getDrawable(AppHost.app(), R.drawable.rectangle_boxyellow).getConstantState();
    }

    /**
     * The gallery's current photo, as the activity reports it: a full address.
     */
    private String current() {
        return ((JobSiteActivity) book).getJobSiteId();
    }

    /**
     * Sends alternate down and up events at the given offsets from one start time, all at point
     * 40,40. Two times make a tap, for example down at 0 and up at 50, and four times make a
     * double tap. Idling past the double-tap timeout lets tap handling that waits out that timeout
     * run before settling.
     */
    private static void touch(View view, long... times) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < times.length; i++) {
            MotionEvent event = MotionEvent.obtain(start, start + times[i], i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 40, 40, 0);
            view.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        AppHost.settle();
    }

    /**
     * Polls until the Picasso cache has recorded count puts or 20 seconds have passed, settling
     * between polls so main-thread image callbacks can run. On timeout it returns without error,
     * and the caller's assertions then fail.
     */
    private static void awaitPictures(LruCache pictures, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (pictures.putCount() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppHost.settle();
        }
    }

    @Test
    public void theGalleryPagesThroughTheStoredPhotosWithTheirThumbnails() throws Exception {
        View gallery = gallery("Naples Yard");
        ViewPager pager = gallery.findViewById(R.id.photoViewPager);
        LinearLayout thumbnails = gallery.findViewById(R.id.thumbnailItemLayout);

        // The title shows the album name with its photo count. The first thumbnail starts
        // highlighted, and the first photo is current.
        assertEquals("Naples Yard (3)", title(gallery));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, thumbnails.getChildCount());
        assertTrue(highlighted(thumbnails.getChildAt(0)));
        assertEquals(PHOTOS + "naples-1.png", current());

        // setCurrentItem without smooth scrolling moves the highlight to the second thumbnail and
        // clears the first.
        pager.setCurrentItem(1, false);
        AppHost.settle();
        assertTrue(highlighted(thumbnails.getChildAt(1)));
        assertFalse(highlighted(thumbnails.getChildAt(0)));
        assertEquals(PHOTOS + "naples-2.png", current());

        // A thumbnail click moves the pager to that thumbnail's index, and its photo becomes
        // current.
        thumbnails.getChildAt(2).performClick();
        AppHost.settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(PHOTOS + "naples-3.png", current());
    }

    @Test
    public void photosTakenInTheGalleryBecomeItsLastPagesAndTheFirstEarnsPoints() throws Exception {
        PhotoBookTest.installCamera();
        View gallery = gallery("Tampa Site");
        ViewPager pager = gallery.findViewById(R.id.photoViewPager);
        assertEquals("Tampa Site (0)", title(gallery));
        // Add opens a dialog whose take-photos choice leads to the camera. The picture taken
        // reports an EXIF orientation of rotate 270.
        tap(gallery, R.id.add);
        AppHost.tapDialog(R.id.takephotos);
        PhotoBookTest.takePicture(host, book, ExifInterface.ORIENTATION_ROTATE_270);

        ServiceStandIn.Call upload = host.service.calls("createJobsiteMobileAWS").get(0);
        assertEquals("Tampa Site", upload.param("FolderName"));
        // The first upload names the album, and its image is decoded so that pixels can be
        // checked.
        Bitmap sent = PhotoBookTest.uploaded(upload);
        // turned a quarter counter-clockwise: the right half (blue) comes on top
        assertTrue(PhotoBookTest.blue(sent.getPixel(160, 60)));
        assertTrue(PhotoBookTest.red(sent.getPixel(160, 300)));
        assertEquals("Tampa Site (1)", title(gallery));
        // The first photo opens ThanksActivity with a 100-point message, and the loyalty balance
        // then reads 1600.
        Activity thanks = host.follow();
        assertTrue(thanks instanceof ThanksActivity);
        assertEquals("Thanks! You just earned 100pts!", ((TextView) thanks.findViewById(R.id.photo_earned_points)).getText().toString());
        assertEquals(1600, Loyalty.balance(host.service, "pat.rivera@example.com"));
        AppHost.tap(thanks, R.id.okbtn);

        tap(gallery, R.id.add);
        AppHost.tapDialog(R.id.takephotos);
        PhotoBookTest.takePicture(host, book, ExifInterface.ORIENTATION_NORMAL);
        // Both stored paths are read from the service's data, where album index 1 is Tampa Site.
        // The newer photo becomes the last page and the current photo.
        String first = "https://photobook.example" + host.service.data().with("photoBook").with(PAT).withArray("albums").get(1).path("photos").get(0).path("path").asText();
        String second = "https://photobook.example" + host.service.data().with("photoBook").with(PAT).withArray("albums").get(1).path("photos").get(1).path("path").asText();
        assertEquals("Tampa Site (2)", title(gallery));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((LinearLayout) gallery.findViewById(R.id.thumbnailItemLayout)).getChildCount());
        assertEquals(second, current());

        // the photo on screen is the one deleted
        tap(gallery, R.id.trash);
        // The delete is the third createJobsiteMobileAWS call, after the two uploads, and it sends
        // the stored path without the host part. The earlier photo becomes current.
        assertEquals(second.substring("https://photobook.example".length()), host.service.calls("createJobsiteMobileAWS").get(2).param("FilePath"));
        assertEquals("Tampa Site (1)", title(gallery));
        assertEquals(first, current());
    }

    @Test
    public void aDeletedPhotoMakesWayForTheNextOrThePreviousAndTheEmptyAlbumCloses() throws Exception {
        View gallery = gallery("Naples Yard");
        ViewPager pager = gallery.findViewById(R.id.photoViewPager);

        // Deleting the first of three photos toasts Photo Deleted and sends that photo's stored
        // path.
        tap(gallery, R.id.trash);
        assertEquals("Photo Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("/jobsites/photos/naples-1.png", host.service.calls("createJobsiteMobileAWS").get(0).param("FilePath"));
        // stored lists each album as its name, a colon, its space-separated paths and a semicolon.
        assertEquals("Naples Yard: /jobsites/photos/naples-2.png /jobsites/photos/naples-3.png;Tampa Site:;", PhotoBookTest.stored(host, PAT));
        assertEquals("Naples Yard (2)", title(gallery));
        assertEquals(2, ((LinearLayout) gallery.findViewById(R.id.thumbnailItemLayout)).getChildCount());
        // The pager stays at index 0, which now holds the next photo, naples-2.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(PHOTOS + "naples-2.png", current());

        pager.setCurrentItem(1, false);
        AppHost.settle();
        // Deleting the last page falls back to the previous photo, naples-2.
        tap(gallery, R.id.trash);
        assertEquals("/jobsites/photos/naples-3.png", host.service.calls("createJobsiteMobileAWS").get(1).param("FilePath"));
        assertEquals("Naples Yard (1)", title(gallery));
        assertEquals(PHOTOS + "naples-2.png", current());

        tap(gallery, R.id.trash);
        assertEquals("/jobsites/photos/naples-2.png", host.service.calls("createJobsiteMobileAWS").get(2).param("FilePath"));
        // Deleting the only remaining photo leaves the album stored with no paths rather than
        // removing it.
        assertEquals("Naples Yard:;Tampa Site:;", PhotoBookTest.stored(host, PAT));
        // the empty album closes; the photo book starts again with the albums reloaded
        Activity reloaded = host.follow();
        assertTrue(book.isFinishing());
        assertTrue(PhotoBookTest.shown(reloaded) instanceof PhotoBookListFragment);
        assertEquals(Arrays.asList("Naples Yard (0)", "Tampa Site (0)"), PhotoBookTest.rows(reloaded));
    }

    @Test
    public void anAlbumIsRenamedAndThenDeleted() throws Exception {
        View gallery = gallery("Naples Yard");
        tap(gallery, R.id.headerrightlabel);
        // headerrightlabel opens the album dialog, with the current name already filled in.
        assertEquals("Naples Yard", ((TextView) AppHost.dialog().findViewById(R.id.editText)).getText().toString());
        // The typed name ends in a space. The modify call sends it trimmed as NewFolderName,
        // together with the old FolderName, and the title and stored data take the trimmed name.
        PhotoBookTest.typeInDialog("Naples Lot ");
        AppHost.tapDialog(R.id.save);
        assertEquals("Album Name Changed", ShadowToast.getTextOfLatestToast());
        assertEquals("Naples Lot (3)", title(gallery));
        ServiceStandIn.Call rename = host.service.calls("createJobsiteMobileAWS").get(0);
        assertEquals("modify", rename.param("Action"));
        assertEquals("Naples Yard", rename.param("FolderName"));
        assertEquals("Naples Lot", rename.param("NewFolderName"));
        assertTrue(PhotoBookTest.stored(host, PAT).startsWith("Naples Lot: "));

        tap(gallery, R.id.headerrightlabel);
        // deletesite and then delete_btn confirm the deletion. The deleteJobAWS call with Action
        // deletejob removes the album, and the reloaded book lists only the other one.
        AppHost.tapDialog(R.id.deletesite);
        AppHost.tapDialog(R.id.delete_btn);
        assertEquals("Album Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("deletejob", host.service.calls("deleteJobAWS").get(0).param("Action"));
        assertEquals("Tampa Site:;", PhotoBookTest.stored(host, PAT));
        Activity reloaded = host.follow();
        assertEquals(Arrays.asList("Tampa Site (0)"), PhotoBookTest.rows(reloaded));
    }

    @Test
    public void aPhotoOpensInDetailAndIsSharedThroughTheFileProvider() throws Exception {
        // Picture loads go through a cache supplied by AppHost, so the test can count finished
        // loads.
        LruCache pictures = AppHost.picturesFromStandIn();
        View gallery = gallery("Naples Yard");
        ViewPager pager = gallery.findViewById(R.id.photoViewPager);
        pager.setCurrentItem(1, false);
        AppHost.settle();
        // The second page is shown, and the test waits for three pictures in the cache before
        // touching.
        awaitPictures(pictures, 3);

        // A single tap on the pager opens ImageDetailFragment, whose bitmap has the blue pixel of
        // the picture on that page.
        touch(pager, 0, 50);
        assertTrue(PhotoBookTest.shown(book) instanceof ImageDetailFragment);
        ImageView detail = PhotoBookTest.shown(book).getView().findViewById(R.id.imageView);
        assertTrue(PhotoBookTest.blue(((BitmapDrawable) detail.getDrawable()).getBitmap().getPixel(8, 6)));
        host.follow();
        // sentOut stays empty, so opening the detail started no activity.
        assertEquals("[]", host.sentOut.toString());
        // A double tap in the detail returns to the same gallery view instance.
        touch(detail, 0, 50, 100, 150);
        assertTrue(PhotoBookTest.shown(book).getView() == gallery);

        // the photo is shared once it has loaded
        int loaded = pictures.putCount();
        // The cache is emptied so that sharing must load the picture again; the wait is for one
        // put more than before.
        pictures.evictAll();
        tap(gallery, R.id.SharePhotobook);
        awaitPictures(pictures, loaded + 1);
        AppHost.later(250);
        host.follow();
        Intent send = host.sent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lansara.hercmobileapp.provider", shared.getAuthority());
        // Reading the URI back gives a 16-pixel-wide image with the same blue pixel, so the shared
        // file holds the photo.
        Bitmap picture = BitmapFactory.decodeStream(AppHost.app().getContentResolver().openInputStream(shared));
        assertEquals(16, picture.getWidth());
        assertTrue(PhotoBookTest.blue(picture.getPixel(8, 6)));
        assertTrue(PhotoBookTest.shown(book).getView() == gallery);
    }

    @Test
    public void whatTheServiceRefusesInTheGalleryShowsItsMessage() throws Exception {
        View gallery = gallery("Naples Yard");
        tap(gallery, R.id.headerrightlabel);
        PhotoBookTest.typeInDialog("Tampa Site");
        AppHost.tapDialog(R.id.save);
        // Renaming to the name of another album is refused with the service's message, and the
        // title keeps the old name and count.
        assertEquals(Arrays.asList("Error", "A job site named Tampa Site already exists.", "OK"), AppHost.dialogTexts());
        assertEquals("Naples Yard (3)", title(gallery));
        AppHost.dismissDialog();

        tap(gallery, R.id.headerrightlabel);
        // An empty name is refused with the valid_albumname_message text.
        PhotoBookTest.typeInDialog("");
        AppHost.tapDialog(R.id.save);
        assertEquals(Arrays.asList("Error", AppHost.app().getString(R.string.valid_albumname_message), "OK"), AppHost.dialogTexts());
        AppHost.dismissDialog();

        // the album was emptied and deleted on another device meanwhile
        host.service.data().with("photoBook").with(PAT).withArray("albums").remove(0);
        // With the album removed from the service's data, deleting a photo brings the dashboard
        // error title with the server-down text. The count stays at 3.
        tap(gallery, R.id.trash);
        assertEquals(Arrays.asList(AppHost.app().getString(R.string.accountdashboard_errortitle),
                AppHost.app().getString(R.string.server_down), "OK"), AppHost.dialogTexts());
        assertEquals("Naples Yard (3)", title(gallery));
        AppHost.dismissDialog();

        tap(gallery, R.id.headerrightlabel);
        AppHost.tapDialog(R.id.deletesite);
        AppHost.tapDialog(R.id.delete_btn);
        // Deleting the album then brings the server issue title with the service's not-found
        // message.
        assertEquals(Arrays.asList(AppHost.app().getString(R.string.serverissue_title),
                "The job site Naples Yard was not found.", "OK"), AppHost.dialogTexts());
    }
}
