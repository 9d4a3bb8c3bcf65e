/*
 * Shows the app's platform AlertDialogs and gathers small static helpers for favourites, login
 * data, encoding, state lists, photos and text spans. Nearly every public method is a one-line
 * alias that forwards to a core method, so a change to showButtons, showPermissionAlert,
 * setFavoriteStatus, encodeUserId, urlEncode or the state maps reaches all of its aliases. Dialog
 * helpers build the dialog, show it and only then wire the button listeners, then return it so a
 * listener can dismiss it. The only state touched lives outside the class: the FAVORITES_PREF and
 * INCENTIVES_PREF preference files, the secure token store, and the UserSession the caller passes
 * in, which saveLoginDetails fills field by field. Dialog, span and activity helpers work on
 * views, so they must run on the main thread.
 */
package com.lansara.hercmobileapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.account.UserSession;
import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.storage.SecurePreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers for the screens: alert and confirm dialogs, permission alerts, the cart user key,
 * URL encoding, state and province lists, login persistence, the favourites store, PO and
 * telematics tokens, photo files and text spans.
 * Every member is static, so it can be called on the class or on an instance.
 */
public class DialogHelper {

    /**
     * The favourites store: one list of equipment ids, kept as a JSON array string.
     */
    private static final String FAVORITES_PREF = "FAVORITES_PREF";
    /**
     * Key inside FAVORITES_PREF that holds the JSON array; getSelectedEquipment reads it with "[]"
     * as the default and setFavoriteStatus rewrites the whole string on every change.
     */
    private static final String FAVORITE_EQUIPMENT = "FAVORITE_EQUIPMENT";

    //=================================================================
    // Alerts: title, message and an OK button
    //=================================================================

    /**
     * Shows an alert with a title, a message and an OK button that closes it.
     *
     * @param title   alert title; an empty title shows no title bar.
     * @param message alert text.
     * @param context the activity the alert belongs to.
     */
    public static void showAlert(String title, String message, Context context) {
        // Null listeners leave OK with the builder's default action, which closes the alert; a
        // null negative text means no Cancel button is added.
        showButtons(context, title, message, context.getString(R.string.dialog_button_ok), null, null, null);
    }

    /**
     * Same as showAlert; this and the next few three-argument methods are other names for it, with
     * identical behaviour.
     */
    public static void showDialog(String title, String message, Context context) {
        showAlert(title, message, context);
    }

    public static void show(String title, String message, Context context) {
        showAlert(title, message, context);
    }

    /**
     * Uses the caller's title as given; unlike showErrorMessage it adds no "Error" title of its
     * own.
     */
    public static void showError(String title, String message, Context context) {
        showAlert(title, message, context);
    }

    public static void showErrorDialog(String title, String message, Context context) {
        showAlert(title, message, context);
    }

    public static void showAlertDialog(String title, String message, Context context) {
        showAlert(title, message, context);
    }

    public static void showMessage(String title, String message, Context context) {
        showAlert(title, message, context);
    }

    /**
     * Shows a message without a title and an OK button that closes it.
     */
    public static void showMessage(String message, Context context) {
        // A null title makes the builder leave out the title bar, so only the message and OK
        // appear.
        showAlert(null, message, context);
    }

    public static void showMessageDialog(String message, Context context) {
        showMessage(message, context);
    }

    /**
     * Shows a message under the title "Error" with an OK button that closes it.
     */
    public static void showErrorMessage(String message, Context context) {
        // The title is read from a string resource, so it is whatever that resource holds for the
        // current locale.
        showAlert(context.getString(R.string.dialog_title_error), message, context);
    }

    public static void showErrorAlert(String message, Context context) {
        showErrorMessage(message, context);
    }

    /**
     * Shows an alert whose text is the body followed by the footer, e.g. a list of formats and
     * the legend for its symbols.
     */
    public static void showInfoAlert(String title, String body, String footer, Context context) {
        // The two strings are joined with no separator, so any line break between them must
        // already end body or start footer; e.g. "A\n" + "B" shows two lines.
        showAlert(title, body + footer, context);
    }

    public static void showFormatDialog(String title, String body, String footer, Context context) {
        showInfoAlert(title, body, footer, context);
    }

    //=================================================================
    // Dialogs returned to the caller. The button runs the caller's listener, which closes the
    // dialog through the returned reference.
    //=================================================================

    /**
     * Shows an alert whose OK button runs the given listener instead of closing it.
     *
     * @return the dialog, so the listener can dismiss it.
     */
    public static Dialog showDialog(String title, String message, Context context, View.OnClickListener okListener) {
        // The listener replaces the close-on-click behaviour, so the alert stays open until the
        // listener calls dismiss on the returned dialog.
        return showButtons(context, title, message, context.getString(R.string.dialog_button_ok), okListener, null, null);
    }

    public static Dialog showErrorDialog(String title, String message, Context context, View.OnClickListener okListener) {
        // Other names for showDialog with a listener; each returns the same dialog object that
        // showButtons built.
        return showDialog(title, message, context, okListener);
    }

    public static Dialog showAlertDialog(String title, String message, Context context, View.OnClickListener okListener) {
        return showDialog(title, message, context, okListener);
    }

    public static Dialog showDialogWithAction(String title, String message, Context context, View.OnClickListener okListener) {
        return showDialog(title, message, context, okListener);
    }

    public static Dialog showRetryDialog(String title, String message, Context context, View.OnClickListener okListener) {
        return showDialog(title, message, context, okListener);
    }

    public static Dialog showActionDialog(String title, String message, Context context, View.OnClickListener okListener) {
        return showDialog(title, message, context, okListener);
    }

    /**
     * Shows a message without a title whose OK button runs the given listener.
     *
     * @return the dialog, so the listener can dismiss it.
     */
    public static Dialog showMessageDialog(String message, Context context, View.OnClickListener okListener) {
        return showDialog(null, message, context, okListener);
    }

    /**
     * Other name for the title-less showMessageDialog with a listener.
     */
    public static Dialog showInfoDialog(String message, Context context, View.OnClickListener okListener) {
        return showMessageDialog(message, context, okListener);
    }

    /**
     * Same name as the four-argument showActionDialog, but with no title parameter, so the message
     * is shown without a title bar.
     */
    public static Dialog showActionDialog(String message, Context context, View.OnClickListener okListener) {
        return showMessageDialog(message, context, okListener);
    }

    /**
     * Shows an alert whose OK button runs the given listener; the styled text, when given, is
     * shown in place of the plain message.
     *
     * @return the dialog, so the listener can dismiss it.
     */
    public static Dialog showActionDialog(String title, String message, Context context, View.OnClickListener okListener,
                                          SpannableStringBuilder styledMessage) {
        // A styled builder wins even when message is also given; message is used only when
        // styledMessage is null, e.g. (title, "Saved", l, null) shows "Saved".
        CharSequence text = styledMessage != null ? styledMessage : message;
        return showButtons(context, title, text, context.getString(R.string.dialog_button_ok), okListener, null, null);
    }

    /**
     * Other names for the styled showActionDialog; both pick their text the same way.
     */
    public static Dialog showSuccessDialog(String title, String message, Context context, View.OnClickListener okListener,
                                           SpannableStringBuilder styledMessage) {
        return showActionDialog(title, message, context, okListener, styledMessage);
    }

    public static Dialog showSpannedDialog(String title, String message, Context context, View.OnClickListener okListener,
                                           SpannableStringBuilder styledMessage) {
        return showActionDialog(title, message, context, okListener, styledMessage);
    }

    /**
     * Shows a message with an OK button that runs the given listener and a Cancel button that
     * closes the dialog.
     *
     * @return the dialog, so the listener can dismiss it.
     */
    public static Dialog showConfirmDialog(String message, Context context, View.OnClickListener okListener) {
        // The Cancel listener is null, so Cancel keeps the builder's default action and closes the
        // dialog without running okListener.
        return showButtons(context, null, message, context.getString(R.string.dialog_button_ok), okListener,
                context.getString(R.string.dialog_button_cancel), null);
    }

    /**
     * Shows a dialog with a button labelled by the caller that runs the given listener, and a
     * Cancel button that closes the dialog.
     *
     * @param buttonText label of the button that runs the listener, e.g. "Continue".
     * @return the dialog, so the listener can dismiss it.
     */
    public static Dialog showActionDialog(String title, String message, String buttonText, Context context,
                                          View.OnClickListener listener) {
        // Null as the cancel listener keeps Cancel as a plain close.
        return showTwoButtonDialog(title, message, buttonText, context, listener, null);
    }

    /**
     * Other name for showActionDialog with a caller label; Cancel still only closes.
     */
    public static Dialog showConfirmDialog(String title, String message, String buttonText, Context context,
                                           View.OnClickListener listener) {
        return showActionDialog(title, message, buttonText, context, listener);
    }

    /**
     * Shows a dialog with a button labelled by the caller and a Cancel button, each running its
     * own listener. A null cancel listener makes Cancel just close the dialog.
     *
     * @return the dialog, so the listeners can dismiss it.
     */
    public static Dialog showTwoButtonDialog(String title, String message, String buttonText, Context context,
                                             View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // The Cancel label always comes from the string resource; only the first button's label is
        // the caller's.
        return showButtons(context, title, message, buttonText, okListener,
                context.getString(R.string.dialog_button_cancel), cancelListener);
    }

    public static Dialog showConfirmDialog(String title, String message, String buttonText, Context context,
                                           View.OnClickListener okListener, View.OnClickListener cancelListener) {
        return showTwoButtonDialog(title, message, buttonText, context, okListener, cancelListener);
    }

    /**
     * Same as the two-button dialog; the styled text, when given, is shown in place of the plain
     * message.
     */
    public static Dialog showConfirmDialog(String title, String message, String buttonText, Context context,
                                           View.OnClickListener okListener, View.OnClickListener cancelListener,
                                           SpannableStringBuilder styledMessage) {
        // The text is chosen the same way as in the single-button styled dialog: styledMessage
        // when non-null, otherwise message.
        CharSequence text = styledMessage != null ? styledMessage : message;
        return showButtons(context, title, text, buttonText, okListener,
                context.getString(R.string.dialog_button_cancel), cancelListener);
    }

    /**
     * Shows a message with no buttons, e.g. "added to cart". The caller closes it, usually after a
     * short delay.
     *
     * @param cancelable whether the back key may close it.
     * @return the dialog, so the caller can dismiss it.
     */
    public static Dialog showMessage(String message, Context context, boolean cancelable) {
        // No buttons are set. With cancelable false, the back key and touches outside are ignored,
        // so only the caller's dismiss closes it and the returned reference must be kept.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable).create();
        dialog.show();
        return dialog;
    }

    /**
     * Other names for the button-less showMessage.
     */
    public static Dialog showSuccessDialog(String message, Context context, boolean cancelable) {
        return showMessage(message, context, cancelable);
    }

    public static Dialog showStatusDialog(String message, Context context, boolean cancelable) {
        return showMessage(message, context, cancelable);
    }

    /**
     * Builds and shows a platform AlertDialog. A button with a listener runs only that listener
     * (the dialog stays open until the listener dismisses it); a button without one closes the
     * dialog. A null negative text leaves out the second button.
     */
    private static Dialog showButtons(Context context, String title, CharSequence message,
                                      String positiveText, View.OnClickListener positiveListener,
                                      String negativeText, View.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null click listener still gets the builder's default action, which dismisses the
        // dialog after a press; that plain close remains whenever no View listener replaces it
        // below.
        builder.setPositiveButton(positiveText, null);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown.
        dialog.show();
        if (positiveListener != null) {
            // A View listener set on the button replaces the dialog's own click handler, so the
            // automatic dismiss no longer happens and the caller's listener decides when to close.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        // negativeText is checked as well because getButton returns null for a button that was
        // never added; a negative listener without negative text is therefore ignored.
        if (negativeText != null && negativeListener != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
        return dialog;
    }

    //=================================================================
    // Permission alerts: the permission is off, Settings opens the app's settings page
    //=================================================================

    /**
     * Tells the user a permission is turned off. "Settings" opens this app's system settings page
     * where it can be turned on; "Cancel" closes the alert.
     *
     * @param message which permission is off and why it is needed.
     */
    public static void showPermissionAlert(final Activity activity, String message) {
        // The Settings listener captures the activity, so the parameter is final. The alert is not
        // returned, so callers cannot dismiss it from code.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uri.fromParts builds a "package:" URI with this app's package name, the
                        // form the application details settings screen takes to know which app to
                        // show.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();
    }

    /**
     * The two-argument form is only used for permission-off messages; same as
     * {@link #showPermissionAlert(Activity, String)}.
     */
    public static void showAlert(Activity activity, String message) {
        // Overload to note: with an Activity and a message this opens the permission alert, while
        // showAlert(String, String, Context) shows a plain OK alert.
        showPermissionAlert(activity, message);
    }

    /**
     * Further names for showPermissionAlert, all with the same Settings and Cancel buttons.
     */
    public static void showPermissionDeniedAlert(Activity activity, String message) {
        showPermissionAlert(activity, message);
    }

    public static void showPermissionOffDialog(Activity activity, String message) {
        showPermissionAlert(activity, message);
    }

    public static void showPermissionSettings(Activity activity, String message) {
        showPermissionAlert(activity, message);
    }

    public static void showSettingsAlert(Activity activity, String message) {
        showPermissionAlert(activity, message);
    }

    //=================================================================
    // Favourites store
    //=================================================================

    /**
     * Adds an equipment id to, or removes it from, the stored favourites list.
     *
     * @param equipmentId the id the favourite service was called with.
     * @param favorite    true to add, false to remove.
     */
    public static void setFavoriteStatus(String equipmentId, Context context, boolean favorite) {
        // Reads the whole list, changes it in memory and writes it back, so the stored order is
        // kept and a new id goes to the end.
        ArrayList<String> favorites = getSelectedEquipment(context);
        if (favorite) {
            // The contains check keeps ids unique, so remove below only ever has one copy to
            // delete; adding an id already present changes nothing.
            if (!favorites.contains(equipmentId)) {
                favorites.add(equipmentId);
            }
        } else {
            // Removing an id that is not stored leaves the list unchanged; e.g. stored ["12","40"]
            // with ("40", false) becomes ["12"].
            favorites.remove(equipmentId);
        }
        SharedPreferences prefs = context.getSharedPreferences(FAVORITES_PREF, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the change.
        prefs.edit().putString(FAVORITE_EQUIPMENT, new JSONArray(favorites).toString()).apply();
    }

    /**
     * Other names for setFavoriteStatus; they only update the store, and showFavoriteMessage and
     * showFavoriteUpdated display nothing.
     */
    public static void updateFavoriteCache(String equipmentId, Context context, boolean favorite) {
        setFavoriteStatus(equipmentId, context, favorite);
    }

    public static void updateFavoriteState(String equipmentId, Context context, boolean favorite) {
        setFavoriteStatus(equipmentId, context, favorite);
    }

    public static void showFavoriteMessage(String equipmentId, Context context, boolean favorite) {
        setFavoriteStatus(equipmentId, context, favorite);
    }

    public static void showFavoriteUpdated(String equipmentId, Context context, boolean favorite) {
        setFavoriteStatus(equipmentId, context, favorite);
    }

    /**
     * Returns the stored favourite equipment ids in the order they were added; empty when none
     * are stored.
     */
    public static ArrayList<String> getSelectedEquipment(Context context) {
        // A fresh list on every call, so callers may change it without touching the stored value
        // until they write it back through setFavoriteStatus.
        ArrayList<String> favorites = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(FAVORITES_PREF, Context.MODE_PRIVATE);
        try {
            // With nothing stored, the default "[]" parses to an empty array, which gives an empty
            // list.
            JSONArray stored = new JSONArray(prefs.getString(FAVORITE_EQUIPMENT, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                favorites.add(stored.getString(i));
            }
        } catch (JSONException e) {
            // Unreadable JSON is logged, not thrown: the method returns the ids read before the
            // failure, or an empty list, and the next write replaces the stored string.
            AppLogger.error("DialogHelper", "Stored favourites unreadable " + e);
        }
        return favorites;
    }

    //=================================================================
    // Cart user key and password
    //=================================================================

    /**
     * Turns an account id, e-mail or "GUEST" into the key the cart rows are stored under: the
     * UTF-8 bytes in URL-safe Base64 without padding, so the key can also be used in a file name.
     * The same input always gives the same key.
     */
    public static String encodeUserId(String userId) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/', NO_PADDING drops the trailing '=' and
        // NO_WRAP keeps one line; e.g. the five bytes of "GUEST" give seven characters instead of
        // eight. A null userId throws NullPointerException from getBytes.
        return Base64.encodeToString(userId.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The next methods are all other names for encodeUserId; none hashes or reformats beyond that
     * encoding.
     */
    public static String encodeEmail(String userId) {
        return encodeUserId(userId);
    }

    public static String encodeUserKey(String userId) {
        return encodeUserId(userId);
    }

    public static String formatUserKey(String userId) {
        return encodeUserId(userId);
    }

    public static String formatCustomerId(String userId) {
        return encodeUserId(userId);
    }

    public static String formatUserId(String userId) {
        return encodeUserId(userId);
    }

    public static String toAccountKey(String userId) {
        return encodeUserId(userId);
    }

    public static String hashUserId(String userId) {
        return encodeUserId(userId);
    }

    /**
     * Encodes a password for the sign-in and set-password requests: the UTF-8 bytes in standard
     * Base64 without line breaks. It is an encoding, not encryption; the server decodes it.
     */
    public static String encryptPassword(String password) {
        // Standard Base64 may contain '+', '/' and '=' padding, which urlEncode turns into %2B,
        // %2F and %3D if the value is placed in a query string.
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String encodePassword(String password) {
        return encryptPassword(password);
    }

    //=================================================================
    // Login persistence
    //=================================================================

    /**
     * Fills the session from a login reply. The user counts as logged in when "Status Code" is
     * "200". Profile keys are those the app sends when it creates or edits a profile, stored in
     * the session slots the screens read them from:
     * Email to accountId, UserID to email, FirstName to phone, LastName to address, Phone to
     * firstName, Title to companyCode, CompanyName to branchCode, StreetAddress to pickupDate,
     * AddressLine2 to rentalDate, City to city, State to rateCode, ZipCode to carType, DlState to
     * state, DlNumber to duration, getEmailCheck to dropoffLocation, Country to country,
     * IsTandCselected to trackingFlag, UserRole to vendorCode, EARNED_POINTS to language.
     * A key that is missing leaves its slot as it was; without UserID the e-mail is used.
     * "userToken", when present, is stored as the session token (SecurePreferences JWT_TOKEN).
     * "Accounts" (objects with AccountNumber and AccountName), when present, replaces the account
     * maps; the first account becomes the pickup location, and a user with accounts is an eSp
     * user.
     */
    public static void saveLoginDetails(Context context, JSONObject json, UserSession session) {
        // optString turns a numeric 200 into "200" as well and a missing key into "", so any other
        // or absent status counts as logged out.
        session.setLoggedIn("200".equals(json.optString("Status Code")));
        // Email is read first so that the UserID fallback on the next line uses the reply's value;
        // with neither key, email is set to the old accountId.
        session.setAccountId(json.optString("Email", session.getAccountId()));
        session.setEmail(json.optString("UserID", session.getAccountId()));
        // Each setter keeps the slot's current value when its key is absent, so a partial reply
        // updates only the fields it carries.
        session.setPhone(json.optString("FirstName", session.getPhone()));
        session.setAddress(json.optString("LastName", session.getAddress()));
        session.setFirstName(json.optString("Phone", session.getFirstName()));
        session.setCompanyCode(json.optString("Title", session.getCompanyCode()));
        session.setBranchCode(json.optString("CompanyName", session.getBranchCode()));
        session.setPickupDate(json.optString("StreetAddress", session.getPickupDate()));
        session.setRentalDate(json.optString("AddressLine2", session.getRentalDate()));
        session.setCity(json.optString("City", session.getCity()));
        session.setRateCode(json.optString("State", session.getRateCode()));
        session.setCarType(json.optString("ZipCode", session.getCarType()));
        session.setState(json.optString("DlState", session.getState()));
        session.setDuration(json.optString("DlNumber", session.getDuration()));
        session.setDropoffLocation(json.optString("getEmailCheck", session.getDropoffLocation()));
        // Country must be set before the account loop below, which copies session.getCountry()
        // into every account entry.
        session.setCountry(json.optString("Country", session.getCountry()));
        session.setTrackingFlag(json.optString("IsTandCselected", session.getTrackingFlag()));
        session.setVendorCode(json.optString("UserRole", session.getVendorCode()));
        session.setLanguage(json.optString("EARNED_POINTS", session.getLanguage()));
        // The session token of the reply signs the requests that follow, as after a sign-in.
        if (json.has("userToken")) {
            // Written only when the key exists, so a reply without a token leaves the token stored
            // earlier in place.
            new SecurePreferences(context, "USER_PREF", AppUrls.CHANNEL_CODES, true).putString("JWT_TOKEN", json.optString("userToken"));
        }

        // Account number to name, and account number to the user's country, in server order.
        JSONArray accounts = json.optJSONArray("Accounts");
        // A missing Accounts key, or one that is not an array, leaves the account maps, the eSp
        // flag and the pickup location as they were.
        if (accounts != null) {
            LinkedHashMap<String, String> accountNames = new LinkedHashMap<String, String>();
            LinkedHashMap<String, String> accountCountries = new LinkedHashMap<String, String>();
            for (int i = 0; i < accounts.length(); i++) {
                // Entries that are not objects are skipped; a repeated AccountNumber overwrites
                // the earlier name and country but keeps its first position in the map.
                JSONObject account = accounts.optJSONObject(i);
                if (account != null) {
                    accountNames.put(account.optString("AccountNumber"), account.optString("AccountName"));
                    accountCountries.put(account.optString("AccountNumber"), session.getCountry());
                }
            }
            session.setPageParams(accountNames);
            session.setUserParams(accountCountries);
            // An empty array still replaces both maps with empty ones and clears the eSp flag.
            session.setEspUser(!accountNames.isEmpty());
            session.setPickupLocation(session.getFirstKey());
        }
    }

    public static void saveLoginResponse(Context context, JSONObject json, UserSession session) {
        saveLoginDetails(context, json, session);
    }

    /**
     * Keeps the points of a create-profile reply for the account-created screen: "POINTS" (points
     * earned for the new account) as NEWACCT_PTS and "Balance" as BALANCE_PTS in INCENTIVES_PREF.
     */
    public static void saveProfileResponse(JSONObject json, Context context) {
        // Keys absent from the reply are not written, so an earlier NEWACCT_PTS or BALANCE_PTS
        // stays stored; values are kept as strings, e.g. a numeric 250 becomes "250".
        SharedPreferences.Editor editor = context.getSharedPreferences("INCENTIVES_PREF", Context.MODE_PRIVATE).edit();
        if (json.has("POINTS")) {
            editor.putString("NEWACCT_PTS", json.optString("POINTS"));
        }
        if (json.has("Balance")) {
            editor.putString("BALANCE_PTS", json.optString("Balance"));
        }
        editor.apply();
    }

    /**
     * Marks the session ready after a sign-in, so the account screens reload their data for the
     * new user on their next resume.
     */
    public static void refreshLoginState(Activity activity) {
        UserSession.getInstance(activity).setReady(true);
    }

    //=================================================================
    // URL and text encoding
    //=================================================================

    /**
     * URL-encodes a value for a query string or form field (UTF-8, spaces as "+").
     */
    public static String urlEncode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the raw-value fallback below
            // is not reached in practice; e.g. "a b&c" gives "a+b%26c". A null value throws
            // NullPointerException.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The methods that follow, including the zip-code and PO-number names, are other names for
     * urlEncode and do no other formatting.
     */
    public static String encode(String value) {
        return urlEncode(value);
    }

    public static String encodeValue(String value) {
        return urlEncode(value);
    }

    public static String encodeParam(String value) {
        return urlEncode(value);
    }

    public static String encodeForUrl(String value) {
        return urlEncode(value);
    }

    public static String formatValue(String value) {
        return urlEncode(value);
    }

    public static String formatZipCode(String value) {
        return urlEncode(value);
    }

    public static String formatZip(String value) {
        return urlEncode(value);
    }

    public static String formatZipcode(String value) {
        return urlEncode(value);
    }

    public static String formatPoNumber(String value) {
        return urlEncode(value);
    }

    public static String escape(String value) {
        return urlEncode(value);
    }

    /**
     * URL-encodes a free-text value, so quotes, spaces and '&' in it cannot break the request.
     */
    public static String escapeQuotes(String value) {
        // E.g. a double quote becomes %22, a space becomes '+' and '&' becomes %26.
        return urlEncode(value);
    }

    /**
     * Turns server text that may hold HTML markup or entities into plain text for a TextView.
     */
    public static String formatDescription(String text) {
        // Html.fromHtml decodes entities such as &amp; and drops tags; trim removes the blank
        // lines and spaces that block tags leave at either end.
        return Html.fromHtml(text).toString().trim();
    }

    public static String formatText(String text) {
        return formatDescription(text);
    }

    /**
     * Turns the query string of a URL into a JSON object of its parameters, e.g.
     * {@code a.json?UserID=x&IsTandCselected=True} gives {@code {"UserID":"x","IsTandCselected":"True"}}.
     */
    public static JSONObject toJsonInput(String url) {
        JSONObject input = new JSONObject();
        // Without a '?', indexOf gives -1 and substring(0) keeps the whole string, so a bare
        // "a=1&b=2" is parsed as a query too.
        String query = url.substring(url.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            // equals > 0 skips pairs with no '=' and pairs with an empty name such as "=x". Values
            // are not URL-decoded, and a repeated name keeps its last value, e.g. "a=1&b&a=2"
            // gives {"a":"2"}.
            if (equals > 0) {
                try {
                    input.put(pair.substring(0, equals), pair.substring(equals + 1));
                } catch (JSONException e) {
                    AppLogger.error("DialogHelper", "toJsonInput " + e);
                }
            }
        }
        return input;
    }

    /**
     * Formats an amount as dollars with thousands separators and two decimals, e.g. "1234.5"
     * gives "$1,234.50" and "-20" gives "-$20.00". Text that is not a number is returned as it is.
     */
    public static String formatAmount(String amount) {
        try {
            // Double.parseDouble ignores surrounding spaces and accepts forms like "1e3", which
            // prints "$1,000.00"; a null amount throws NullPointerException, which this catch does
            // not cover.
            return formatAmount(Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static String formatAmount(double amount) {
        // Locale.US symbols fix ',' as the grouping mark and '.' as the decimal point on every
        // device. The pattern has no negative part, so negatives get '-' before the '$'. Rounding
        // is half-even, so 0.125 gives "$0.12".
        return new DecimalFormat("$#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    /**
     * Cuts text longer than maxLength to maxLength characters followed by "...".
     */
    public static String truncate(String text, int maxLength) {
        // The result can be up to maxLength + 3 characters long, e.g. ("abcdef", 3) gives
        // "abc..."; text exactly maxLength long comes back as is. A negative maxLength makes
        // substring throw.
        if (text.length() > maxLength) {
            return text.substring(0, maxLength) + "...";
        }
        return text;
    }

    //=================================================================
    // Hidden strings, tokens and telematics
    //=================================================================

    /**
     * The code passes its hidden (encoded) strings through here. By the owner's rule no decoder
     * is written: the argument is returned unchanged.
     */
    public static String decode(String encoded) {
        return encoded;
    }

    /**
     * Returns the argument unchanged, like {@link #decode(String)}.
     */
    public static String decodeKey(String encoded) {
        return decode(encoded);
    }

    /**
     * Returns the argument unchanged, like {@link #decode(String)}.
     */
    public static String getApiKey(String encoded) {
        return decode(encoded);
    }

    /**
     * Builds the poToolToken for the PO services: the customer number followed by the PO number
     * (or code), signed with {@link RequestSigner#signForCurrentTime(String)}.
     */
    public static String buildPoToolToken(String customerNumber, String poNumber) {
        // The two parts are joined with no separator before signing, e.g. customer "100" and PO
        // "7" sign the string "1007".
        return RequestSigner.signForCurrentTime(customerNumber + poNumber);
    }

    public static String createPoToolToken(String customerNumber, String poNumber) {
        return buildPoToolToken(customerNumber, poNumber);
    }

    /**
     * The telematics token: the user's id (session e-mail) signed with
     * {@link RequestSigner#signForCurrentTime(String)}; empty when no user is known.
     */
    static String telematicsToken(UserSession session) {
        // The id comes from the email slot, which saveLoginDetails fills from the reply's UserID,
        // or from Email when UserID is absent.
        String userId = session.getEmail();
        if (userId == null || userId.isEmpty()) {
            return "";
        }
        return RequestSigner.signForCurrentTime(userId);
    }

    /**
     * Returns the telematics (ProControl) page address with the user's token.
     */
    public static String buildTelematicsUrl(UserSession session) {
        // The token is appended unencoded straight after the constant, so PROCONTROL_URL must
        // already end where a parameter may start; with no user the address ends in "token=" with
        // an empty value.
        return AppUrls.PROCONTROL_URL + "token=" + telematicsToken(session);
    }

    public static String getTelematicsLink(UserSession session) {
        return buildTelematicsUrl(session);
    }

    /**
     * Opens a web address in the browser.
     */
    public static void openUrl(String url, Activity activity) {
        // No check for a handling app is made: startActivity throws ActivityNotFoundException when
        // nothing can open the address, and that exception reaches the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openLink(String url, Activity activity) {
        openUrl(url, activity);
    }

    //=================================================================
    // States and provinces (name to code, in spinner order; the first entry is the placeholder)
    //=================================================================

    /**
     * US states and DC by name, each mapped to its two-letter code, after the "Select State"
     * placeholder (code "").
     */
    public static LinkedHashMap<String, String> getStateMap() {
        // A new map on each call, so a caller may add or remove entries without affecting later
        // calls; insertion order is the spinner order, so index 0 is always the placeholder.
        LinkedHashMap<String, String> states = new LinkedHashMap<String, String>();
        states.put("Select State", "");
        states.put("Alabama", "AL");
        states.put("Alaska", "AK");
        states.put("Arizona", "AZ");
        states.put("Arkansas", "AR");
        states.put("California", "CA");
        states.put("Colorado", "CO");
        states.put("Connecticut", "CT");
        states.put("Delaware", "DE");
        states.put("District of Columbia", "DC");
        states.put("Florida", "FL");
        states.put("Georgia", "GA");
        states.put("Hawaii", "HI");
        states.put("Idaho", "ID");
        states.put("Illinois", "IL");
        states.put("Indiana", "IN");
        states.put("Iowa", "IA");
        states.put("Kansas", "KS");
        states.put("Kentucky", "KY");
        states.put("Louisiana", "LA");
        states.put("Maine", "ME");
        states.put("Maryland", "MD");
        states.put("Massachusetts", "MA");
        states.put("Michigan", "MI");
        states.put("Minnesota", "MN");
        states.put("Mississippi", "MS");
        states.put("Missouri", "MO");
        states.put("Montana", "MT");
        states.put("Nebraska", "NE");
        states.put("Nevada", "NV");
        states.put("New Hampshire", "NH");
        states.put("New Jersey", "NJ");
        states.put("New Mexico", "NM");
        states.put("New York", "NY");
        states.put("North Carolina", "NC");
        states.put("North Dakota", "ND");
        states.put("Ohio", "OH");
        states.put("Oklahoma", "OK");
        states.put("Oregon", "OR");
        states.put("Pennsylvania", "PA");
        states.put("Rhode Island", "RI");
        states.put("South Carolina", "SC");
        states.put("South Dakota", "SD");
        states.put("Tennessee", "TN");
        states.put("Texas", "TX");
        states.put("Utah", "UT");
        states.put("Vermont", "VT");
        states.put("Virginia", "VA");
        states.put("Washington", "WA");
        states.put("West Virginia", "WV");
        states.put("Wisconsin", "WI");
        states.put("Wyoming", "WY");
        return states;
    }

    /**
     * Other names for getStateMap; each returns its own fresh map.
     */
    public static LinkedHashMap<String, String> getStateCodes() {
        return getStateMap();
    }

    public static LinkedHashMap<String, String> getRegionMap() {
        return getStateMap();
    }

    /**
     * Canadian provinces and territories by name, each mapped to its two-letter code, after the
     * "Select Province" placeholder (code "").
     */
    public static LinkedHashMap<String, String> getProvinceMap() {
        // Built fresh on each call like the state map, with the placeholder at index 0.
        LinkedHashMap<String, String> provinces = new LinkedHashMap<String, String>();
        provinces.put("Select Province", "");
        provinces.put("Alberta", "AB");
        provinces.put("British Columbia", "BC");
        provinces.put("Manitoba", "MB");
        provinces.put("New Brunswick", "NB");
        provinces.put("Newfoundland and Labrador", "NL");
        provinces.put("Northwest Territories", "NT");
        provinces.put("Nova Scotia", "NS");
        provinces.put("Nunavut", "NU");
        provinces.put("Ontario", "ON");
        provinces.put("Prince Edward Island", "PE");
        provinces.put("Quebec", "QC");
        provinces.put("Saskatchewan", "SK");
        provinces.put("Yukon", "YT");
        return provinces;
    }

    /**
     * Other names for getProvinceMap.
     */
    public static LinkedHashMap<String, String> getCrStateCodes() {
        return getProvinceMap();
    }

    public static LinkedHashMap<String, String> getCrRegionMap() {
        return getProvinceMap();
    }

    /**
     * Company code to country code: "HG" (US) and "CR" (Canada).
     */
    public static LinkedHashMap<String, String> getCompanyCodeMap() {
        LinkedHashMap<String, String> companies = new LinkedHashMap<String, String>();
        companies.put("HG", "US");
        companies.put("CR", "CA");
        return companies;
    }

    /**
     * Returns the name of a US state or Canadian province for its two-letter code, e.g. "TX"
     * gives "Texas". Anything that is not such a code is returned as it is.
     */
    public static String getStateName(String code, Context context) {
        // Null and empty codes return early, so an empty code never matches a placeholder's empty
        // value and never yields "Select State".
        if (code == null || code.isEmpty()) {
            return code;
        }
        // Case is ignored, so "tx" and "TX" both give "Texas"; no code appears in both lists, so
        // searching states first changes no result.
        for (Map.Entry<String, String> entry : getStateMap().entrySet()) {
            if (entry.getValue().equalsIgnoreCase(code)) {
                return entry.getKey();
            }
        }
        for (Map.Entry<String, String> entry : getProvinceMap().entrySet()) {
            if (entry.getValue().equalsIgnoreCase(code)) {
                return entry.getKey();
            }
        }
        // Unknown codes come back unchanged, e.g. "ZZ" gives "ZZ", and a full name such as "Texas"
        // also comes back as is.
        return code;
    }

    public static String lookupStateName(String code, Context context) {
        return getStateName(code, context);
    }

    /**
     * Returns getStateName's result with no further formatting.
     */
    public static String getHeaderTitle(String code, Context context) {
        return getStateName(code, context);
    }

    //=================================================================
    // Photos
    //=================================================================

    /**
     * Creates an empty, uniquely named JPEG file in the app's external Pictures folder for the
     * camera to write to.
     *
     * @return the file, or null if it could not be created.
     */
    public static File createImageFile(Context context) {
        // The time stamp has one-second resolution and could repeat; createTempFile adds its own
        // random digits between prefix and suffix, so two photos taken in one second still get
        // separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // getExternalFilesDir can return null when shared storage is unavailable, and
        // createTempFile then falls back to the system temp directory; this app-specific folder
        // needs no storage permission.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException e) {
            AppLogger.error("DialogHelper", "createImageFile " + e);
            return null;
        }
    }

    /**
     * Loads the picked or captured photo. Request code 2 is a camera photo, read from its file;
     * any other code is a gallery photo, read through the content resolver.
     *
     * @return the bitmap, or null if it could not be read.
     */
    public static Bitmap getBitmapFromUri(Uri uri, int requestCode, Context context) {
        // Code 2 must match the request code the caller used to start the camera. decodeFile reads
        // the file directly and returns null if it is missing or is not an image.
        if (requestCode == 2) {
            return BitmapFactory.decodeFile(getCameraFilePath(uri, context));
        }
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            try {
                // decodeStream returns null for data it cannot decode, and that null goes to the
                // caller just like a read failure.
                return BitmapFactory.decodeStream(stream);
            } finally {
                // The finally block closes the stream whether or not decoding succeeded; if close
                // itself throws, the catch below returns null instead of the bitmap.
                stream.close();
            }
        } catch (IOException e) {
            // FileNotFoundException from openInputStream is an IOException, so a missing or
            // unreadable URI also ends here with null.
            AppLogger.error("DialogHelper", "getBitmapFromUri " + e);
            return null;
        }
    }

    public static Bitmap loadBitmap(Uri uri, int requestCode, Context context) {
        return getBitmapFromUri(uri, requestCode, context);
    }

    /**
     * Returns the file path of a camera photo. The camera writes into the app's external Pictures
     * folder, and the file keeps the name the URI ends with.
     */
    public static String getCameraFilePath(Uri uri, Context context) {
        // A file: URI already carries the real path; any other scheme, such as a content URI from
        // a file provider, is mapped back through its last segment.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // This finds the photo only when the URI's last segment is the file name createImageFile
        // produced in the same Pictures folder, e.g. JPEG_<stamp>_<digits>.jpg.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()).getAbsolutePath();
    }

    public static String getCapturedImagePath(Uri uri, Context context) {
        return getCameraFilePath(uri, context);
    }

    /**
     * Returns the file path of a photo picked from the gallery, as the media store records it;
     * the URI's own path when the media store has none.
     */
    public static String getGalleryFilePath(Uri uri, Context context) {
        String path = null;
        // Only the DATA column is requested; getColumnIndexOrThrow throws if the provider does not
        // offer it.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getString can return null when the provider keeps no path, which falls through
                // to the fallback below.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        if (path == null) {
            // For a content URI the fallback is the URI's path part, which need not name a file on
            // disk.
            path = uri.getPath();
        }
        return path;
    }

    public static String getPickedImagePath(Uri uri, Context context) {
        return getGalleryFilePath(uri, context);
    }

    /**
     * An album (job site) name is valid when it is not empty and holds only letters, digits,
     * spaces, '-' and '_'.
     */
    public static boolean isValidAlbumName(String name) {
        // matches tests the whole string and '+' needs at least one character, so "" is rejected;
        // '-' placed last in the class is literal. E.g. "Site 4_B-2" passes and "Site.4" fails. A
        // null name throws.
        return name.matches("[A-Za-z0-9 _-]+");
    }

    public static boolean isValidName(String name) {
        return isValidAlbumName(name);
    }

    //=================================================================
    // Spans
    //=================================================================

    /**
     * Makes each given piece of the view's text clickable with its span, e.g. a phone number
     * inside a help text. Pieces not found in the text are skipped.
     */
    public static void makeLinksClickable(TextView textView, String[] links, ClickableSpan[] spans) {
        // Copying into a SpannableString keeps any spans the current text already has and lets new
        // ones be added.
        SpannableString text = new SpannableString(textView.getText());
        // links and spans are parallel arrays: spans[i] goes on links[i], so spans must be at
        // least as long as links, and only the first occurrence of each piece is linked.
        for (int i = 0; i < links.length; i++) {
            int start = text.toString().indexOf(links[i]);
            if (start >= 0) {
                // E.g. text "Call 800 today" with link "800" gives start 5 and end 8;
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                text.setSpan(spans[i], start, start + links[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan, so the
        // links would show but not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setClickableLinks(TextView textView, String[] links, ClickableSpan[] spans) {
        makeLinksClickable(textView, links, spans);
    }

    public static void setClickableSpans(TextView textView, String[] links, ClickableSpan[] spans) {
        makeLinksClickable(textView, links, spans);
    }

    /**
     * Returns the text with the first occurrence of part shown in the highlight colour.
     */
    public static CharSequence highlightSubstring(Context context, String text, String part) {
        SpannableString highlighted = new SpannableString(text);
        // Only the first match is coloured, e.g. "Total due" with "due" colours indexes 6 to 9; a
        // null part throws.
        int start = text.indexOf(part);
        if (start >= 0) {
            // ContextCompat.getColor reads the resource colour the same way on every API level.
            highlighted.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dialog_text_highlight)),
                    start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return highlighted;
    }
}
