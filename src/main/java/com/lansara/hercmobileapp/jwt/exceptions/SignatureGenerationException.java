/*
 * Reports a signing failure. The message ends with the algorithm's toString, which is its JCA
 * name, such as HmacSHA256.
 */
package com.lansara.hercmobileapp.jwt.exceptions;

import com.lansara.hercmobileapp.jwt.algorithms.Algorithm;

public class SignatureGenerationException extends JwtException {

    public SignatureGenerationException(Algorithm algorithm, Throwable cause) {
        super("The Token's Signature couldn't be generated when signing using the Algorithm: " + algorithm, cause);
    }
}
