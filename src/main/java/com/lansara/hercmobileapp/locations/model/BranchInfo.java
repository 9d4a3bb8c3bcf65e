/*
 * Holds a branch as plain fields: fourteen strings, two doubles and seven string lists, with no
 * validation. Setters overwrite single values. The lists have no setters, so callers change them
 * through the live list a getter returns. writeToParcel and the Parcel constructor move every
 * field in one fixed order: strings, then latitude and longitude, then the lists. Both sides must
 * change together, or later fields are read shifted. The list and alias rules already stated in
 * the class comment hold throughout.
 */
package com.lansara.hercmobileapp.locations.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A branch as the location, catalog, cart and rental screens fill it from the branch services,
 * passed between screens as a Parcelable. Callers use several names for one value: getCode and
 * getBranchCode, getName and getBranchName, getZip and getZipCode, getAddress and getAddress1
 * (setAddressLine1), getAddress2 and getAddressLine2, setPhone1 and setPhone, setBranchDescription
 * and setDescription, setBranchImage, setBranchImageUrl and setImageUrl, getSpecialities and
 * getCategories.
 */
public class BranchInfo implements Parcelable {

    private String branchCode;
    private String branchName;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipCode;
    private String phone;
    private String description;
    private String imageUrl;
    private String fax;
    private String manager;
    /**
     * Only setManagerPhone and the Parcel code touch this field; no getter here returns it.
     */
    private String managerPhone;
    /**
     * Kept as text, not a boolean, so callers compare strings.
     */
    private String inFavorites;
    /**
     * Default 0.0, so a branch whose coordinates were never set reports 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * The lists start empty and are handed out live: parsers fill them by adding to the list a
     * getter returns.
     */
    private ArrayList<String> categories = new ArrayList<String>();
    /**
     * No code here links one list to another. Any pairing by index, such as open and close hours
     * or branch types and their phones, is kept only by the code that fills them.
     */
    private ArrayList<String> phoneNumbers = new ArrayList<String>();
    private ArrayList<String> branchTypes = new ArrayList<String>();
    private ArrayList<String> openHours = new ArrayList<String>();
    private ArrayList<String> closeHours = new ArrayList<String>();
    private ArrayList<String> branchTypePhones = new ArrayList<String>();
    private ArrayList<String> locationInfo = new ArrayList<String>();

    /**
     * Leaves every string null, both coordinates at 0.0 and all seven lists empty.
     */
    public BranchInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected BranchInfo(Parcel in) {
        branchCode = in.readString();
        branchName = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        phone = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        fax = in.readString();
        manager = in.readString();
        managerPhone = in.readString();
        inFavorites = in.readString();
        // Doubles are read between the strings and the lists, matching writeToParcel.
        latitude = in.readDouble();
        longitude = in.readDouble();
        // createStringArrayList builds a new ArrayList, so the rebuilt branch shares no list with
        // the one that was written.
        categories = in.createStringArrayList();
        phoneNumbers = in.createStringArrayList();
        branchTypes = in.createStringArrayList();
        openHours = in.createStringArrayList();
        closeHours = in.createStringArrayList();
        branchTypePhones = in.createStringArrayList();
        locationInfo = in.createStringArrayList();
    }

    /**
     * Android finds this public static field by name to rebuild branches from an Intent extra or a
     * Bundle.
     */
    public static final Creator<BranchInfo> CREATOR = new Creator<BranchInfo>() {
        @Override
        public BranchInfo createFromParcel(Parcel in) {
            return new BranchInfo(in);
        }

        @Override
        public BranchInfo[] newArray(int size) {
            return new BranchInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the same order the Parcel constructor reads them.
        dest.writeString(branchCode);
        dest.writeString(branchName);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(phone);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(fax);
        dest.writeString(manager);
        dest.writeString(managerPhone);
        dest.writeString(inFavorites);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Each list is written as its length followed by its strings. The lists are never null
        // here, so every one comes back non-null.
        dest.writeStringList(categories);
        dest.writeStringList(phoneNumbers);
        dest.writeStringList(branchTypes);
        dest.writeStringList(openHours);
        dest.writeStringList(closeHours);
        dest.writeStringList(branchTypePhones);
        dest.writeStringList(locationInfo);
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getCode() {
        return branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getName() {
        return branchName;
    }

    public String getAddress1() {
        return address1;
    }

    /**
     * Returns address1, the same value as getAddress1.
     */
    public String getAddress() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    /**
     * Returns address2, the same value as getAddress2.
     */
    public String getAddressLine2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getZip() {
        return zipCode;
    }

    /**
     * The single phone string. It is separate from the phoneNumbers list, and setting one does not
     * change the other.
     */
    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFax() {
        return fax;
    }

    public String getManager() {
        return manager;
    }

    /**
     * The service's text as given, for example "Yes".
     */
    public String getInFavorites() {
        return inFavorites;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ArrayList<String> getCategories() {
        // Returns the live list, so adding to it changes this branch. getSpecialities returns the
        // same list object, so additions through either getter appear in both.
        return categories;
    }

    public ArrayList<String> getSpecialities() {
        return categories;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public ArrayList<String> getBranchTypes() {
        return branchTypes;
    }

    public ArrayList<String> getOpenHours() {
        return openHours;
    }

    public ArrayList<String> getCloseHours() {
        return closeHours;
    }

    public ArrayList<String> getBranchTypePhones() {
        return branchTypePhones;
    }

    public ArrayList<String> getLocationInfo() {
        // Live list like the others; callers fill it by adding to the returned object.
        return locationInfo;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    /**
     * Writes the same field as setBranchCode.
     */
    public void setCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    /**
     * Writes the same field as setBranchName.
     */
    public void setName(String branchName) {
        this.branchName = branchName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddressLine1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddressLine2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Writes the same field as setZipCode.
     */
    public void setZip(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes the same field as setPhone; the phoneNumbers list is left unchanged.
     */
    public void setPhone1(String phone) {
        this.phone = phone;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Writes description, the same field as setDescription.
     */
    public void setBranchDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * setBranchImage, setBranchImageUrl and setImageUrl all write imageUrl.
     */
    public void setBranchImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBranchImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setManagerPhone(String managerPhone) {
        this.managerPhone = managerPhone;
    }

    public void setInFavorites(String inFavorites) {
        this.inFavorites = inFavorites;
    }

    /**
     * Stored without a range check, so a value such as 200 is kept as given.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Also stored without a range check.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
