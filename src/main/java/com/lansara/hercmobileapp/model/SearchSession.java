/*
 * Holds a pickup date and a return date, both as strings, and a ready flag that starts false.
 */
package com.lansara.hercmobileapp.model;

public class SearchSession{

    private String pickupDate;
    private String returnDate;
    /**
     * Changes only through setReady; nothing here ties it to the dates being set.
     */
    private boolean ready = false;

    public String getPickupDate() {
        return this.pickupDate;
    }

    public String getReturnDate() {
        return this.returnDate;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }
}
