/*
 * Carries one chat message in socket events: sender and receiver names, the text, an id and a
 * type, and the recommended answers and answer links. It is a plain bean with no logic.
 */
package com.ibm.xiaoM.im.server.DTO;

import java.util.List;

/**
 * A chat message as the socket events carry it
 */
public class ChatMessageDTO {
    private String fromUserName;

    private String toUserName;

    private String message;

    /**
     * The id and type are boxed, so they stay null when an event leaves them out and must be
     * checked before unboxing.
     */
    private Long messageId;

    private Integer messageType;

    /**
     * Both lists likewise stay null, not empty, when absent.
     */
    private List<String> recAnswer;

    private List<String> ansUrls;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public List<String> getRecAnswer() {
        return recAnswer;
    }

    public void setRecAnswer(List<String> recAnswer) {
        this.recAnswer = recAnswer;
    }

    public List<String> getAnsUrls() {
        return ansUrls;
    }

    public void setAnsUrls(List<String> ansUrls) {
        this.ansUrls = ansUrls;
    }
}
