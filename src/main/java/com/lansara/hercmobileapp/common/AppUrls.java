package com.lansara.hercmobileapp.common;

/**
 * Common Urls for the application
 * 
 * 
 */
public class AppUrls {

    /**
     * These are public, non-final statics, so any code can change them at runtime. Readers get
     * whatever value was last assigned.
     */
    public static String BRAND_CODE = "HG";
    public static String COUNTRY_CODE = "US";
    public static String LANGUAGE_CODE = "1";
    /**
     * Passed along as a single string. It is not split here.
     */
    public static  String CHANNEL_CODES ="CRTNABXBYGNOWAIDASIRIALXABRAINA";
    public static String LOCATION_API_URL = "https://locationapi.equipco.example/LocationAPI/api/Equipments/Location";

	 public static String PROCONTROL_URL = "https://procontrol.equipco.example/#/intermediate?";

   public static String US_PRIVACY_POLICY_URL = "https://www.equipco.example/us/appprivacy-policy.html";
   public static String US_TERMS_OF_USE_URL = "https://www.equipco.example/us/appterms-of-use.html";
   public static String CA_PRIVACY_POLICY_URL = "https://www.equipco.example/ca/appprivacy-policy.html";
   public static String CA_TERMS_OF_USE_URL = "https://www.equipco.example/ca/appterms-of-use.html";

    /**
     * When set (e.g. "http://127.0.0.1:8080"), it replaces the scheme and host of every service
     * request where the loaders build it, so the code's own URL checks still see the hosts it
     * names. Unset by default: requests go to the hosts the code names.
     */
    public static String SERVICE_BASE_URL = null;

    /**
     * The URL to connect to: the given one, or the same path and query on SERVICE_BASE_URL.
     */
    public static String serviceUrl(String url) {
        if (SERVICE_BASE_URL == null || url == null || url.indexOf("://") < 0) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = hostStart;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        String rest = url.substring(pathStart);
        return SERVICE_BASE_URL + (rest.startsWith("/") ? rest : "/" + rest);
    }
    

}
