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
    

}
