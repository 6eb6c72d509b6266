/*
 * Carries a servicer's status change for one customer: who sends it, the customer it names and the
 * new status.
 */
package com.ibm.xiaoM.im.server.DTO;

/**
 * A servicer's change of a customer's status
 */
public class CustomerStatusDTO {
    private String fromUserName;

    private String toUserName;

    /**
     * An int, so an event without it gives 0.
     */
    private int status;

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
