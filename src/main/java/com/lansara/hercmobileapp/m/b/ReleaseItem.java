/*
 * Carries one releasable item between screens and holds the user's choices for it. The quantity
 * and the checked flag are the only mutable fields and change through their setters. Everything
 * else stays as the constructor or the Parcel set it. writeToParcel and the Parcel constructor
 * handle nine strings, two flag bytes, two strings and a final flag byte in the same sequence, so
 * the current quantity and selection are part of what crosses screens.
 */
package com.lansara.hercmobileapp.m.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rented item of a contract, shown on the contract details and chosen on the release screens;
 * passed between screens as a Parcelable. The item count is the quantity on rent, while the
 * quantity is the amount to release, which the +/- buttons change. Checked and selected are one
 * flag; it starts from the item's allowRelease value.
 */
public class ReleaseItem implements Parcelable {

    /**
     * Equipment description (equipDesc).
     */
    private String itemName;

    /**
     * Equipment number (equipNumber).
     */
    private String equipmentId;

    /**
     * Quantity on rent as text. getItemCount returns it, and setQuantity never changes it.
     */
    private String itemCount;

    /**
     * Release date and time joined as "date time".
     */
    private String releaseTime;

    /**
     * Pickup ticket number; "0" means the item has no pickup ticket.
     */
    private String pickupId;

    /**
     * Rental rates are kept as reply strings, and no arithmetic is done on them here.
     */
    private String dayRate;

    private String weekRate;

    private String monthRate;

    private String branchCode;

    private boolean overdue;

    private boolean pickup;

    /**
     * Line of the item on its contract (equipLine), sent with the release request.
     */
    private String lineNumber;

    /**
     * Amount to release, as text. setQuantity replaces it with no number or range check, so
     * keeping it between zero and itemCount is left to the code that sets it.
     */
    private String quantity;

    /**
     * Single selection flag, written by both setChecked and setSelected.
     */
    private boolean checked;

    /**
     * Takes every value as given. Null strings are kept and come back through the Parcel as null.
     */
    public ReleaseItem(String itemName, String equipmentId, String itemCount, String releaseTime,
            String pickupId, String dayRate, String weekRate, String monthRate, String branchCode,
            boolean overdue, boolean pickup, String lineNumber, String quantity, boolean checked) {
        this.itemName = itemName;
        this.equipmentId = equipmentId;
        this.itemCount = itemCount;
        this.releaseTime = releaseTime;
        this.pickupId = pickupId;
        this.dayRate = dayRate;
        this.weekRate = weekRate;
        this.monthRate = monthRate;
        this.branchCode = branchCode;
        this.overdue = overdue;
        this.pickup = pickup;
        this.lineNumber = lineNumber;
        this.quantity = quantity;
        this.checked = checked;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected ReleaseItem(Parcel in) {
        itemName = in.readString();
        equipmentId = in.readString();
        itemCount = in.readString();
        releaseTime = in.readString();
        pickupId = in.readString();
        dayRate = in.readString();
        weekRate = in.readString();
        monthRate = in.readString();
        branchCode = in.readString();
        overdue = in.readByte() != 0;
        pickup = in.readByte() != 0;
        lineNumber = in.readString();
        quantity = in.readString();
        // Reads the selection byte last to match the final write in writeToParcel, so a selection
        // made before a screen change survives it.
        checked = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so the platform can rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<ReleaseItem> CREATOR = new Creator<ReleaseItem>() {
        @Override
        public ReleaseItem createFromParcel(Parcel in) {
            return new ReleaseItem(in);
        }

        @Override
        public ReleaseItem[] newArray(int size) {
            return new ReleaseItem[size];
        }
    };

    public String getItemName() {
        return itemName;
    }

    /**
     * Returns the equipment description, the same value as getItemName.
     */
    public String getItemType() {
        return itemName;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    /**
     * Returns the equipment number, not a name; it shares equipmentId with getEquipmentId.
     */
    public String getEquipName() {
        return equipmentId;
    }

    public String getItemCount() {
        return itemCount;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getPickupId() {
        return pickupId;
    }

    public String getDayRate() {
        return dayRate;
    }

    public String getWeekRate() {
        return weekRate;
    }

    public String getMonthRate() {
        return monthRate;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public boolean isPickup() {
        return pickup;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Stores the text as given, and the new value is included in the next writeToParcel.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return checked;
    }

    /**
     * Writes the same field as setChecked, so a later isChecked sees this value too.
     */
    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay identical to the Parcel constructor above; booleans travel as
        // single bytes.
        dest.writeString(itemName);
        dest.writeString(equipmentId);
        dest.writeString(itemCount);
        dest.writeString(releaseTime);
        dest.writeString(pickupId);
        dest.writeString(dayRate);
        dest.writeString(weekRate);
        dest.writeString(monthRate);
        dest.writeString(branchCode);
        dest.writeByte((byte) (overdue ? 1 : 0));
        dest.writeByte((byte) (pickup ? 1 : 0));
        dest.writeString(lineNumber);
        dest.writeString(quantity);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
