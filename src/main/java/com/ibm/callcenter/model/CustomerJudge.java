/*
 * Holds one customer's rating of a servicer as a plain serializable bean: the customer and
 * servicer keys, the text, when it was made and three Integer codes. Nothing checks or fills any
 * field, so every value is what the caller set.
 */
package com.ibm.callcenter.model;

import java.io.Serializable;
import java.util.Date;

/**
 * customerjudge (table): a customer's rating of a servicer
 */
public class CustomerJudge implements Serializable {
    /**
     * Stays null until set, because nothing here assigns it.
     */
    private Long id;

    private String customerKey;

    private String servicerKey;

    private String content;

    /**
     * Not stamped automatically, so it is left null unless set.
     */
    private Date createTime;

    /**
     * The three codes are boxed Integers and may be null, so they must be null-checked before they
     * are compared with int values.
     */
    private Integer judgeType;

    private Integer judgeStatus;

    private Integer customerStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public String getServicerKey() {
        return servicerKey;
    }

    public void setServicerKey(String servicerKey) {
        this.servicerKey = servicerKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getJudgeType() {
        return judgeType;
    }

    public void setJudgeType(Integer judgeType) {
        this.judgeType = judgeType;
    }

    public Integer getJudgeStatus() {
        return judgeStatus;
    }

    public void setJudgeStatus(Integer judgeStatus) {
        this.judgeStatus = judgeStatus;
    }

    public Integer getCustomerStatus() {
        return customerStatus;
    }

    public void setCustomerStatus(Integer customerStatus) {
        this.customerStatus = customerStatus;
    }
}
