/*
 * Records one chat message that held sensitive words: the servicer and customer ids, the message
 * text, the matched words as a single string and who wrote it. The five-argument constructor fills
 * everything and stamps the current time. The no-argument constructor with setters builds a row
 * field by field instead.
 */
package com.ibm.callcenter.model;

import java.io.Serializable;
import java.util.Date;

/**
 * servicersensitivemsg (table): a message that held sensitive words
 */
public class ServicerSensitiveMsg implements Serializable {
    private String servicerId;

    private String customerId;

    private String content;

    private String sensitiveWords;

    private int type;

    private Date createTime;

    /**
     * Leaves createTime null and type 0, and 0 reads as a servicer message, so a customer message
     * needs its type set explicitly.
     */
    public ServicerSensitiveMsg() {
    }

    /**
     * type 0: the servicer wrote the message, 1: the customer did.
     */
    public ServicerSensitiveMsg(String servicerId, String customerId, String content, String sensitiveWords, int type) {
        this.servicerId = servicerId;
        this.customerId = customerId;
        this.content = content;
        this.sensitiveWords = sensitiveWords;
        this.type = type;
        // Taken when the object is built, not when it is stored.
        this.createTime = new Date();
    }

    public String getServicerId() {
        return servicerId;
    }

    public void setServicerId(String servicerId) {
        this.servicerId = servicerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSensitiveWords() {
        return sensitiveWords;
    }

    public void setSensitiveWords(String sensitiveWords) {
        this.sensitiveWords = sensitiveWords;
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
