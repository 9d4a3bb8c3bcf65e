/*
 * A single shared instance holds the only mutable state, the last-activity time used by refresh
 * and resetTimeout. The date and time helpers keep no state and build a new SimpleDateFormat on
 * each call, since that class is not thread-safe. Service dates are parsed strictly against each
 * known form in turn and redrawn as MM/dd/yy; text that matches none is handed back unchanged, so
 * screens can pass any field through. Many public methods are second names that only forward to
 * another, and the picker ones all end in handleDateChanged. The header helpers read the sign-in
 * token from encrypted preferences and the version from the package manager.
 */
package com.lansara.hercmobileapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.widget.DatePicker;

import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.storage.SecurePreferences;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helper for dates and the signed-in session: turns service date and time strings into
 * the text the screens show, keeps the rental date pickers off weekends, watches the session
 * idle timeout and gives the header values the network loader sends.
 */
public class DateFormatter {

    /**
     * Created lazily by getInstance and then kept for the life of the process, so lastActiveTime
     * carries across activities.
     */
    private static DateFormatter instance = null;

    /**
     * Date forms the services send: "MMddyy" (rental and release services, the same form the app
     * sends them), "MM-dd-yyyy" (PO tool) and "yyyy-MM-dd" (customer manager services).
     */
    private static final String[] SERVICE_DATE_FORMATS = {"MMddyy", "MM-dd-yyyy", "yyyy-MM-dd"};

    /**
     * Dates are shown as MM/dd/yy, e.g. "03/15/24", which is also what the rentals search box
     * holds after a date is picked, so both compare equal.
     */
    private static final String DISPLAY_DATE_FORMAT = "MM/dd/yy";

    /**
     * Dates sent back to the services, in the same compact form the release request uses.
     */
    private static final String SERVICE_DATE_FORMAT = "MMddyy";

    /**
     * Times are shown on a 12-hour clock, e.g. "9:05 AM", as the pickup time field shows them.
     */
    private static final String DISPLAY_TIME_FORMAT = "h:mm a";

    /**
     * A signed-in user idle for longer than this is logged out at the next interaction.
     */
    private static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    /**
     * 86,400,000 ms, held as a long so that getMinDate multiplies in long arithmetic.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Time of the last interaction while the session was watched, from SystemClock; 0 until
     * refresh or resetTimeout first runs.
     */
    private long lastActiveTime = 0;

    private DateFormatter() {
    }

    /**
     * Returns the single shared instance, creating it on first use.
     */
    public static synchronized DateFormatter getInstance() {
        // The method is synchronized so that two threads cannot each create an instance on first
        // use.
        if (instance == null) {
            instance = new DateFormatter();
        }
        return instance;
    }

    /**
     * Returns the shared formatter, for callers that only need format(String).
     */
    public static DateFormatter getFormatter() {
        return getInstance();
    }

    /**
     * Formats a service date for display, e.g. "031524" or "03-15-2024" becomes "03/15/24".
     * A value that is not a service date (such as "0" or an empty string) is returned unchanged.
     *
     * @param serviceDate date string as the service sent it.
     * @return the date as MM/dd/yy, or the original value.
     */
    public String formatDate(String serviceDate) {
        // Tried in SERVICE_DATE_FORMATS order; the first strict match of the whole value wins.
        Date date = parseServiceDate(serviceDate);
        if (date == null) {
            return serviceDate;
        }
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Same as formatDate; the extend-contract screen reads the result back as MM/dd/yy.
     */
    public String toDisplayDate(String serviceDate) {
        return formatDate(serviceDate);
    }

    /**
     * Same as formatDate, for callers that hold the shared formatter.
     */
    public String format(String serviceDate) {
        return formatDate(serviceDate);
    }

    /**
     * Formats a service time for display, e.g. "905" becomes "9:05 AM" and "1430" becomes
     * "2:30 PM". The service sends the 24-hour hour followed by two minute digits. Any other
     * value (such as "0") is returned unchanged.
     *
     * @param serviceTime time string as the service sent it.
     * @return the time as h:mm a, or the original value.
     */
    public String formatTime(String serviceTime) {
        if (serviceTime == null) {
            return null;
        }
        // Trimmed before matching, so " 905 " reads like "905", but a value that fails is returned
        // untrimmed.
        String time = serviceTime.trim();
        // Only three or four digits are read; "0", "12:30" or an empty string come back unchanged.
        if (!time.matches("\\d{3,4}")) {
            return serviceTime;
        }
        // The last two digits are the minutes and the rest is the hour: "905" gives 9 and 05, and
        // "1430" gives 14 and 30.
        int hour = Integer.parseInt(time.substring(0, time.length() - 2));
        int minute = Integer.parseInt(time.substring(time.length() - 2));
        // Out-of-range parts such as "2400" or "1275" are returned unchanged rather than rolled
        // over.
        if (hour > 23 || minute > 59) {
            return serviceTime;
        }
        // Only the hour and minute are shown, so the date and seconds the calendar takes from now
        // do not matter.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat(DISPLAY_TIME_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * Formats a service date that may be followed by a time, e.g. "031524 1430" becomes
     * "03/15/24 2:30 PM". The date and the time are each formatted as formatDate and formatTime
     * do, and a part that does not parse is kept as it was.
     *
     * @param serviceDateTime date, optionally followed by whitespace and a time.
     * @return the formatted date and time.
     */
    public String formatDateTime(String serviceDateTime) {
        if (serviceDateTime == null) {
            return null;
        }
        // The limit of 2 keeps everything after the first run of whitespace as a single time part,
        // so a value with more than one gap yields a time part that formatTime leaves unparsed.
        String[] parts = serviceDateTime.trim().split("\\s+", 2);
        if (parts.length < 2) {
            // With no time part the whole value goes to formatDate, which trims it while parsing.
            return formatDate(serviceDateTime);
        }
        return formatDate(parts[0]) + " " + formatTime(parts[1]);
    }

    /**
     * Converts a date typed or picked as MM/dd/yy into the form the services take, e.g.
     * "03/15/24" becomes "031524". A value that does not parse (an empty field) is returned
     * unchanged.
     *
     * @param displayDate date as MM/dd/yy.
     * @return the date as MMddyy, or the original value.
     */
    public String toServiceDate(String displayDate) {
        // A strict MM/dd/yy parse, so a month of 13 or a day of 32 fails and the value comes back
        // unchanged.
        Date date = parse(displayDate, DISPLAY_DATE_FORMAT);
        if (date == null) {
            return displayDate;
        }
        return new SimpleDateFormat(SERVICE_DATE_FORMAT, Locale.US).format(date);
    }

    /*
     * Tries each service date form in turn; null when none matches the whole value.
     */
    private Date parseServiceDate(String serviceDate) {
        // Each form must consume the whole value, so most inputs match at most one form, and the
        // order matters only where two forms could read the same text.
        for (String pattern : SERVICE_DATE_FORMATS) {
            Date date = parse(serviceDate, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /*
     * Strict parse that must use up the whole trimmed value; null when it does not.
     */
    private Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient parsing rejects impossible fields such as a month of 13 instead of rolling
        // them into the next year.
        dateFormat.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = dateFormat.parse(text, position);
        // The ParsePosition check rejects trailing text: a value with extra characters stops short
        // of its length and fails.
        if (date == null || position.getIndex() != text.length()) {
            return null;
        }
        return date;
    }

    /**
     * Called by the start and end date pickers on every change. A Saturday or Sunday is moved
     * on to the following Monday, as adjustForWeekend does for stored cart dates, and the picker
     * is moved there, so the date the dialog hands to its listener is never on a weekend. The
     * picker still keeps the minimum date the caller set on it.
     *
     * @param view    the picker that changed.
     * @param year    picked year.
     * @param month   picked month, 0-based.
     * @param day     picked day of month.
     * @param isStart true for the start date picker, false for the end date picker; both follow
     *                the same rule.
     */
    public void handleDateChanged(DatePicker view, int year, int month, int day, boolean isStart) {
        Calendar picked = Calendar.getInstance();
        // set keeps the current time of day, and the month is 0-based as the picker supplies it.
        picked.set(year, month, day);
        adjustForWeekend(picked);
        int newYear = picked.get(Calendar.YEAR);
        int newMonth = picked.get(Calendar.MONTH);
        int newDay = picked.get(Calendar.DAY_OF_MONTH);
        // Only a changed date is written back, so neither a weekday pick nor the Monday that
        // updateDate reports back causes a further update.
        if (newYear != year || newMonth != month || newDay != day) {
            AppLogger.debug("DateFormatter", (isStart ? "start" : "end")
                    + " date moved off the weekend to " + (newMonth + 1) + "/" + newDay + "/" + newYear);
            // updateDate calls back into the dialog's onDateChanged with the Monday, which is
            // left as it is.
            view.updateDate(newYear, newMonth, newDay);
        }
    }

    /**
     * Same as handleDateChanged.
     */
    public void updateDateSelection(DatePicker view, int year, int month, int day, boolean isStart) {
        handleDateChanged(view, year, month, day, isStart);
    }

    /**
     * Same as handleDateChanged.
     */
    public void applyPickerChange(DatePicker view, int year, int month, int day, boolean isStart) {
        handleDateChanged(view, year, month, day, isStart);
    }

    /**
     * Same as handleDateChanged.
     */
    public void onPickerDateChanged(DatePicker view, int year, int month, int day, boolean isStart) {
        handleDateChanged(view, year, month, day, isStart);
    }

    /**
     * Moves a date that falls on a weekend to the following Monday: a Saturday by two days, a
     * Sunday by one. Weekdays are left as they are; the time of day is kept.
     *
     * @param calendar the date to check, changed in place.
     */
    public void adjustForWeekend(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Adding to DAY_OF_YEAR carries across month and year ends, so a Saturday on the last day
        // of a year lands on the first Monday of the next.
        if (dayOfWeek == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, 2);
        } else if (dayOfWeek == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * Same as adjustForWeekend.
     */
    public void normalizeDate(Calendar calendar) {
        adjustForWeekend(calendar);
    }

    /**
     * Returns the earliest start a picker may offer: now plus the reservation interval in days,
     * in milliseconds, e.g. "2" gives now + 172,800,000.
     *
     * @param interval reservation interval in days, as text; a non-numeric value throws
     *                 NumberFormatException.
     * @return the minimum date in milliseconds.
     */
    public long getMinDate(String interval) {
        // parseInt times DAY_MILLIS is long arithmetic, so 30 days gives 2,592,000,000 without int
        // overflow; the base is wall-clock time from System.currentTimeMillis.
        return System.currentTimeMillis() + Integer.parseInt(interval) * DAY_MILLIS;
    }

    /**
     * Same as getMinDate.
     */
    public long getMinStartDate(String interval) {
        return getMinDate(interval);
    }

    /**
     * Moves a date forward by a number of days, e.g. today plus the reservation interval.
     *
     * @param calendar the date to move, changed in place.
     * @param days     number of days to add.
     */
    public void addDays(Calendar calendar, int days) {
        // The addition carries into the next month or year, and a negative count moves the date
        // back.
        calendar.add(Calendar.DAY_OF_YEAR, days);
    }

    /**
     * Same as addDays.
     */
    public void applyReservationInterval(Calendar calendar, int days) {
        addDays(calendar, days);
    }

    /**
     * Starts the idle clock afresh; called whenever the signed-in state is shown, so a session
     * that has just signed in does not count time from before.
     *
     * @param context any context of the app.
     */
    public void refresh(Context context) {
        // elapsedRealtime keeps counting through device sleep and ignores wall-clock changes, so
        // idle time is measured even while the screen is off.
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    /**
     * Called on every activity start and user interaction. When a signed-in user has been idle
     * longer than the session timeout, the welcome screen is started with the "logout" extra,
     * which clears the session, the stored credentials and the cart. Otherwise the idle clock
     * starts again from now.
     *
     * @param activity the activity the user is on.
     */
    public void resetTimeout(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // A lastActiveTime of 0 means not yet watched or just logged out, so no timeout fires
        // then, and a signed-out user is never redirected.
        if (lastActiveTime != 0 && now - lastActiveTime > SESSION_TIMEOUT_MILLIS
                && UserSession.getInstance(activity).isLoggedIn()) {
            AppLogger.debug("DateFormatter", "session timed out, logging out");
            // Cleared before the welcome screen starts, so the next call begins a fresh watch
            // instead of measuring from the old time again.
            lastActiveTime = 0;
            Intent logoutIntent = new Intent(activity, WelcomeScreenActivity.class);
            // CLEAR_TOP drops the activities above the welcome screen when it is already in the
            // task, so Back does not return to the timed-out screen.
            logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            logoutIntent.putExtra("logout", true);
            activity.startActivity(logoutIntent);
            // Returns without recording the current time, leaving lastActiveTime at 0.
            return;
        }
        // Every call that does not log out restarts the idle clock, so calls made 20 and then 25
        // minutes apart never reach the 30-minute limit.
        lastActiveTime = now;
    }

    /**
     * Returns the Authorization header value: "Bearer " and the token stored at sign-in, or null
     * when no token is stored, in which case the header is left out.
     *
     * @param context any context of the app.
     * @return the header value, or null.
     */
    public String getAuthorizationHeader(Context context) {
        // The file name, secret and encryptKeys must match the sign-in write; otherwise the HMAC
        // name differs and the token reads as null.
        SecurePreferences preferences = new SecurePreferences(context, "USER_PREF", AppUrls.CHANNEL_CODES, true);
        String token = preferences.getString("JWT_TOKEN");
        // A stored empty token counts as none.
        if (token == null || token.equals("")) {
            return null;
        }
        return "Bearer " + token;
    }

    /**
     * Returns the X-APP-IDENTIFIER header value: the app's package name and version, e.g.
     * "com.lansara.hercmobileapp/1.0". Never null, because the JSON post adds it unchecked.
     *
     * @param context any context of the app.
     * @return the app identifier.
     */
    public String getAppIdentifier(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionName is null for a package that declares no version, hence the fallback to
            // the bare name.
            if (packageInfo.versionName != null) {
                return packageName + "/" + packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup only the package name is returned.
            AppLogger.debug("DateFormatter", "package info not found " + e.getMessage());
        }
        return packageName;
    }
}
