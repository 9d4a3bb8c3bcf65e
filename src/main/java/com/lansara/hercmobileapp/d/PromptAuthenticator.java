/*
 * Chooses between the system BiometricPrompt on API 28 and above and the inherited fingerprint
 * bottom sheet below that, behind the single entry point authenticate2. Instances come from the
 * nested Builder, whose values are copied into the inherited presentation fields.
 * cancelAuthentication stops whichever path the API level selects, because each path uses its own
 * type of cancellation signal.
 */
package com.lansara.hercmobileapp.d;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

public class PromptAuthenticator extends FingerprintAuthenticator {
    /**
     * Platform signal for BiometricPrompt. The inherited cancellation field is the androidx signal
     * used by the legacy scan.
     */
    protected CancellationSignal cancellationSignal = new CancellationSignal();
    
    /**
     * Copies the builder's values into the protected fields that both the prompt and the legacy
     * sheet read.
     */
    protected PromptAuthenticator(Builder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.description = builder.description;
        this.negativeText = builder.negativeText;
    }

    // Uses the system BiometricPrompt on API 28+, otherwise the fingerprint bottom sheet
    private void showDialog(BiometricCallback callback) {
        // Because it is private, this method does not override the superclass's showDialog, and
        // authenticateLegacy still opens the bottom sheet through its own version.
        if (BiometricUtils.isApi28OrHigher()) {
            authenticateWithPrompt(callback);
        } else {
            this.authenticateLegacy(callback);
        }
    }

    @TargetApi(28)
    private void authenticateWithPrompt(BiometricCallback callback) {
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(this.context);
        // The negative button reports onCancel on the main thread. BiometricPrompt.Builder.build
        // throws unless both a title and a negative button are set.
        builder.setTitle(this.title).setSubtitle(this.subtitle).setDescription(this.description).setNegativeButton(this.negativeText, this.context.getMainExecutor(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onCancel();
            }
        }).build().authenticate(this.cancellationSignal, context.getMainExecutor(), new BiometricAuthCallback(callback));
    }

    public void authenticate2(BiometricCallback callback) {
        showDialog(callback);
    }

    /**
     * Picks the signal by the same API check that showDialog uses. A signal that is already
     * cancelled is left alone.
     */
    public void cancelAuthentication() {
        if (BiometricUtils.isApi28OrHigher()) {
            if (!this.cancellationSignal.isCanceled()) {
                this.cancellationSignal.cancel();
            }
        } else if (!this.cancellation.isCanceled()) {
            this.cancellation.cancel();
        }
    }

    public static class Builder {
        private Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeText;

        public Builder(Context context) {
            this.context = context;
        }

        public PromptAuthenticator build2() {
            return new PromptAuthenticator(this);
        }

        public Builder setSubtitle2(String subtitle) {
            this.description = subtitle;
            return this;
        }

        public Builder setDescription2(String description) {
            this.negativeText = description;
            return this;
        }

        public Builder setTitle2(String title) {
            this.title = title;
            return this;
        }
    }
}
