/*
 * Turns collected claims into a signed compact token. withClaim calls accumulate claims in
 * insertion order. sign then serializes a fixed two-entry header and the claims, wrapped in
 * Claims, through a fresh Jackson ObjectMapper with ClaimsSerializer registered. It
 * Base64URL-encodes both, has the given Algorithm sign their UTF-8 bytes and appends the encoded
 * signature. sign does not change the claims, so one builder can be signed again, also with
 * another algorithm.
 */
package com.lansara.hercmobileapp.jwt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.lansara.hercmobileapp.jwt.algorithms.Algorithm;
import com.lansara.hercmobileapp.jwt.claims.Claims;
import com.lansara.hercmobileapp.jwt.claims.ClaimsSerializer;
import com.lansara.hercmobileapp.jwt.exceptions.JwtException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** Creates {@link JwtBuilder} instances that build and sign compact JWTs. */
public class JwtBuilders {

    public static JwtBuilder newBuilder() {
        return new JwtBuilder();
    }

    /**
     * Collects the payload claims, then writes header.payload.signature, each part Base64URL
     * encoded without padding.
     */
    public static class JwtBuilder {

        /**
         * LinkedHashMap keeps claims in the order added. Adding a name again replaces its value
         * but keeps its first position.
         */
        private final Map<String, Object> claims = new LinkedHashMap<>();

        /** Adds a payload claim; a Date is written as epoch seconds, "aud" may be a String[]. */
        public JwtBuilder withClaim(String name, Object value) {
            claims.put(name, value);
            return this;
        }

        public String sign(Algorithm algorithm) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(new SimpleModule().addSerializer(Claims.class, new ClaimsSerializer()));
            Map<String, Object> header = new LinkedHashMap<>();
            header.put("alg", algorithm.getName());
            header.put("typ", "JWT");
            try {
                String headerPart = encode(mapper.writeValueAsBytes(header));
                String payloadPart = encode(mapper.writeValueAsBytes(new Claims(claims)));
                // Algorithm.sign receives the encoded header and payload text as two separate byte
                // arrays, not the raw JSON.
                byte[] signature = algorithm.sign(headerPart.getBytes(StandardCharsets.UTF_8),
                        payloadPart.getBytes(StandardCharsets.UTF_8));
                return headerPart + "." + payloadPart + "." + encode(signature);
            } catch (JsonProcessingException e) {
                // sign declares no checked exception, so JwtException must be unchecked and
                // reaches the caller without a throws clause.
                throw new JwtException("The Token's payload couldn't be written", e);
            }
        }

        private static String encode(byte[] bytes) {
            // Uses the URL-safe alphabet and drops '=' padding. For example, 2 bytes encode to 3
            // characters instead of 4.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
    }
}
