/*
 * Holds a servicer account with its business line, its customer limit, how many customers it
 * handles now and its socket session id split into two longs. The count changes only through
 * addCurProcessing, subCurProcessing and its setter. All three keep it non-null, and the decrement
 * keeps it non-negative. No method here compares the count with upLimited.
 */
package com.ibm.xiaoM.model;

import java.io.Serializable;

/**
 * custservicerep (table): a servicer account, also kept in Redis under its business line while
 * online
 */
public class CustServiceRep implements Serializable {
    private Long id;

    private String acctNo;

    private Integer businessId;

    /**
     * How many customers the servicer takes at most.
     */
    private Integer upLimited;

    private Integer currentProcessingCount = 0;

    /**
     * The two halves of the servicer's socket session id.
     */
    private Long mostSigBits;

    private Long leastSigBits;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAcctNo() {
        return acctNo;
    }

    public void setAcctNo(String acctNo) {
        this.acctNo = acctNo;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public Integer getUpLimited() {
        return upLimited;
    }

    public void setUpLimited(Integer upLimited) {
        this.upLimited = upLimited;
    }

    public Integer getCurrentProcessingCount() {
        return currentProcessingCount;
    }

    public void setCurrentProcessingCount(Integer currentProcessingCount) {
        // Null maps to 0, so the increment and decrement never unbox a null.
        this.currentProcessingCount = currentProcessingCount == null ? 0 : currentProcessingCount;
    }

    public Long getMostSigBits() {
        return mostSigBits;
    }

    public void setMostSigBits(Long mostSigBits) {
        this.mostSigBits = mostSigBits;
    }

    public Long getLeastSigBits() {
        return leastSigBits;
    }

    public void setLeastSigBits(Long leastSigBits) {
        this.leastSigBits = leastSigBits;
    }

    public void addCurProcessing() {
        currentProcessingCount++;
    }

    public void subCurProcessing() {
        // Stops at 0, so a release when no customers are counted leaves the count at 0 instead of
        // -1.
        if (currentProcessingCount > 0) {
            currentProcessingCount--;
        }
    }
}
