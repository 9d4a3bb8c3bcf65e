/*
 * Shared steps for the settings tests. signIn goes from the welcome screen, launching the app if
 * another screen is showing, through the sign-in form and back to the welcome screen. openSettings
 * goes from there through the account tab to the settings activity. The dialog helpers check the
 * texts of the dialog in front, one closing it and one leaving it open for a button tap. tapLink
 * clicks the first clickable span of a text view.
 */
package com.lansara.hercmobileapp.settings;

import static com.lansara.hercmobileapp.AppHost.text;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lansara.hercmobileapp.AppHost;
import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.WelcomeScreenActivity;
import com.lansara.hercmobileapp.settings.ui.SettingsHomeActivity;

/** The steps the settings tests share: signing in and reaching the settings from the account tab. */
final class SettingsSteps {

    private SettingsSteps() {
    }

    /** Signs in through the sign-in screen of the welcome screen showing (or of a new start); returns the welcome screen. */
    static Activity signIn(AppHost host, String email, String password) throws Exception {
        // If the screen that follows is not the welcome screen, the app is launched anew so that
        // the sign-in row can be tapped.
        Activity welcome = host.follow();
        if (!(welcome instanceof WelcomeScreenActivity)) {
            welcome = host.launch();
        }
        AppHost.tap(welcome, R.id.signin_layout);
        Activity login = host.follow();
        AppHost.type(login, R.id.signin_emailId, email);
        AppHost.type(login, R.id.signin_password, password);
        AppHost.tap(login, R.id.button);
        Activity signedIn = host.follow();
        // The failure message carries the open dialog's texts, so a refused sign-in shows its
        // reason; a successful sign-in must land back on the welcome screen.
        assertTrue(signedIn + " " + AppHost.dialogTexts(), signedIn instanceof WelcomeScreenActivity);
        return signedIn;
    }

    /** Opens the account tab, then the settings from its header (right: settings, left: need help). */
    static Activity openSettings(AppHost host, Activity welcome, int headerButton) throws Exception {
        AppHost.tap(welcome, R.id.account_layout);
        Activity home = host.follow();
        // Closes the dialog the account screen may put in front before the header button is
        // tapped.
        AppHost.dismissDialog();
        AppHost.tap(home, headerButton);
        Activity settings = host.follow();
        assertTrue(settings instanceof SettingsHomeActivity);
        return settings;
    }

    /**
     * Uses the right header button, which opens settings.
     */
    static Activity openSettings(AppHost host, Activity welcome) throws Exception {
        return openSettings(host, welcome, R.id.homeheader_rightlayout);
    }

    /** The texts the dialog in front shows, which must hold the given one; then closes it. */
    static void expectDialog(String text) {
        assertTrue(AppHost.dialogTexts() + " lacks " + text, AppHost.dialogTexts().contains(text));
        AppHost.dismissDialog();
    }

    /** The dialog in front must show the given text; it stays open. */
    static void expectDialogKept(String text) {
        assertTrue(AppHost.dialogTexts() + " lacks " + text, AppHost.dialogTexts().contains(text));
    }

    /** Taps the link (clickable span) of a text view, as a user taps the underlined words. */
    static void tapLink(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        Spanned text = (Spanned) view.getText();
        // Only the first clickable span is clicked; the view's text must be Spanned and hold at
        // least one span, or the cast or the array index fails.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        AppHost.settle();
    }
}
