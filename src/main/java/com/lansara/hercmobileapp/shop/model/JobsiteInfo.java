/*
 * Plain holder for a job site's contact and address text. It is filled field by field through the
 * setters and read back unchanged through the getters; nothing is checked or converted, so an
 * unset field reads as null.
 */
package com.lansara.hercmobileapp.shop.model;

/**
 * A saved job site of the user's account, used to fill the job-site form of a cart request. The
 * state is the state code; a value missing from the server record stays null.
 */
public class JobsiteInfo {

    private String name;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String phone;

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns the state code exactly as it was set, with no case or length check.
     */
    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Returns the phone text as it was set; no formatting is applied.
     */
    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
