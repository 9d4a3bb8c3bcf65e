/*
 * Implements HMAC signing. The key is held as bytes, and each sign call passes it, with the header
 * and payload, to an HmacSigner. The checked JCA exceptions are turned into an unchecked
 * SignatureGenerationException.
 */
package com.lansara.hercmobileapp.jwt.algorithms;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import com.lansara.hercmobileapp.jwt.exceptions.SignatureGenerationException;

class HmacAlgorithm extends Algorithm {

    private final HmacSigner signer;
    private final byte[] secret;

    HmacAlgorithm(String name, String jcaName, String secret) {
        // Converts the text key to UTF-8 bytes first, so a null key fails in toBytes before the
        // other constructor's check runs.
        this(new HmacSigner(), name, jcaName, toBytes(secret));
    }

    /**
     * Takes the signer as a parameter, so a caller can supply one instead of a new instance.
     */
    HmacAlgorithm(HmacSigner signer, String name, String jcaName, byte[] secret) {
        super(name, jcaName);
        if (secret == null) {
            throw new IllegalArgumentException("The Secret cannot be null");
        }
        this.secret = secret;
        this.signer = signer;
    }

    static byte[] toBytes(String secret) {
        if (secret == null) {
            throw new IllegalArgumentException("The Secret cannot be null");
        }
        return secret.getBytes(StandardCharsets.UTF_8);
    }


    @Override
    public byte[] sign(byte[] headerBytes, byte[] payloadBytes) {
        try {
            return signer.computeMac(getJcaName(), secret, headerBytes, payloadBytes);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new SignatureGenerationException(this, e);
        }
    }
}
