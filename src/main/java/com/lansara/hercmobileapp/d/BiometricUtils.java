package com.lansara.hercmobileapp.d;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Helpers for checking biometric support on the device
 *
 */
@SuppressLint("MissingPermission")
public class BiometricUtils {

    /**
     * Check if the current version is Android Pie or higher
     *
     * @return true if the current version is Android Pie or higher
     */
    public static boolean isApi28OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Checks if device supports FingerPrint authentication
     *
     * @param context Context
     * @return true if device supports FingerPrint authentication
     */
    public static boolean isHardwareDetected(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * Checks if device contains any enrolled fingerprints
     *
     * @param context Context
     * @return true if device contains any enrolled fingerprints
     */
    public static boolean hasEnrolledFingerprints(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    /**
     * Checks if the user has granted the application permission to use fingerprint authentication
     *
     * @param context Context
     * @return true if the user has granted the application permission to use fingerprint authentication
     */
    public static boolean hasFingerprintPermission(Context context) {
        // A value of 0 equals PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == 0;
    }

    public static boolean isApi23OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
