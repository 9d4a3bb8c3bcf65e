/*
 * Computes an HMAC over the header bytes, a single '.' byte and the payload bytes, which together
 * form the dotted signing input that a JWT signature covers.
 */
package com.lansara.hercmobileapp.jwt.algorithms;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HmacSigner {

  byte[] computeMac(String algorithm, byte[] secret, byte[] headerBytes, byte[] payloadBytes)
      throws InvalidKeyException, NoSuchAlgorithmException {
    Mac mac = Mac.getInstance(algorithm);
    mac.init(new SecretKeySpec(secret, algorithm));
    mac.update(headerBytes);
    mac.update((byte) '.');
    return mac.doFinal(payloadBytes);
  }
}
