package com.lansara.hercmobileapp.account;

import android.content.Context;

import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.util.AppLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds the signed-in user's profile, rental selection and analytics parameters for the whole
 * process, so every screen reads and writes the same fields.
 */
@SuppressWarnings("unchecked")
public class UserSession {
	/**
	 * Not volatile, so the double-checked lock in getInstance does not by itself guarantee other
	 * threads see a fully built object.
	 */
	private static UserSession instance = null;

	private boolean loggedIn;
	private String firstName, accountId, vendorCode, phone, address, zipCode,
			country, state, city, promoCode;
	private String email, sessionToken = null;
	private String duration, carType, rateCode, companyCode, branchCode,
			rentalDate;
	private String pickupLocation, dropoffLocation;
	private String pickupDate, language = "";
	private String deviceId = null, billingZip = null;
	private LinkedHashMap<String, String> pageParams = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> userParams = new LinkedHashMap<String, String>();
	private boolean espUser, guest = false, travelAgent = false;
	private String trackingFlag = "false";

	private boolean ready = false;

	private UserSession(Context context) {
	}

	/**
	 * Creates the shared instance on first call; later calls ignore the context argument and
	 * return that same object.
	 */
	public static UserSession getInstance(Context context) {
		if (instance == null) {
			synchronized (UserSession.class) {
				if (instance == null) {
					instance = new UserSession(context);
				}
			}
		}
		return instance;
	}

	public String getRateCode() {
		return rateCode;
	}

	/**
	 * Accepts a value for callers but keeps nothing; no getter returns it.
	 */
	public void setIgnoredTextA(String valueA) {
		// value is not stored
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setIgnoredTextB(String valueB) {
		// value is not stored
	}

	public String getPickupDate() {
		return pickupDate;
	}

	/**
	 * Takes a flag only to keep the call shape; the flag has no effect on any field.
	 */
	public void setIgnoredFlagA(boolean parseBoolean) {
		// value is not stored
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setIgnoredFlagB(boolean parseBoolean) {
		// value is not stored
	}

	public String getEmail() {
		return email;
	}

	public void setIgnoredTextC(String valueC) {
		// value is not stored
	}

	public String getVendorCode() {
		return vendorCode;
	}

	public void setIgnoredTextD(String valueD) {
		// value is not stored
	}

	public String getCarType() {
		return carType;
	}

	public boolean isGuest() {
		return guest;
	}

	public boolean isTravelAgent() {
		return travelAgent;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isEspUser() {
		return espUser;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public void setTravelAgent(boolean travelAgent) {
		this.travelAgent = travelAgent;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Stores the caller's map itself, so later changes the caller makes show up in getFirstKey and
	 * getFirstValue; passing null makes those two return null.
	 */
	public void setUserParams(LinkedHashMap<String, String> userParams) {
		this.userParams = userParams;
	}

	public void setPageParams(LinkedHashMap<String, String> pageParams) {
		this.pageParams = pageParams;
	}

	public void setRentalDate(String rentalDate) {
		this.rentalDate = rentalDate;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setBillingZip(String billingZip) {
		this.billingZip = billingZip;
	}

	public void setTrackingFlag(String trackingFlags) {
		this.trackingFlag = trackingFlags;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setPickupLocation(String locationName) {
		this.pickupLocation = locationName;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Builds analytics fields for one page. Location fields come from the profile only when logged
	 * in; otherwise country is filled with the brand code. Login status keys match
	 * getLoginStatusMap.
	 */
	public HashMap<String, Object> getPageStatusMap(String pageName) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			dataMap.put("hercApp.pageName", pageName);
			if (isLoggedIn()) {
				dataMap.put("hercApp.city", getCity());
				dataMap.put("hercApp.country", getCountry());
				dataMap.put("hercApp.state", getState());
			} else {
				dataMap.put("hercApp.country", AppUrls.BRAND_CODE);
			}
			try {
				if (isLoggedIn()) {
					dataMap.put("hercApp.loginStatus", "Signed In");
					if (isEspUser()) {
						dataMap.put("hercApp.userType", "eSp User");
					} else {
						dataMap.put("hercApp.userType", "Non eSp User");
					}
				} else {
					dataMap.put("hercApp.loginStatus", "Signed Out");
				}
			} catch (Exception e) {
				AppLogger.warn("UserAccountDetails",
						"Exception in get LoginStatus Status>>>>"
								+ e.getMessage());
			}
		} catch (Exception e) {
			AppLogger.warn("UserAccountDetails",
					"Exception in get General Status>>>>" + e.getMessage());
		}
		return dataMap;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns only the login status and, when signed in, the eSp user type; a signed-out map has a
	 * single entry.
	 */
	public HashMap<String, Object> getLoginStatusMap() {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			if (isLoggedIn()) {
				dataMap.put("hercApp.loginStatus", "Signed In");
				if (isEspUser()) {
					dataMap.put("hercApp.userType", "eSp User");
				} else {
					dataMap.put("hercApp.userType", "Non eSp User");
				}
			} else {
				dataMap.put("hercApp.loginStatus", "Signed Out");
			}
		} catch (Exception e) {
			AppLogger.warn("UserAccountDetails",
					"Exception in get LoginStatus Status>>>>" + e.getMessage());
		}
		return dataMap;
	}

	public void setDropoffLocation(String locationName) {
		this.dropoffLocation = locationName;
	}

	/**
	 * Returns the live map, not a copy, so edits by the caller change the session.
	 */
	public HashMap<String, String> getUserParams() {
		return userParams;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public HashMap<String, String> getPageParams() {
		return pageParams;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRentalDate() {
		return rentalDate;
	}

	public void setEspUser(boolean parseBoolean) {
		this.espUser = parseBoolean;

	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setLoggedIn(boolean parseBoolean) {
		this.loggedIn = parseBoolean;

	}

	public String getBillingZip() {
		return billingZip;
	}

	public String getCity() {
		return city;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setAddress(String address2) {
		this.address = address2;
	}

	public String getCountry() {
		return country;
	}

	public String getPickupLocation() {
		return pickupLocation;
	}

	public void setZipCode(String zipCode2) {
		this.zipCode = zipCode2;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getDuration() {
		return duration;
	}

	public String getState() {
		return state;
	}

	public String getLanguage() {
		return language;
	}

	public void setRateCode(String rateCode) {
		this.rateCode = rateCode;
	}

	public String getDropoffLocation() {
		return dropoffLocation;
	}

	public void setPickupDate(String formattedDate) {
		this.pickupDate = formattedDate;
	}

	public String getAccountId() {
		return accountId;
	}

	// MAP METHODS ONLY
	public String getFirstValue() {
		String value = null;
		if (userParams != null && userParams.size() > 0)
			value = userParams.entrySet().iterator().next().getValue();
		return value;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	// MAP METHODS ONLY
	public String getFirstKey() {
		String value = null;
		if (userParams != null && userParams.size() > 0)
			value = userParams.entrySet().iterator().next().getKey();
		return value;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setVendorCode(String vendorCode) {
		this.vendorCode = vendorCode;
	}

	public String getTrackingFlag() {
		return trackingFlag;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getAddress() {
		return address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getFirstName() {
		return firstName;
	}
}
