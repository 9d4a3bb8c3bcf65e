/*
 * Holds one branch's contact, address, hours and status data as strings and two flags, and can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same fields in the same order, and CREATOR lets the platform rebuild instances and
 * arrays from a Parcel. The no-argument constructor and the setters fill an instance field by
 * field.
 */
package com.lansara.hercmobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchDetails implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them: branchCode, name, address,
     * city, state, zip, phone, latitude, country, hours, fax, email, distance, then open and
     * pickup. Adding or moving a field on only one side shifts every later value.
     */
    protected BranchDetails(Parcel in) {
        branchCode = in.readString();
        name = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        latitude = in.readString();
        country = in.readString();
        hours = in.readString();
        fax = in.readString();
        email = in.readString();
        distance = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads back as true, matching the
        // 1 or 0 that is written.
        open = in.readByte() != 0;
        pickup = in.readByte() != 0;
    }


    /**
     * Required by Parcelable: the platform calls createFromParcel to rebuild an object and
     * newArray to size arrays of it.
     */
    public static final Creator<BranchDetails> CREATOR = new Creator<BranchDetails>() {
        @Override
        public BranchDetails createFromParcel(Parcel in) {
            return new BranchDetails(in);
        }

        @Override
        public BranchDetails[] newArray(int size) {
            return new BranchDetails[size];
        }
    };

    public String getZip() {
        return zip;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getHours() {
        return hours;
    }

    public String getFax() {
        return fax;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getPhone() {
        return phone;
    }

    private String state;

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isPickup() {
        return pickup;
    }

    public BranchDetails() {
    }

    private String zip;

    private String latitude;

    /**
     * Kept as text, and no unit or format is checked here.
     */
    private String distance;

    private boolean open = false;

    private String hours;

    private String fax;

    private String name;

    private String address;

    private boolean pickup = false;

    private String country;

    private String branchCode;

    private String phone;

    private String city;

    private String email;

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(branchCode);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(phone);
        dest.writeString(latitude);
        dest.writeString(country);
        dest.writeString(hours);
        dest.writeString(fax);
        dest.writeString(email);
        dest.writeString(distance);
        // These must stay the last two writes, matching the constructor's final two readByte
        // calls.
        dest.writeByte((byte) (open ? 1 : 0));
        dest.writeByte((byte) (pickup ? 1 : 0));
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOpen(boolean isOpen) {
        this.open = isOpen;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPickup(boolean pickup) {
        this.pickup = pickup;
    }
}
