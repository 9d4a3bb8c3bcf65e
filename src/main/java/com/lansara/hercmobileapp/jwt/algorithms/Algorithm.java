package com.lansara.hercmobileapp.jwt.algorithms;

/**
 * Base for signing algorithms. Each one pairs the name written into the token header with the JCA
 * name used to look up the MAC provider.
 */
public abstract class Algorithm {

    private final String name;
    private final String jcaName;

    protected Algorithm(String name, String jcaName) {
        this.name = name;
        this.jcaName = jcaName;
    }

    /**
     * Creates the HMAC256 Algorithm with the given String. The UTF-8 bytes of the String are
     * used as the key.
     *
     * @param secret the key used in the Sign operation.
     * @return an HMAC256 Algorithm with the given key.
     */
    public static Algorithm hmacSha256(String secret) {
        // "HS256" is the header name, and "HmacSHA256" is the name that Mac.getInstance resolves.
        return new HmacAlgorithm("HS256", "HmacSHA256", secret);
    }

    /**
     * Package-private, so only algorithms in this package can read the JCA name.
     */
    String getJcaName() {
        return jcaName;
    }

    /**
     * Get a String representation of the return of {@link #getJcaName()} method.
     *
     * @return a String containing the Algorithm's JCA name.
     */
    @Override
    public String toString() {
        return jcaName;
    }

    /**
     * The name of the Algorithm, commonly used to identify it inside a Header.
     *
     * @return the name of the Algorithm.
     */
    public String getName() {
        return name;
    }


    /**
     * Getter for the Algorithm Secret.
     * @return the algorithm secret. Null by default.
     */
    public String getSecret() {
        // Returns null here, and HmacAlgorithm keeps its key private without overriding this.
        return null;
    }

    /**
     * Sign the given content using this Algorithm instance.
     *
     * @param headerBytes  JWT Header bytes to sign.
     * @param payloadBytes JWT Payload bytes to sign.
     * @return the signature bytes.
     */
    public abstract byte[] sign(byte[] headerBytes, byte[] payloadBytes);
}
