/*
 * Plain holder for one contract row of a purchase order. The reply parsing fills it through
 * setters, and the lists read it through getters, with no logic in between. Each field stays null
 * until its setter runs.
 */
package com.lansara.hercmobileapp.model;

/**
 * One contract linked to a purchase order. The PO details reply fills the number, PO number and
 * amounts; the linked-contracts list also sets the dates and job fields it shows.
 */
public class ContractItem {

    private String contractNumber;

    private String poNumber;

    /**
     * The billed, estimated and total amounts stay as reply strings; nothing here parses or adds
     * them.
     */
    private String billed;

    private String estimated;

    private String total;

    private String startDate;

    private String endDate;

    private String jobName;

    private String jobLocation;

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public void setBilled(String billed) {
        this.billed = billed;
    }

    public void setEstimated(String estimated) {
        this.estimated = estimated;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getJobName() {
        return jobName;
    }

    public String getJobLocation() {
        return jobLocation;
    }

    /**
     * Dates are stored as given, with no parsing or format check.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setJobLocation(String jobLocation) {
        this.jobLocation = jobLocation;
    }
}
