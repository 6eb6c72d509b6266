/*
 * Describes one customer waiting for a servicer and turns itself into the bytes of a queue message
 * with Transform's Java serialization. The three-argument constructor covers a system placement,
 * and a servicer transfer also sets type and senderKey. No serialVersionUID is declared, so
 * adding, removing or retyping a field changes the computed one. Messages already queued in the
 * old form then fail to deserialize.
 */
package com.ibm.callcenter.mq.message;

import com.ibm.callcenter.mq.utils.Transform;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.List;

/**
 * A customer waiting on a queue for a servicer of one of the business lines.
 */
public class MqMessageContent implements Serializable {
    private Date createTime;

    private String customerKey;

    /**
     * 1: a servicer transfers the customer; otherwise the system does.
     */
    private int type;

    /**
     * The servicer that transfers the customer.
     */
    private String senderKey;

    private List<String> businessKeys;

    public MqMessageContent() {
    }

    public MqMessageContent(Date createTime, String customerKey, List<String> businessKeys) {
        this.createTime = createTime;
        // type stays 0 here, which counts as a system transfer, and senderKey stays null.
        this.customerKey = customerKey;
        this.businessKeys = businessKeys;
    }

    /**
     * The message body that is put on the queue.
     */
    public byte[] getBytes() {
        try {
            return Transform.ObjectToByte(this);
        } catch (IOException e) {
            // Wrapped as unchecked so callers need no throws clause; it arises when a field such
            // as the businessKeys list is not serializable.
            throw new UncheckedIOException(e);
        }
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenderKey() {
        return senderKey;
    }

    public void setSenderKey(String senderKey) {
        this.senderKey = senderKey;
    }

    public List<String> getBusinessKeys() {
        return businessKeys;
    }

    public void setBusinessKeys(List<String> businessKeys) {
        this.businessKeys = businessKeys;
    }
}
