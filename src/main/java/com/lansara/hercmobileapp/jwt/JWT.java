package com.lansara.hercmobileapp.jwt;

/** Helper class to create a {@link com.lansara.hercmobileapp.jwt.JwtBuilders.JwtBuilder} */
public class JWT {

    /**
     * Creates a new {@link com.lansara.hercmobileapp.jwt.JwtBuilders.JwtBuilder} instance.
     *
     * @return a new {@link com.lansara.hercmobileapp.jwt.JwtBuilders.JwtBuilder}
     */
    public static JwtBuilders.JwtBuilder builder() {
        // Callers need only this class as the entry point; builder construction stays in
        // JwtBuilders.
        return JwtBuilders.newBuilder();
    }
}
