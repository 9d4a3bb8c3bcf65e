/*
 * Holds an account's name and number as plain strings. Both start null until the caller sets them,
 * and the account list adapter reads them back for each row.
 */
package com.lansara.hercmobileapp.accounts.model;

/**
 * One customer account the user may order under, as listed by the account switch screen.
 */
public class AccountItem {

    private String accountName;
    private String accountNumber;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }
}
