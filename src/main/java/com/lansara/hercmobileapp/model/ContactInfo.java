/*
 * Holds a person's first name, last name and email address as plain strings, set and read through
 * matching setters and getters without any checks.
 */
package com.lansara.hercmobileapp.model;

public class ContactInfo {

    private String firstName;

    private String lastName;

    private String email;

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
