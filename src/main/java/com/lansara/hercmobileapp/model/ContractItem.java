package com.lansara.hercmobileapp.model;

/**
 * One contract linked to a purchase order. The PO details reply fills the number, PO number and
 * amounts; the dates and job fields shown by the linked-contracts list have no setter here and
 * stay null until something supplies them.
 */
public class ContractItem {

    private String contractNumber;

    private String poNumber;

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
}
