/*
 * Holds one online customer: identity and display name, where it came from, its status and type,
 * the servicer handling it, timestamps and its last message. The constructors set identity and
 * origin and stamp createTime. Everything else starts at its default and is filled in through
 * setters. toString prints only the id, name, status, type and servicer, so logs of this object
 * omit the source, remark, position, times and message text.
 */
package com.ibm.xiaoM.model;

import java.io.Serializable;
import java.util.Date;

/**
 * customermanage (table): a customer that is online now
 */
public class CustomerManage implements Serializable {
    private String customerId;

    private String customerName;

    private String position;

    private String remark;

    /**
     * The ip for a web customer, the openid for a WeChat customer.
     */
    private String sourceKey;

    /**
     * "3001_" web, "3002_" WeChat.
     */
    private String sourceType;

    private int status;

    /**
     * status and type are plain codes here, and nothing in this class checks their range.
     */
    private int type;

    private String servicerId;

    private Date createTime;

    /**
     * Never set by this class itself; it changes only through setUpdateTime.
     */
    private Date updateTime;

    /**
     * Only the text is kept here, not who wrote it or when.
     */
    private String lastMessage;

    public CustomerManage() {
    }

    public CustomerManage(String customerId, String customerName, String sourceType, String sourceKey) {
        // Delegates with a null position, so both constructors stamp createTime the same way.
        this(customerId, customerName, null, sourceType, sourceKey);
    }

    public CustomerManage(String customerId, String customerName, String position, String sourceType, String sourceKey) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.position = position;
        this.sourceType = sourceType;
        this.sourceKey = sourceKey;
        // Only createTime is stamped. updateTime and servicerId stay null, and status and type
        // stay 0 until set.
        this.createTime = new Date();
    }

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

    public String getServicerId() {
        return servicerId;
    }

    public void setServicerId(String servicerId) {
        this.servicerId = servicerId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String toString() {
        return "CustomerManage{" +
                "customerId='" + customerId + '\'' +
                ", customerName='" + customerName + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", servicerId='" + servicerId + '\'' +
                '}';
    }
}
