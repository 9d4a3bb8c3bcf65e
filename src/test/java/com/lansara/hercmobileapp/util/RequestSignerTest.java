/*
 * Checks that RequestSigner makes a SHA-256 hex key from a request name, the time floored to a
 * hundred-second window and a salt, and that its methods using the current time sign within that
 * same window.
 */
package com.lansara.hercmobileapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

public class RequestSignerTest {

    @Test
    public void signsBodyWithTheTimeFlooredToAHundredSecondsAndTheSalt() {
        String key = RequestSigner.signAt("getRentalRates", 1234567L);
        // 1234567 floors to 1234500, so 1234599 gives the same key, 1234600 starts the next
        // window, and a different request name also changes the key.
        assertEquals(DigestUtils.sha256Hex("getRentalRates1234500SIGNING_SALT_PLACEHOLDER"), key);
        assertEquals(key, RequestSigner.signAt("getRentalRates", 1234599L));
        assertNotEquals(key, RequestSigner.signAt("getRentalRates", 1234600L));
        assertNotEquals(key, RequestSigner.signAt("getDashBoardService", 1234567L));
    }

    @Test
    public void currentTimeNamesSignTheSameWindow() {
        long now = RequestSigner.currentTimeSeconds();
        // retried across a window edge, so the check does not depend on when it runs
        for (int i = 0; i < 2; i++) {
            String expected = RequestSigner.signAt("eMailRentalContractService", now);
            String signed = RequestSigner.generateEmailKey("eMailRentalContractService");
            // Asserts only when no window edge fell between reading now and signing; if both tries
            // cross an edge, the test passes without asserting anything.
            if (now / 100 == RequestSigner.currentTimeSeconds() / 100) {
                assertEquals(expected, signed);
                assertEquals(expected, RequestSigner.signForNow("eMailRentalContractService"));
                return;
            }
            now = RequestSigner.currentTimeSeconds();
        }
    }
}
