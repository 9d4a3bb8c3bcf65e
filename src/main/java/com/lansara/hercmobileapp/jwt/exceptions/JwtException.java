/*
 * Unchecked base exception for JWT errors, keeping both a message and a cause.
 */
package com.lansara.hercmobileapp.jwt.exceptions;

public class JwtException extends RuntimeException {
    public JwtException(String message, Throwable cause) {
        super(message, cause);
    }
}
