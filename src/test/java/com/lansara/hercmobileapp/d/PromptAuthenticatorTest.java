/*
 * Robolectric tests that PromptAuthenticator, built through its Builder with setTitle2,
 * setSubtitle2 and setDescription2 and started with authenticate2, passes the system biometric
 * prompt's outcomes to a BiometricCallback. Each callback method appends a word to events, so a
 * test checks the order of calls as one string. The shadow of BiometricPrompt drives the outcomes,
 * and the main looper is idled where results are delivered through it.
 */
package com.lansara.hercmobileapp.d;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PromptAuthenticatorTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final BiometricCallback callback = new BiometricCallback() {
        @Override public void onSuccess() { events.add("success"); }
        // Only the third argument, the code string, is recorded, so the tests check how an error
        // is tagged.
        @Override public void onError(int errorCode, CharSequence errString, String code) { events.add("error " + code); }
        @Override public void onFailed() { events.add("failed"); }
        @Override public void onHelp(int helpCode, CharSequence helpString) { events.add("help"); }
        @Override public void onCancel() { events.add("cancel"); }
    };

    private PromptAuthenticator start() {
        PromptAuthenticator authenticator = new PromptAuthenticator.Builder(RuntimeEnvironment.getApplication())
                .setTitle2("Sign in")
                .setSubtitle2("Use your fingerprint")
                .setDescription2("Cancel")
                .build2();
        authenticator.authenticate2(callback);
        return authenticator;
    }

    @Test
    public void aRecognisedFingerprintReachesOnSuccess() {
        start();
        // One failed try comes before the success, and both reach the callback in that order.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The outcomes reach the callback only once the main looper is idled, so the list is read
        // after it.
        ShadowLooper.idleMainLooper();
        assertEquals("[failed, success]", events.toString());
    }

    @Test
    public void theNegativeButtonReachesOnCancel() throws Exception {
        start();
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        // The text given to setDescription2 is the one the prompt shows on its negative button.
        assertEquals("Cancel", prompt.getNegativeButtonText().toString());
        // The listener the prompt holds for its negative button is read from a private field by
        // reflection and called as a negative click; cancel is recorded with no looper idling.
        Field info = BiometricPrompt.class.getDeclaredField("mNegativeButtonInfo");
        info.setAccessible(true);
        Object buttonInfo = info.get(prompt);
        Field listener = buttonInfo.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        ((DialogInterface.OnClickListener) listener.get(buttonInfo)).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[cancel]", events.toString());
    }

    @Test
    public void anErrorIsTaggedAsComingFromThePrompt() {
        start();
        // The lockout error reaches onError with its code passed as text.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        ShadowLooper.idleMainLooper();
        assertEquals("[error 28]", events.toString());
    }
}
