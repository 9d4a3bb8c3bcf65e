/*
 * Plain holder for one invoice row, filled field by field from a reply and read back by the
 * invoice list. No value is parsed or checked, and any field whose setter is never called stays
 * null.
 */
package com.lansara.hercmobileapp.model;

/**
 * One open or paid invoice of a purchase order. The setters take the reply's field names and the
 * getters the names the invoice list shows, so several getters read a field under another name
 * (invoiceDt is the invoice date, invoiceDueDt the due date, status the ST column, original and
 * balance the amounts, jobNum the job number).
 */
public class Invoice {

    private String location;

    /**
     * The contract number and its sequence number are kept as separate strings; nothing here joins
     * them.
     */
    private String contractNum;

    private String contractSeqNum;

    /**
     * Invoice date text, set by setInvoiceDt and read by getInvoiceDate.
     */
    private String invoiceDt;

    /**
     * Due date text, set by setInvoiceDueDt and read by getDueDate.
     */
    private String invoiceDueDt;

    /**
     * Status text, read back through getState.
     */
    private String status;

    /**
     * The original and balance amounts stay strings. getOriginalAmount and getBalanceAmount return
     * them unchanged and do no arithmetic on them.
     */
    private String original;

    private String balance;

    private String poNum;

    private String jobNum;

    private String jobLocation;

    private String orderedBy;

    /**
     * Billing period bounds, stored only through their setters.
     */
    private String invoiceFromDt;

    private String invoiceToDt;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getContractNum() {
        return contractNum;
    }

    public void setContractNum(String contractNum) {
        this.contractNum = contractNum;
    }

    public String getContractSeqNum() {
        return contractSeqNum;
    }

    public void setContractSeqNum(String contractSeqNum) {
        this.contractSeqNum = contractSeqNum;
    }

    public String getInvoiceDate() {
        return invoiceDt;
    }

    public void setInvoiceDt(String invoiceDt) {
        this.invoiceDt = invoiceDt;
    }

    public String getDueDate() {
        return invoiceDueDt;
    }

    public void setInvoiceDueDt(String invoiceDueDt) {
        this.invoiceDueDt = invoiceDueDt;
    }

    /**
     * Returns the status field under the name the list uses.
     */
    public String getState() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOriginalAmount() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getBalanceAmount() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPoNum(String poNum) {
        this.poNum = poNum;
    }

    public String getJobNumber() {
        return jobNum;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public String getJobLocation() {
        return jobLocation;
    }

    public void setJobLocation(String jobLocation) {
        this.jobLocation = jobLocation;
    }

    public String getOrderedBy() {
        return orderedBy;
    }

    public void setOrderedBy(String orderedBy) {
        this.orderedBy = orderedBy;
    }

    public void setInvoiceFromDt(String invoiceFromDt) {
        this.invoiceFromDt = invoiceFromDt;
    }

    public void setInvoiceToDt(String invoiceToDt) {
        this.invoiceToDt = invoiceToDt;
    }
}
