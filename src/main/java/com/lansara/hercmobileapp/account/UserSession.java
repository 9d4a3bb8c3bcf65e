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
	private boolean profileUpdated = false;
	private String accountName, jobsiteName, cartId;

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

	/**
	 * Other names of getPageStatusMap used by some screens for the analytics fields of one page.
	 */
	public HashMap<String, Object> getTrackingData(String pageName) {
		return getPageStatusMap(pageName);
	}

	public HashMap<String, Object> getAnalyticsData(String pageName) {
		return getPageStatusMap(pageName);
	}

	public HashMap<String, Object> getContextData(String pageName) {
		return getPageStatusMap(pageName);
	}

	/**
	 * The selected account number is kept in pickupLocation, so these read and write the same
	 * field as getPickupLocation and setPickupLocation.
	 */
	public String getAccountNumber() {
		return pickupLocation;
	}

	public void setAccountNumber(String accountNumber) {
		this.pickupLocation = accountNumber;
	}

	public String getCustomerNumber() {
		return pickupLocation;
	}

	/**
	 * Account number to account name; the same map as getPageParams.
	 */
	public HashMap<String, String> getAccountNameMap() {
		return pageParams;
	}

	public void setAccountNameMap(LinkedHashMap<String, String> accountNameMap) {
		this.pageParams = accountNameMap;
	}

	/**
	 * Account number to country; the same map as getUserParams.
	 */
	public HashMap<String, String> getAccounts() {
		return userParams;
	}

	public void setAccountCountryMap(LinkedHashMap<String, String> accountCountryMap) {
		this.userParams = accountCountryMap;
	}

	public String getFirstAccountNumber() {
		return getFirstKey();
	}

	// MAP METHODS ONLY
	public String getFirstAccountName() {
		String value = null;
		if (pageParams != null && pageParams.size() > 0)
			value = pageParams.entrySet().iterator().next().getValue();
		return value;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * The brand code ("HG" or "CR") is kept in country.
	 */
	public String getCountryCode() {
		return country;
	}

	public void setCountryCode(String countryCode) {
		this.country = countryCode;
	}

	public String getBrandCode() {
		return country;
	}

	/**
	 * An account user is an eSp user.
	 */
	public boolean hasAccount() {
		return espUser;
	}

	public boolean isAccountUser() {
		return espUser;
	}

	/**
	 * The login e-mail is the user name and user id sent to the services.
	 */
	public String getUserName() {
		return email;
	}

	public String getUsername() {
		return email;
	}

	public String getUserId() {
		return email;
	}

	public String getContactEmail() {
		return email;
	}

	/**
	 * Non-null while a signed-in user is stored; logout clears the e-mail.
	 */
	public String getUserDetails() {
		return email;
	}

	/**
	 * The last name is kept in address and the phone number in firstName, as the profile screens
	 * store them.
	 */
	public String getLastName() {
		return address;
	}

	public void setLastName(String lastName) {
		this.address = lastName;
	}

	public String getPhoneNumber() {
		return firstName;
	}

	/**
	 * The profile zip code is kept in carType; zipCode holds the password.
	 */
	public String getProfileZipCode() {
		return carType;
	}

	public String getZipCodeNew() {
		return carType;
	}

	/**
	 * The zip code of the location the user picked is kept in sessionToken.
	 */
	public String getSelectedZipCode() {
		return sessionToken;
	}

	public void setSelectedZipCode(String selectedZipCode) {
		this.sessionToken = selectedZipCode;
	}

	/**
	 * The code of the branch nearest the picked location is kept in billingZip, where the cart
	 * screens read it.
	 */
	public void setSelectedBranchCode(String selectedBranchCode) {
		this.billingZip = selectedBranchCode;
	}

	/**
	 * Profile fields under the names the edit-profile screen uses; each writes the field the
	 * profile screens read it from.
	 */
	public void setTitle(String title) {
		this.companyCode = title;
	}

	public void setCompanyName(String companyName) {
		this.branchCode = companyName;
	}

	public void setStreetAddress(String streetAddress) {
		this.pickupDate = streetAddress;
	}

	public void setAddressLine2(String addressLine2) {
		this.rentalDate = addressLine2;
	}

	public void setStateName(String stateName) {
		this.rateCode = stateName;
	}

	public void setPostalCode(String postalCode) {
		this.carType = postalCode;
	}

	public void setProfileUpdated(boolean profileUpdated) {
		this.profileUpdated = profileUpdated;
	}

	/**
	 * The cart's job-site-changed signal is the guest flag that the cart screens read and reset.
	 */
	public void setCartLocationChanged(boolean cartLocationChanged) {
		this.guest = cartLocationChanged;
	}

	/**
	 * The location-changed signal is the travelAgent flag that the item details screens read and
	 * reset.
	 */
	public void setLocationChanged(boolean locationChanged) {
		this.travelAgent = locationChanged;
	}

	public boolean isLocationUpdated() {
		return travelAgent;
	}

	public void setLocationUpdated(boolean locationUpdated) {
		this.travelAgent = locationUpdated;
	}

	/**
	 * The picked branch's "city, state-zip" line and address, kept in deviceId and promoCode
	 * where the cart screens read them.
	 */
	public void setCityStateZip(String cityStateZip) {
		this.deviceId = cityStateZip;
	}

	public void setBranchAddress(String branchAddress) {
		this.promoCode = branchAddress;
	}

	/**
	 * Same values as setIgnoredFlagA and setIgnoredFlagB, which keep nothing.
	 */
	public void setExtendAllowed(boolean extendAllowed) {
		setIgnoredFlagA(extendAllowed);
	}

	public void setReleaseAllowed(boolean releaseAllowed) {
		setIgnoredFlagB(releaseAllowed);
	}

	/**
	 * A successful release asks the account dashboard for a refresh through the ready flag, as a
	 * successful extension does.
	 */
	public void setReleaseSuccess(boolean releaseSuccess) {
		this.ready = releaseSuccess;
	}

	public void setJobsiteName(String jobsiteName) {
		this.jobsiteName = jobsiteName;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}
}
