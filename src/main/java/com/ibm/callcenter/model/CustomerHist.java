/*
 * Holds one row for a customer that has left, as a plain serializable bean with no logic. Its
 * fields match CustomerManage's fields from customerId through type, plus createTime, in name and
 * type. servicerId, updateTime and lastMessage have no counterpart here.
 */
package com.ibm.callcenter.model;

import java.io.Serializable;
import java.util.Date;

/**
 * customerhistory (table): a customer that has left
 */
public class CustomerHist implements Serializable {
    /**
     * The only identifying field, and nothing here requires it to be non-null.
     */
    private String customerId;

    private String customerName;

    private String position;

    private String remark;

    private String sourceKey;

    private String sourceType;

    /**
     * status and type are ints, so a copy that never sets them stores 0.
     */
    private int status;

    private int type;

    /**
     * No constructor stamps this, unlike CustomerManage's, so it stays null until setCreateTime is
     * called.
     */
    private Date createTime;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
