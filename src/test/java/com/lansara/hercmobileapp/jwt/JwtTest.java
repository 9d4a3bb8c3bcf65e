/*
 * Checks the JWT builder and Algorithm.hmacSha256 against the JDK's own HMAC-SHA256 and Base64url
 * decoding. A token is split into its three dot-separated parts. The signature is recomputed over
 * header.payload with the same UTF-8 secret, and the header and payload are parsed with Jackson to
 * read the claims back.
 */
package com.lansara.hercmobileapp.jwt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansara.hercmobileapp.jwt.algorithms.Algorithm;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class JwtTest {

    @Test
    public void hs256TokenCarriesItsClaimsAndASignatureThatChecks() throws Exception {
        // The Date is in milliseconds, but the payload stores whole seconds: 1700000000999 becomes
        // 1700000000, with the 999 ms dropped.
        String token = JWT.builder()
                .withClaim("sub", "user@example.com")
                .withClaim("aud", new String[]{"mobile"})
                .withClaim("iat", new Date(1700000000999L))
                .sign(Algorithm.hmacSha256("secret"));

        String[] parts = token.split("\\.");
        assertEquals(3, parts.length);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        // The signature bytes must equal HMAC-SHA256 over the first two parts joined by a dot,
        // exactly as they stand in the token.
        assertArrayEquals(expected, Base64.getUrlDecoder().decode(parts[2]));

        ObjectMapper mapper = new ObjectMapper();
        JsonNode header = mapper.readTree(Base64.getUrlDecoder().decode(parts[0]));
        assertEquals("HS256", header.get("alg").asText());
        JsonNode payload = mapper.readTree(Base64.getUrlDecoder().decode(parts[1]));
        assertEquals("user@example.com", payload.get("sub").asText());
        // A one-element audience array comes back as a plain string.
        assertEquals("mobile", payload.get("aud").asText());
        assertEquals(1700000000L, payload.get("iat").asLong());
        // The encoding is Base64url without padding, so no '=' may appear.
        assertFalse(token.contains("="));
    }

    @Test
    public void anotherSecretGivesAnotherSignature() {
        String a = JWT.builder().withClaim("sub", "x").sign(Algorithm.hmacSha256("one"));
        String b = JWT.builder().withClaim("sub", "x").sign(Algorithm.hmacSha256("two"));
        // Equal claims give an identical header and payload, so only the signature part differs.
        assertEquals(a.substring(0, a.lastIndexOf('.')), b.substring(0, b.lastIndexOf('.')));
        assertFalse(a.equals(b));
    }

    /**
     * A null secret is rejected when the algorithm is built, before any signing takes place.
     */
    @Test(expected = IllegalArgumentException.class)
    public void nullSecretIsRefused() {
        Algorithm.hmacSha256(null);
    }
}
