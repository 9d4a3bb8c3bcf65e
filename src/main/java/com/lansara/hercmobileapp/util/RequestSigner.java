/*
 * Signs a request body as the lowercase hex SHA-256 of the body, a timestamp rounded down to a
 * multiple of 100 seconds and a fixed salt, so signatures made within the same 100-second window
 * match. signAt takes an explicit time, while the other public signing methods use the current
 * time.
 */
package com.lansara.hercmobileapp.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.logging.Logger;

public class RequestSigner {
    private static final Logger logger = Logger.getLogger(RequestSigner.class.getName());
    private static final String salt = "SIGNING_SALT_PLACEHOLDER";

    /**
     * Rounds down to the hundred, e.g. 1234 becomes 1234 - 34 = 1200.
     */
    private static long roundToHundred(long epochTimeInSeconds) {
        return epochTimeInSeconds - (epochTimeInSeconds % 100);
    }

    public static String signForNow(String body) {
        return signAt(body, currentTimeSeconds());
    }

    public static String signAt(String body, long epochTimeInSeconds) {
        final long roundedTimestamp = roundToHundred(epochTimeInSeconds);
        // The order matters: body, then timestamp digits, then salt; any change gives different
        // hashes.
        String s = body + Long.toString(roundedTimestamp) + salt;
        return new String(Hex.encodeHex(DigestUtils.sha256(s)));
    }

    public static String signForCurrentTime(String body) {
        return signAt(body, currentTimeSeconds());
    }

    /**
     * Other names the rentals and account screens use for signForCurrentTime.
     */
    public static String generateKey(String body) {
        return signForCurrentTime(body);
    }

    public static String generateEmailKey(String body) {
        return signForCurrentTime(body);
    }

    public static String generateServiceKey(String body) {
        return signForCurrentTime(body);
    }

    /**
     * Integer division drops the milliseconds, e.g. 1234999 ms gives 1234 s.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
