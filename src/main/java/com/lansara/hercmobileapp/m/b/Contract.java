/*
 * Carries one contract between screens. The first constructor takes every value from the parsed
 * reply, and the Parcel constructor rebuilds the same fourteen fields, through CREATOR, from the
 * bytes that writeToParcel produced. The class has no setters, so a received copy keeps what the
 * sender wrote. Seven strings come first, then the four flags as bytes, then the last three
 * strings. Both methods must keep that sequence, or every later field is read from the wrong slot.
 */
package com.lansara.hercmobileapp.m.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rental contract as listed by the contract services, passed between screens as a Parcelable.
 * Dates and counts stay the raw strings of the reply; callers format them. Several screens read
 * the same value under different getter names, and each such group shares one field.
 */
public class Contract implements Parcelable {

    /**
     * Read through both getContractNumber and getContractNo.
     */
    private String contractNumber;

    /**
     * Returned unchanged by four getters. This includes getEstimatedValue, which yields this date
     * text rather than an amount.
     */
    private String estReturnDate;

    /**
     * Shared by getPurchaseOrder, getPoNumber and getPoValue.
     */
    private String purchaseOrder;

    private String jobName;

    private String jobLocation;

    /**
     * Read under both getOrderedBy and getOrderBy.
     */
    private String orderedBy;

    /**
     * Quantity currently on rent (qtyCurrOnRent), shown as the item count.
     */
    private String itemCount;

    /**
     * Exposed twice, as isOverdue and isOverDue. It travels through the Parcel as one byte, 1 for
     * true.
     */
    private boolean overdue;

    /**
     * Read by both isOnPickup and isPickup.
     */
    private boolean onPickup;

    /**
     * The reply's showExtBut flag: the contract may be extended.
     */
    private boolean extendable;

    /**
     * The reply's showRelBut flag: items of the contract may be released.
     */
    private boolean releasable;

    /**
     * Kept as the raw reply string; no getter parses it.
     */
    private String lastUpdated;

    /**
     * Returned by getZipCode and getZipcode, which differ only in case.
     */
    private String zipCode;

    private String startDate;

    /**
     * Stores every argument as given, with no checks. Null strings are allowed, because Parcel
     * writes a null string and reads it back as null.
     */
    public Contract(String contractNumber, String estReturnDate, String purchaseOrder,
            String jobName, String jobLocation, String orderedBy, String itemCount,
            boolean overdue, boolean onPickup, boolean extendable, boolean releasable,
            String lastUpdated, String zipCode, String startDate) {
        this.contractNumber = contractNumber;
        this.estReturnDate = estReturnDate;
        this.purchaseOrder = purchaseOrder;
        this.jobName = jobName;
        this.jobLocation = jobLocation;
        this.orderedBy = orderedBy;
        this.itemCount = itemCount;
        this.overdue = overdue;
        this.onPickup = onPickup;
        this.extendable = extendable;
        this.releasable = releasable;
        this.lastUpdated = lastUpdated;
        this.zipCode = zipCode;
        this.startDate = startDate;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected Contract(Parcel in) {
        contractNumber = in.readString();
        estReturnDate = in.readString();
        purchaseOrder = in.readString();
        jobName = in.readString();
        jobLocation = in.readString();
        orderedBy = in.readString();
        itemCount = in.readString();
        // Any nonzero byte reads as true, so the 1 or 0 written in writeToParcel brings each flag
        // back unchanged.
        overdue = in.readByte() != 0;
        onPickup = in.readByte() != 0;
        extendable = in.readByte() != 0;
        releasable = in.readByte() != 0;
        lastUpdated = in.readString();
        zipCode = in.readString();
        startDate = in.readString();
    }

    /**
     * Required by Parcelable so the platform can rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<Contract> CREATOR = new Creator<Contract>() {
        @Override
        public Contract createFromParcel(Parcel in) {
            return new Contract(in);
        }

        @Override
        public Contract[] newArray(int size) {
            // Sizes a typed array when the platform unparcels a list of contracts; every slot
            // starts as null until it is filled.
            return new Contract[size];
        }
    };

    public String getContractNumber() {
        return contractNumber;
    }

    public String getContractNo() {
        return contractNumber;
    }

    public String getEstReturnDate() {
        return estReturnDate;
    }

    public String getEstReturn() {
        return estReturnDate;
    }

    public String getEstimatedReturnDate() {
        return estReturnDate;
    }

    /**
     * Returns the estimated return date field, not a monetary value, so whatever shows this value
     * shows a date.
     */
    public String getEstimatedValue() {
        return estReturnDate;
    }

    public String getPurchaseOrder() {
        return purchaseOrder;
    }

    public String getPoNumber() {
        return purchaseOrder;
    }

    public String getPoValue() {
        return purchaseOrder;
    }

    public String getJobName() {
        return jobName;
    }

    public String getJobLocation() {
        return jobLocation;
    }

    public String getOrderedBy() {
        return orderedBy;
    }

    public String getOrderBy() {
        return orderedBy;
    }

    public String getItemCount() {
        return itemCount;
    }

    /**
     * Returns the same quantity-on-rent string as getItemCount.
     */
    public String getContractsCount() {
        return itemCount;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public boolean isOverDue() {
        return overdue;
    }

    public boolean isOnPickup() {
        return onPickup;
    }

    public boolean isPickup() {
        return onPickup;
    }

    public boolean isExtendable() {
        return extendable;
    }

    public boolean canExtend() {
        return extendable;
    }

    public boolean isReleasable() {
        return releasable;
    }

    public boolean canRelease() {
        return releasable;
    }

    /**
     * Third name for the releasable flag, alongside isReleasable and canRelease.
     */
    public boolean hasRelItems() {
        return releasable;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getZipcode() {
        return zipCode;
    }

    public String getStartDate() {
        return startDate;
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
        dest.writeString(contractNumber);
        dest.writeString(estReturnDate);
        dest.writeString(purchaseOrder);
        dest.writeString(jobName);
        dest.writeString(jobLocation);
        dest.writeString(orderedBy);
        dest.writeString(itemCount);
        dest.writeByte((byte) (overdue ? 1 : 0));
        dest.writeByte((byte) (onPickup ? 1 : 0));
        dest.writeByte((byte) (extendable ? 1 : 0));
        dest.writeByte((byte) (releasable ? 1 : 0));
        dest.writeString(lastUpdated);
        dest.writeString(zipCode);
        dest.writeString(startDate);
    }
}
