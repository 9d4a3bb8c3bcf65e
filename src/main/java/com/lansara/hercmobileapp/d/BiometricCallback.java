/*
 * Receives biometric outcomes from either the system prompt or the legacy fingerprint path.
 */
package com.lansara.hercmobileapp.d;

public interface BiometricCallback {
    void onSuccess();

    void onError(int errorCode, CharSequence errString, String code);

    void onFailed();

    void onHelp(int helpCode, CharSequence helpString);

    void onCancel();
}
