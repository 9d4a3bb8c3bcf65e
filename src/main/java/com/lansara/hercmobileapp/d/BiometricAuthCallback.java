/*
 * Adapts the platform BiometricPrompt authentication callback to BiometricCallback. Each of its
 * four events first calls the superclass and then forwards to the wrapped callback. Errors carry
 * the tag string "28", while the fingerprint-manager path in FingerprintAuthenticator passes "23",
 * so a receiver can tell which path reported the error.
 */
package com.lansara.hercmobileapp.d;

import android.hardware.biometrics.BiometricPrompt;

public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    private BiometricCallback callback;

    public BiometricAuthCallback(BiometricCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        this.callback.onError(errorCode, errString,"28");
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        this.callback.onFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        this.callback.onHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        this.callback.onSuccess();
    }
}
