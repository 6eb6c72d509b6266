/*
 * Carries a rating made up of the id of the rated message and a judeType code, both boxed and null
 * when the event omits them.
 */
package com.ibm.xiaoM.im.server.DTO;

/**
 * A customer's rating of one answer
 */
public class JudeMessageDTO {
    private Long messageId;

    private Integer judeType;

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Integer getJudeType() {
        return judeType;
    }

    public void setJudeType(Integer judeType) {
        this.judeType = judeType;
    }
}
