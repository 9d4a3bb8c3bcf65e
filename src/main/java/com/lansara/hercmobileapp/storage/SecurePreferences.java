/*
 * Every read and write passes the key name through toKey, which returns the name itself or its
 * HMAC. Values pass through encrypt on the way in and through the GCM decryption in getString on
 * the way out. Both keys are fixed at construction from the same secret, so an instance built with
 * another secret or another encryptKeys setting looks under other names or fails to decrypt, and
 * reads null. Writes use apply, so they reach the in-memory preferences at once and the file
 * later.
 */
package com.lansara.hercmobileapp.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lansara.hercmobileapp.util.AppLogger;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences wrapper that stores values encrypted with AES-GCM under a key derived from the
 * given secret (SHA-256 of it). Each value is saved as Base64 of a fresh 12-byte IV followed by the
 * cipher text. With encryptKeys the key names are replaced by their HMAC-SHA256 under the secret,
 * so they cannot clash with plain keys kept in the same file (such as ISLOGIN).
 */
public class SecurePreferences {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The standard 12-byte GCM nonce; getString relies on this same length to split the stored
     * bytes.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Full 16-byte authentication tag, which doFinal appends to the cipher text.
     */
    private static final int TAG_BITS = 128;

    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final SecretKeySpec valueKey;
    private final SecretKeySpec nameKey;
    /**
     * Shared source of the fresh IV drawn on each encrypt call.
     */
    private final SecureRandom random = new SecureRandom();

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        byte[] secret = secureKey.getBytes(UTF8);
        try {
            // SHA-256 yields 32 bytes whatever the secret's length, so the value key is always a
            // 256-bit AES key.
            this.valueKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret), "AES");
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide SHA-256, so the checked exception is rewrapped
            // rather than declared.
            throw new IllegalStateException(e);
        }
        this.nameKey = new SecretKeySpec(secret, "HmacSHA256");
    }

    /**
     * Stores the value encrypted; a null value removes the key.
     */
    public void putString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(toKey(key)).apply();
        } else {
            preferences.edit().putString(toKey(key), encrypt(value)).apply();
        }
    }

    /**
     * Same as putString.
     */
    public void put(String key, String value) {
        putString(key, value);
    }

    /**
     * Returns the decrypted value, or null when the key is not stored or its value cannot be
     * decrypted with this secret.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are the IV; the rest, cipher text plus the 16-byte tag, is
            // decrypted and checked, and a wrong secret or altered data fails the tag check and
            // lands in the catch.
            cipher.init(Cipher.DECRYPT_MODE, valueKey, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AppLogger.error("SecurePreferences", "Cannot decrypt value: " + e.getMessage());
            return null;
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV is needed on each call because reusing an IV under one GCM key
            // breaks its secrecy; it also makes two writes of the same text store different
            // strings.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, valueKey, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            // The stored layout is the IV, then the cipher text with its tag: a 3-byte value gives
            // 12 + 3 + 16 = 31 bytes, which is 44 Base64 characters.
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String toKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            // A new Mac per call keeps toKey free of shared mutable state; the HMAC is
            // deterministic, so the same name always maps to the same stored key.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(nameKey);
            return Base64.encodeToString(mac.doFinal(key.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
