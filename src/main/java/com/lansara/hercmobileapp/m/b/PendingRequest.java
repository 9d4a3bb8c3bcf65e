/*
 * Holds the seven string values of one pending row and moves them between screens through a
 * Parcel. The Parcel constructor and writeToParcel handle the fields in the same sequence, and
 * CREATOR connects the two for the platform. There are no setters, so a value changes only by
 * building a new object.
 */
package com.lansara.hercmobileapp.m.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One open reservation as listed on the Pending tab, passed between screens as a Parcelable. The
 * dates arrive already formatted; the fulfillment date is the "start - end" text of the row.
 */
public class PendingRequest implements Parcelable {

    /**
     * Request number of the reservation, returned unchanged by getRequestNo.
     */
    private String requestNo;

    private String itemCount;

    private String jobLocation;

    /**
     * Holds the whole range text; getFulfillmentDate returns it without splitting it into its two
     * dates.
     */
    private String fulfillmentDate;

    /**
     * Estimated rate text as received; nothing here parses it as a number.
     */
    private String estRentalRate;

    private String startDate;

    private String estReturnDate;

    /**
     * Every value is stored as given, and null strings come back through the Parcel as null.
     */
    public PendingRequest(String requestNo, String itemCount, String jobLocation,
            String fulfillmentDate, String estRentalRate, String startDate, String estReturnDate) {
        this.requestNo = requestNo;
        this.itemCount = itemCount;
        this.jobLocation = jobLocation;
        this.fulfillmentDate = fulfillmentDate;
        this.estRentalRate = estRentalRate;
        this.startDate = startDate;
        this.estReturnDate = estReturnDate;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected PendingRequest(Parcel in) {
        requestNo = in.readString();
        itemCount = in.readString();
        jobLocation = in.readString();
        fulfillmentDate = in.readString();
        estRentalRate = in.readString();
        startDate = in.readString();
        estReturnDate = in.readString();
    }

    /**
     * Required by Parcelable so the platform can rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<PendingRequest> CREATOR = new Creator<PendingRequest>() {
        @Override
        public PendingRequest createFromParcel(Parcel in) {
            // Each call builds a new request from the parcel's current read position, so the
            // fields must be read in the order they were written.
            return new PendingRequest(in);
        }

        @Override
        public PendingRequest[] newArray(int size) {
            return new PendingRequest[size];
        }
    };

    public String getRequestNo() {
        return requestNo;
    }

    public String getItemCount() {
        return itemCount;
    }

    public String getJobLocation() {
        return jobLocation;
    }

    public String getFulfillmentDate() {
        return fulfillmentDate;
    }

    public String getEstRentalRate() {
        return estRentalRate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEstReturnDate() {
        return estReturnDate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay identical to the Parcel constructor above.
        dest.writeString(requestNo);
        dest.writeString(itemCount);
        dest.writeString(jobLocation);
        dest.writeString(fulfillmentDate);
        dest.writeString(estRentalRate);
        dest.writeString(startDate);
        dest.writeString(estReturnDate);
    }
}
