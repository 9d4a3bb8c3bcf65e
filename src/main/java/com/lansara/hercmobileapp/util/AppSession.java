package com.lansara.hercmobileapp.util;

/**
 * AppSession maintains the state of the app like user email, cart item count,
 * login session etc.,
 *
 */
public class AppSession {

    /**
     * All state is static and held in memory only, so it is shared process-wide and lost when the
     * process ends.
     */
    private static String emailAddress;
    private static String authToken;
    private static int cartItemCount;

    /**
     * Plain public flags with no accessors; they default to false until set.
     */
    public static boolean enableFeatureD;
    public static boolean enableFeatureE;
    public static boolean enableFeatureF;
    public static boolean enableFeatureG;
    public static boolean enableFeatureH;

    /**
     * Hand-off flags between screens, each set by one screen and read (and mostly cleared) by
     * another; plain public fields like the ones above.
     */
    public static boolean favoritesChanged;
    public static boolean reloadItemDetails;
    public static boolean reloadCatalogPending;
    public static boolean searchPoPending;
    public static boolean reloadRentals;
    public static boolean refreshRequired;

    private static String sessionId;
    private static String branchCode;

    public static int getCartItemCount() {
        return cartItemCount;
    }

    public static String getEmailAddress() {
        return emailAddress;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static String getBranchCode() {
        return branchCode;
    }

    /**
     * Same count as getCartItemCount.
     *
     * @return number of items in the cart.
     */
    public static int getCartCount() {
        return cartItemCount;
    }

    /**
     * Same as setCartItemCount.
     *
     * @param count cart item count.
     */
    public static void setCartCount(int count) {
        cartItemCount = count;
    }

    /**
     * The current screen key, the value getEmailAddress returns.
     *
     * @return current screen key.
     */
    public static String getCurrentState() {
        return emailAddress;
    }


    /***
     * This is a generic method for setting number of items in the cart.
     *
     * @param count cart item count.
     */
    public static void setCartItemCount(int count) {
        // Stores the count as given; nothing here checks it against the database.
        cartItemCount = count;
    }

    /***
     * This is a generic method for storing the logged in user's email address.
     *
     * @param emailAddress current logged in user email address.
     */
    public static void setEmailAddress(String emailAddress) {
        AppSession.emailAddress = emailAddress;
    }

    /***
     * This is a generic method for storing user session id for this application.
     *
     * @param sessionId current session id.
     */
    public static void setSessionId(String sessionId) {
        AppSession.sessionId = sessionId;
    }

    /***
     * This is a generic method for storing auth token of the current session.
     *
     * @param authToken current session auth token.
     */
    public static void setAuthToken(String authToken) {
        AppSession.authToken = authToken;
    }

    public static void setBranchCode(String branchCode) {
        AppSession.branchCode = branchCode;
    }


}
