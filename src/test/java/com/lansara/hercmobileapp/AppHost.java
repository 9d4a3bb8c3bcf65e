/*
 * AppHost runs the app under Robolectric the way a device and its owner would, for the tests that
 * drive it screen by screen. The constructor clears static app state and replaces AsyncTask's
 * default executor and RequestBatch's pool with counting versions. It then starts the
 * ServiceStandIn and points AppUrls.SERVICE_BASE_URL at it. launch, start and follow build
 * activities through ActivityControllers and record which activity started which, and with what
 * request code, so that resumeTop can hand results back. settle is the meeting point: it spins the
 * main looper until the static unfinishedTasks counter, the pools, AsyncTask's serial queue and
 * OkHttp's dispatcher all show no work, and every user action below calls it before returning.
 */
package com.lansara.hercmobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.network.RequestBatch;
import com.lansara.hercmobileapp.network.RequestLoader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import standin.ServiceStandIn;

/**
 * Does the host's part for the tests and the start: the service stand-in on 127.0.0.1 with
 * AppUrls pointed at it, the launcher activity started as Android starts it, each activity the app
 * starts brought up in turn, and the main thread run until the app's background requests are done.
 */
public final class AppHost {

    /** AsyncTask's requests started and not yet through (their result is posted when they end). */
    private static final AtomicInteger unfinishedTasks = new AtomicInteger();

    /**
     * Started by the constructor and kept by restart(), so its data lives across restarts; only
     * stop() ends it.
     */
    public final ServiceStandIn service;
    /**
     * Kept in start order, oldest first: top(), back() and resumeTop() scan from the end to find
     * the newest activity still running.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Intents the app sent to other apps (dialer, mail, browser, share), oldest first. */
    public final List<Intent> sentOut = new ArrayList<>();
    /** For each activity brought up by follow(): the activity that started it and its request code. */
    private final java.util.Map<Activity, Activity> callers = new java.util.HashMap<>();
    /**
     * -1 marks a plain startActivity, or a result already delivered by resumeTop(), so each result
     * is handed back at most once.
     */
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();
    /**
     * Set by nextStarted() for the intent it just returned and read straight after by follow();
     * every call resets it to -1 first.
     */
    private int lastRequestCode = -1;

    public AppHost() throws IOException {
        // Runs before anything else, so static state left by an earlier test in the same class
        // loader is gone before any app code runs; the pending-start queue is cleared for the same
        // reason.
        resetProcess();
        shadowOf(app()).clearNextStartedActivities();
        // drop-down lists select as on a device, telling their listener once the selection changed
        // (Robolectric's own setSelection calls it at once, every time: a listener that selects
        // again loops until the stack overflows)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // AsyncTask's serial executor, counting its tasks: between the hand-over to a new pool
        // thread and that thread starting it, a task shows neither as queued nor as active
        unfinishedTasks.set(0);
        // Every task is counted on the calling thread before it is handed over, so settle() never
        // sees a gap where a submitted task is counted nowhere.
        AsyncTask.setDefaultExecutor(task -> {
            unfinishedTasks.incrementAndGet();
            // Tasks still go through SERIAL_EXECUTOR, so they run one at a time, as with
            // AsyncTask's own default.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decremented in finally, so a task that throws still leaves the count
                    // balanced and settle() does not wait out its 30-second limit.
                    unfinishedTasks.decrementAndGet();
                }
            });
        });
        // the rate requests' own pool, counting its tasks the same way
        try {
            // A static field, read and written with a null receiver.
            java.lang.reflect.Field executor = RequestBatch.class.getDeclaredField("executor");
            executor.setAccessible(true);
            // Once replaced, the field holds a CountingPool for the rest of the class loader's
            // life, so a later AppHost keeps that pool rather than building another.
            if (!(executor.get(null) instanceof CountingPool)) {
                // The old pool is read only for its sizes; the cast expects it to be a
                // ThreadPoolExecutor.
                executor.set(null, new CountingPool((ThreadPoolExecutor) executor.get(null)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Started last, after every counter is in place; the base URL it reports is what the app's
        // requests go to.
        service = ServiceStandIn.start();
        AppUrls.SERVICE_BASE_URL = service.baseUrl();
    }

    /** A pool of the same size as the app's, counting its tasks in unfinishedTasks until they end. */
    private static class CountingPool extends ThreadPoolExecutor {
        CountingPool(ThreadPoolExecutor pool) {
            // Takes the core size, the maximum and the keep-alive (read and passed in seconds)
            // from the app's pool. Waiting tasks sit in a new LinkedBlockingQueue, which busy()
            // inspects through getQueue().
            super(pool.getCorePoolSize(), pool.getMaximumPoolSize(), pool.getKeepAliveTime(java.util.concurrent.TimeUnit.SECONDS),
                    java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>());
        }

        @Override
        public void execute(Runnable task) {
            // Counted before super.execute, so a task waiting for a worker already keeps settle()
            // from returning.
            unfinishedTasks.incrementAndGet();
            super.execute(() -> {
                try {
                    task.run();
                } finally {
                    unfinishedTasks.decrementAndGet();
                }
            });
        }
    }

    public void stop() {
        // Activities are torn down while the service is still running. The URL is cleared before
        // the service stops.
        stopActivities();
        AppUrls.SERVICE_BASE_URL = null;
        service.stop();
    }

    /**
     * A new start of the app's process on the same device and back end: the activities and the
     * app's static state go; files, preferences and the stand-in's data stay.
     */
    public void restart() {
        // Activities go before the static state is reset. The URL is set again to the same
        // service, so what it stored stays visible to the new process.
        stopActivities();
        resetProcess();
        AppUrls.SERVICE_BASE_URL = service.baseUrl();
    }

    private void stopActivities() {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                // Follows Android's order of teardown. An activity that has already finished or
                // been destroyed throws here, and that is ignored so the rest are still torn down.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        controllers.clear();
        // Drops starts the torn-down activities asked for, so a later follow() does not bring them
        // up.
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * The app keeps its state in static fields, which outlive one test inside Robolectric's class
     * loader: put them back to how a new process starts (files and preferences are new per test).
     */
    static void resetProcess() {
        try {
            // Setting each singleton field to null gives it the same value it has when the class
            // is first loaded.
            java.lang.reflect.Field instance = com.lansara.hercmobileapp.account.UserSession.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            java.lang.reflect.Field store = com.lansara.hercmobileapp.locations.model.LocationStore.class.getDeclaredField("instance");
            store.setAccessible(true);
            store.set(null, null);
            java.lang.reflect.Field loader = RequestLoader.class.getDeclaredField("instance");
            loader.setAccessible(true);
            loader.set(null, null);
            // Only static fields that are not final are reset, so AppSession's constants stay as
            // they are.
            for (java.lang.reflect.Field field : com.lansara.hercmobileapp.util.AppSession.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // Booleans get false, ints get 0 and everything else gets null. A static field
                    // of another primitive type, such as long, would make Field.set throw for
                    // null.
                    field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == int.class ? (Object) 0 : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field ends the test here, rather than leaving one test's state
            // in place for the next.
            throw new IllegalStateException(e);
        }
        try {
            // FileProvider keeps the folders it shares per authority, and each test has folders of its own
            java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The codes a new process starts with.
        AppUrls.COUNTRY_CODE = "US";
        AppUrls.LANGUAGE_CODE = "1";
        AppUrls.BRAND_CODE = "HG";
        WelcomeScreenActivity.isCreated = false;
    }

    /**
     * The current test's Application, from Robolectric's runtime environment.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest declares as the launcher, then what it starts. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // Asks the package manager for the activities that handle MAIN with LAUNCHER inside this
        // package.
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        // found.get(0) throws when the manifest declares no launcher; when several match, the
        // first resolved is taken.
        String launcher = found.get(0).activityInfo.name;
        // Makes the intent explicit, because start() reads its component.
        main.setClassName(app(), launcher);
        start(main);
        // A first screen that starts another at once ends on that one: follow() returns the last
        // activity brought up.
        return follow();
    }

    /** Brings up the activity for an intent, as the system would after startActivity. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        // The intent must name a component, since the class is loaded by that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Appending makes it the newest entry, which top() returns while it runs.
        controllers.add(controller);
        // Requests the activity started while coming up finish before the caller looks at it.
        settle();
        return controller.get();
    }

    /** The last intent the app sent to another app with this action, or null. */
    public Intent sent(String action) {
        Intent found = null;
        // Every match overwrites found, so the newest one wins. The action must not be null, and
        // an intent with no action never matches.
        for (Intent intent : sentOut) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * The next activity start the app asked for, without bringing it up (for a screen whose own
     * job is tested elsewhere); null when there is none.
     */
    public Intent nextStarted() {
        // Takes the oldest start still queued on the application and removes it from the queue.
        Intent next = shadowOf(app()).getNextStartedActivity();
        lastRequestCode = -1;
        if (next != null && !controllers.isEmpty()) {
            // the same start as logged with its request code (-1 for a plain startActivity)
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                    shadowOf(controllers.get(0).get()).getNextStartedActivityForResult();
            lastRequestCode = forResult == null ? -1 : forResult.requestCode;
        }
        return next;
    }

    /** Brings up every activity started since the last call; returns the last one (or the top one). */
    public Activity follow() throws Exception {
        // If nothing was started, the running top activity is returned.
        Activity last = top();
        // start() settles, which can queue further starts, and the same loop picks them up. A
        // chain A starts B, B starts C is followed in one call, and C is returned.
        for (Intent next; (next = nextStarted()) != null; ) {
            // An implicit intent (no component) or one for another package is not brought up; it
            // is kept in sentOut.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                // Copied before start(), because the next nextStarted() call overwrites the field.
                int requestCode = lastRequestCode;
                // The caller recorded is the activity brought up just before this one in the
                // chain, or the top activity for the first.
                Activity caller = last;
                last = start(next);
                callers.put(last, caller);
                requestCodes.put(last, requestCode);
            } else {
                sentOut.add(next);
            }
        }
        return last;
    }

    /**
     * Brings back the newest running activity once those in front of it have finished, as Android
     * does when the user returns to it: it is paused, handed the result of each activity it had
     * started for a result, and resumed. Returns it.
     */
    public Activity resumeTop() {
        // Needs a running activity: with none, or one missing from controllers, controller stays
        // null and pause() throws.
        Activity back = top();
        ActivityController<? extends Activity> controller = null;
        for (ActivityController<? extends Activity> each : controllers) {
            if (each.get() == back) {
                controller = each;
            }
        }
        controller.pause();
        for (ActivityController<? extends Activity> each : controllers) {
            Activity done = each.get();
            // For example, if A started B with request code 5 and B has called finish, A receives
            // B's result code and data, and B's code becomes -1 so a second call does not deliver
            // it again. callers is checked first, so activities with no map entry never reach the
            // unboxing of requestCodes.get.
            if (callers.get(done) == back && requestCodes.get(done) >= 0 && done.isFinishing()) {
                shadowOf(back).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                requestCodes.put(done, -1);
            }
        }
        // Resumed only after every result is in, matching Android's order of onActivityResult
        // before onResume.
        controller.resume();
        settle();
        return back;
    }

    /**
     * After the activity in front finished: Android paused and stopped the one under it when it
     * was covered, and now restarts and resumes it (the host's start leaves a covered activity
     * resumed). Does both for the newest running activity, and returns it.
     */
    public Activity back() {
        // Settling first lets a finish the front activity posted take effect before isFinishing is
        // checked.
        settle();
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // Stopped before it is restarted, because start() leaves covered activities
                // resumed, not stopped.
                controllers.get(i).pause().stop().restart().resume();
                settle();
                return activity;
            }
        }
        // Null when every activity has finished or been destroyed.
        return null;
    }

    /** The newest activity that is still running. */
    public Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            // An activity that is finishing counts as gone, even before its destroy has run.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Runs the main thread until the background requests and the work they post are done. */
    public static void settle() {
        // A wall-clock limit of 30 seconds: after it, settle returns even if work remains, and the
        // test sees things as they are.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // settle returns only after three idle passes in a row, and a busy pass starts the count
        // again. For example, idle, idle, busy, idle, idle, idle returns after the sixth pass,
        // giving at least about 60 ms of quiet for a background thread to post work.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            // Runs main-thread work that has been posted, such as the onPostExecute that a
            // finished AsyncTask hands back.
            ShadowLooper.idleMainLooper();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && unfinishedTasks.get() <= 0
                    && !busy(AsyncTask.THREAD_POOL_EXECUTOR)
                    && !serialBusy() && !requestLoaderBusy();
            quiet = idle ? quiet + 1 : 0;
            try {
                // Short sleeps while busy let the pool threads run. The longer sleeps while idle
                // give late posts time to arrive.
                Thread.sleep(idle ? 20 : 5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and settle stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs whatever was posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main thread, so work the app posted with a delay runs, then settles. */
    public static void later(long millis) {
        // Moves the main looper's clock on by millis, running posted messages whose time comes.
        // Background threads are not sped up, so settle() follows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    private static boolean busy(Object executor) {
        // Anything that is not a ThreadPoolExecutor counts as idle.
        if (!(executor instanceof ThreadPoolExecutor)) {
            return false;
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        // A pool is busy while a worker is running a task or a task is still queued.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * AsyncTask's serial executor holds the task it handed to the pool until the task is done;
     * the pool alone counts a task only once a new worker thread has started on it.
     */
    private static boolean serialBusy() {
        try {
            // Robolectric runs the platform's own AsyncTask, so its serial executor has the
            // private fields mActive and mTasks read here.
            Object serial = AsyncTask.SERIAL_EXECUTOR;
            java.lang.reflect.Field active = serial.getClass().getDeclaredField("mActive");
            java.lang.reflect.Field tasks = serial.getClass().getDeclaredField("mTasks");
            active.setAccessible(true);
            tasks.setAccessible(true);
            // mActive holds the task handed to the pool and mTasks the tasks waiting behind it.
            return active.get(serial) != null || !((java.util.Collection<?>) tasks.get(serial)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RequestLoader's JSON calls still queued or running on OkHttp's threads (a call counts until its callback returns). */
    private static boolean requestLoaderBusy() {
        try {
            java.lang.reflect.Field instance = RequestLoader.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object loader = instance.get(null);
            // No loader has been made since the last reset, so no calls can be in flight.
            if (loader == null) {
                return false;
            }
            java.lang.reflect.Field client = RequestLoader.class.getDeclaredField("client");
            client.setAccessible(true);
            okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) client.get(loader)).dispatcher();
            // A call is counted by OkHttp's dispatcher while it is queued or running.
            return dispatcher.runningCallsCount() > 0 || dispatcher.queuedCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets Picasso fetch pictures from the stand-in for the hosts the code names, as a device reaches
     * those hosts (by default its loads of *.example URLs fail); returns Picasso's memory cache,
     * which holds each picture once it has loaded.
     */
    public static LruCache picturesFromStandIn() {
        // Sized by Picasso from the app's memory.
        LruCache cache = new LruCache(app());
        Picasso picasso = new Picasso.Builder(app()).memoryCache(cache).downloader(new UrlConnectionDownloader(app()) {
            @Override
            protected HttpURLConnection openConnection(Uri uri) throws IOException {
                // Each picture URI goes through AppUrls.serviceUrl before its connection is
                // opened.
                return (HttpURLConnection) new URL(AppUrls.serviceUrl(uri.toString())).openConnection();
            }
        }).build();
        try {
            // The shared instance is replaced, so app code that reaches Picasso's singleton gets
            // this downloader and cache.
            java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, picasso);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return cache;
    }

    /** Stores a country as a user who chose it at an earlier start, so no country dialog shows. */
    public static void chosenCountry(String country) {
        // Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously, so the values are in
        // place before the next activity reads them.
        app().getSharedPreferences("CountrySelectionPrefs", 0).edit()
                .putBoolean("firstStart", false).putString("SelectedCountry", country).commit();
    }

    /** Types into a text field of the screen, as a user would. */
    public static void type(Activity screen, int id, String text) {
        // Throws if the id is missing from the screen or does not name a TextView.
        TextView field = screen.findViewById(id);
        // Focus comes before the text, so focus listeners run as they do when a user taps the
        // field first.
        field.requestFocus();
        field.setText(text);
    }

    /** Picks the item with this text in a drop-down list of the screen, as a user would. */
    public static void choose(Activity screen, int id, String item) {
        android.widget.Spinner list = screen.findViewById(id);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared through String.valueOf, so an adapter of objects matches on their
            // toString(); the first match is picked.
            if (String.valueOf(list.getItemAtPosition(i)).equals(item)) {
                list.setSelection(i);
                // Settling lets the listener fire through the real spinner selection this host
                // switches on.
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + screen.getResources().getResourceEntryName(id));
    }

    /** Taps a view of the screen and lets the app answer. */
    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view == null) {
            // The AssertionError names the missing id and the screen.
            throw new AssertionError("no view " + screen.getResources().getResourceEntryName(id) + " on " + screen);
        }
        view.performClick();
        settle();
    }

    /** Taps the row (or grid cell) of a list on the screen that shows this text, and lets the app answer. */
    public static void tapRow(Activity screen, int listId, String text) {
        android.widget.AbsListView list = screen.findViewById(listId);
        if (list == null || !list.isShown()) {
            throw new AssertionError("no list " + screen.getResources().getResourceEntryName(listId) + " showing on " + screen);
        }
        for (int position = 0; position < list.getCount(); position++) {
            // Rows outside the drawn range have no child view, so the list is scrolled to them
            // first.
            if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                list.setSelection(position);
                settle();
            }
            // Children are indexed from the first visible row: with row 3 first on screen,
            // position 5 is child 2.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row != null && texts(row).contains(text)) {
                // Goes through performItemClick, so the list's OnItemClickListener gets the row,
                // its position and the adapter's id.
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                settle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + texts(list));
    }

    /** The title (first text) of each row of a list or grid on the screen, scrolled or not. */
    public static List<String> rows(Activity screen, int listId) {
        android.widget.AbsListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            // Each row is built fresh from the adapter with no recycled view, so rows off screen
            // are included. A row whose views show no text gives "".
            List<String> row = texts(list.getAdapter().getView(position, null, list));
            rows.add(row.isEmpty() ? "" : row.get(0));
        }
        return rows;
    }

    /** Presses the action key the keyboard shows for a text field of the screen (search, go, done...). */
    public static void pressKeyboardAction(Activity screen, int id) {
        TextView field = screen.findViewById(id);
        // IME_MASK_ACTION keeps only the action part of the field's options, for example
        // IME_ACTION_SEARCH. The editor listener then gets the same id a keyboard press would
        // send.
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle();
    }

    /** Taps a row of a list on the screen (once the list has drawn its rows) and lets the app answer. */
    public static void tapRow(Activity screen, int listId, int position) {
        android.widget.AbsListView list = screen.findViewById(listId);
        // 100 ms on the main looper lets the list lay out its rows, so the child for the position
        // exists when it is on screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The items of the pop-up menu (or drop-down list) in front, or an empty list. */
    public static List<String> popupItems() {
        List<String> items = new ArrayList<>();
        android.widget.AbsListView list = popupList();
        for (int position = 0; list != null && position < list.getAdapter().getCount(); position++) {
            // The texts of one item are joined with single spaces, for example "Edit Delete" for
            // an item showing both words.
            items.add(String.join(" ", texts(list.getAdapter().getView(position, null, list))));
        }
        return items;
    }

    /** Taps the item with this text in the pop-up menu (or drop-down list) in front, and lets the app answer. */
    public static void tapPopupItem(String text) {
        android.widget.AbsListView list = popupList();
        for (int position = 0; list != null && position < list.getAdapter().getCount(); position++) {
            View item = list.getAdapter().getView(position, null, list);
            if (texts(item).contains(text)) {
                // The item view is built fresh, as in rows(), and handed to the list's item click.
                list.performItemClick(item, position, list.getAdapter().getItemId(position));
                settle();
                return;
            }
        }
        throw new AssertionError("no pop-up item \"" + text + "\" in " + popupItems());
    }

    private static android.widget.AbsListView popupList() {
        // Only the most recent pop-up window is considered, and only while it is showing.
        android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        return find(popup.getContentView(), android.widget.AbsListView.class);
    }

    /**
     * Depth-first, checking a view before its children, and returning the first match.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the Back key on a screen and lets the app answer. */
    public static void pressBack(Activity screen) {
        // Goes straight to onBackPressed; no key event is sent.
        screen.onBackPressed();
        settle();
    }

    /** Taps a view of the dialog in front and lets the app answer. */
    public static void tapDialog(int id) {
        // Throws when no dialog is showing, or when the dialog has no view with this id.
        dialog().findViewById(id).performClick();
        settle();
    }

    /** The texts the dialog in front shows (title, message, buttons), or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = dialog();
        // Collects from the dialog's decor view, so title, message and button labels all count.
        return dialog == null ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /** Closes the dialog in front, as its OK button would. */
    public static void dismissDialog() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // Dismissing it directly runs the dialog's dismiss listeners but not any button's
            // click listener.
            dialog.dismiss();
            settle();
        }
    }

    /** The texts of the visible text views under a view, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text is trimmed and blank text is left out. Buttons extend TextView, so their labels
            // count too.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in the order they were added, which for most layouts matches
            // reading order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The dialog in front, if one is showing (a loading dialog shown and closed after it leaves it in front). */
    public static Dialog dialog() {
        // The most recently shown dialog is checked first; dismissed ones stay in the list, so the
        // loop moves on to older ones still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Draws an activity's window, and the dialog in front of it if one shows, into a PNG file. */
    public static File screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor view must have been laid out, because a bitmap of zero width or height cannot
        // be created.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View front = dialog.getWindow().getDecorView();
            // Dims the activity with half-transparent black, as behind a dialog on a device.
            canvas.drawARGB(128, 0, 0, 0);
            // Centres the dialog: a 480×800 window and a 400×300 dialog give an offset of (40,
            // 250).
            canvas.translate((decor.getWidth() - front.getWidth()) / 2f, (decor.getHeight() - front.getHeight()) / 2f);
            front.draw(canvas);
        }
        // png must name a parent folder, because getParentFile() returns null for a bare file
        // name.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity screen, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's own TabHost keeps its tabs without putting their indicators in the tab bar,
     * which the screens colour and the user taps: these empty shadows take its place for every run
     * (shadows= in robolectric.properties), so Android's TabHost runs unshadowed, as on a phone.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Empty like RealTabHost, so TabHost.TabSpec also runs as the platform wrote it.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Stands in for the platform's native PDF writer, which Robolectric lacks: pages are drawn on
     * bitmaps of the page size, and the document written is a PDF of pages of that size.
     */
    @Implements(PdfDocument.class)
    public static class PdfPages {
        /**
         * One entry per page started, in order; writeTo writes one page entry for each.
         */
        private final List<PdfDocument.PageInfo> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
            // Page's constructor is not public, so it is reached by reflection with a Canvas and
            // the page's PageInfo.
            Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            page.setAccessible(true);
            pages.add(info);
            // Whatever the app draws lands on this bitmap of the page's size.
            return page.newInstance(new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888)), info);
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // For a 595×842 page the entry written is "<< /Type /Page /MediaBox [0 0 595 842] >>";
            // pages follow in the order they were started.
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            for (PdfDocument.PageInfo page : pages) {
                pdf.append("<< /Type /Page /MediaBox [0 0 ").append(page.getPageWidth()).append(' ')
                        .append(page.getPageHeight()).append("] >>\n");
            }
            // Written as US-ASCII in one call; the stream is left open for the caller.
            out.write(pdf.append("%%EOF\n").toString().getBytes("US-ASCII"));
        }

        @Implementation
        protected void close() {
        }
    }
}
