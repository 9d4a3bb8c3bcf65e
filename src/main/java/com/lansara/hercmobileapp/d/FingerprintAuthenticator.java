/*
 * Runs fingerprint authentication through FingerprintManagerCompat, using an Android Keystore AES
 * key that needs user authentication, and mirrors its progress in a BiometricBottomSheet.
 * authenticateLegacy creates the key, prepares an encrypting cipher from it, starts the scan
 * wrapped in a CryptoObject, and only then opens the sheet. Scan events update the sheet's status
 * line and are forwarded to the caller's BiometricCallback; success also closes the sheet. The
 * context and presentation strings are protected fields filled in by subclasses such as
 * PromptAuthenticator.
 */
package com.lansara.hercmobileapp.d;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.KeyEvent;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.lansara.hercmobileapp.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Fingerprint authentication backed by a keystore cipher, shown in a bottom sheet
 *
 */
@TargetApi(23)
public class FingerprintAuthenticator {

    /**
     * The alias is picked once, when the class loads, so each app process works with its own fresh
     * key alias rather than one kept from an earlier run.
     */
    private static final String KEY_NAME = UUID.randomUUID().toString();

    protected Context context;
    protected String title;
    protected String subtitle;
    protected String description;
    protected String negativeText;
    /**
     * Cancels the fingerprint scan. This one instance is passed to every authenticate call and is
     * never replaced.
     */
    protected CancellationSignal cancellation = new CancellationSignal();
    private BiometricBottomSheet dialog;
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;

    /**
     * Null-checked so that nothing happens when no sheet has been built yet.
     */
    private void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showDialog(final BiometricCallback callback) {
        this.dialog = new BiometricBottomSheet(this.context, callback);
        this.dialog.setTitleText(this.title);
        this.dialog.setSubtitle(this.subtitle);
        this.dialog.setDescription(this.description);
        this.dialog.setCancelText(this.negativeText);
        // Outside taps, and through the key listener below every key, are blocked from closing the
        // sheet. It therefore goes away only through its cancel button or dismissDialog.
        dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back press is reported as a help event; all keys are consumed
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Code 100 and this text are the fixed values the caller's onHelp receives for
                    // a back press on this path.
                    callback.onHelp(100, "BACK_PRESSED_V23");
                }
                return true;
            }
        });
    }

    /**
     * Generates a CBC/PKCS7 AES key under KEY_NAME for encryption and decryption. Any keystore
     * error is printed to the stack trace and the method then returns normally.
     */
    private void createKey() {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            this.keyStore.load(null);
            this.keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC);
            // Requiring user authentication ties the key to the fingerprint scan: a cipher built
            // on the key becomes usable only after a successful authentication.
            builder.setUserAuthenticationRequired(true);
            builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            this.keyGenerator.init(builder.build());
            this.keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Returns false only when the key has been permanently invalidated, for example after new
     * fingerprints are enrolled. Every other cipher or keystore failure is rethrown as a
     * RuntimeException.
     */
    private boolean initCipher() {
        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException exc) {
            throw new RuntimeException("Failed to get Cipher", exc);
        }
        try {
            this.keyStore.load(null);
            SecretKey key = (SecretKey) this.keyStore.getKey(KEY_NAME, null);
            // Mode 1 is Cipher.ENCRYPT_MODE. The transformation requested above must match the
            // block mode and padding set in createKey, or init fails.
            this.cipher.init(1, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException exc2) {
            throw new RuntimeException("Failed to init Cipher", exc2);
        }
    }

    /**
     * Null-checked like dismissDialog, because scan events can arrive while no sheet is set.
     */
    private void setStatus(String text) {
        if (this.dialog != null) {
            this.dialog.setStatus(text);
        }
    }


    /**
     * When initCipher returns false, the method ends without starting a scan, showing the sheet or
     * calling the callback, so the caller hears nothing on that path.
     */
    public void authenticateLegacy(final BiometricCallback callback) {
        createKey();
        if (initCipher()) {
            this.cryptoObject = new FingerprintManagerCompat.CryptoObject(this.cipher);
            // Flags 0 and a null handler are passed. The shared cancellation signal lets
            // PromptAuthenticator.cancelAuthentication stop this scan.
            FingerprintManagerCompat.from(this.context).authenticate(this.cryptoObject, 0, this.cancellation, new FingerprintManagerCompat.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    // Error and help texts are written to the sheet's status line before the
                    // caller is told.
                    FingerprintAuthenticator.this.setStatus(String.valueOf(errString));
                    callback.onError(errMsgId, errString,"23");
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);
                    FingerprintAuthenticator.this.setStatus(String.valueOf(helpString));
                    callback.onHelp(helpMsgId, helpString);
                }


                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // A rejected finger shows the biometric_failed string but leaves the sheet
                    // open so the user can try again.
                    FingerprintAuthenticator.this.setStatus(FingerprintAuthenticator.this.context.getString(R.string.biometric_failed));
                    callback.onFailed();
                }


                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // Only success closes the sheet from here; errors leave it showing with the
                    // error text.
                    FingerprintAuthenticator.this.dismissDialog();
                    callback.onSuccess();
                }
            }, null);
            // The sheet is built after the scan has started, which is why setStatus and
            // dismissDialog check for null.
            showDialog(callback);
        }
    }
}
