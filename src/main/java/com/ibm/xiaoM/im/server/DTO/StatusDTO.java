/*
 * Answers a socket event with a status and a message. status is an int, so an answer built without
 * setStatus reads 0, which means refused.
 */
package com.ibm.xiaoM.im.server.DTO;

/**
 * The answer to a socket event: status 1 done, 0 refused
 */
public class StatusDTO {
    private int status;

    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
