/*
 * Holds one reply from the NLP service as a serializable bean: the answer text with its content
 * type and flag, the paired, recommended and linked answers, the business keys, a questionT string
 * and emotion scores. It has no logic, and every field is set and read through its plain accessor.
 * Because it is Serializable, each list it holds must itself be a serializable List such as
 * ArrayList, or serializing the message fails.
 */
package com.ibm.callcenter.model;

import java.io.Serializable;
import java.util.List;

/**
 * The NLP service's answer to one customer message
 */
public class BackMessage implements Serializable {
    private String content;

    /**
     * An int, so it reads 0 when never set, and a 0 sent by the service can't be told apart from a
     * missing value.
     */
    private int contentType;

    /**
     * The lists stay null, not empty, when unset, so readers must check for null before iterating.
     */
    private List<String> pair;

    private int flag;

    private List<String> answerURL;

    private List<String> recList;

    private List<String> businessKeys;

    private String questionT;

    private List<Double> emotion;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public List<String> getPair() {
        return pair;
    }

    public void setPair(List<String> pair) {
        this.pair = pair;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<String> getAnswerURL() {
        return answerURL;
    }

    public void setAnswerURL(List<String> answerURL) {
        this.answerURL = answerURL;
    }

    public List<String> getRecList() {
        return recList;
    }

    public void setRecList(List<String> recList) {
        this.recList = recList;
    }

    public List<String> getBusinessKeys() {
        return businessKeys;
    }

    public void setBusinessKeys(List<String> businessKeys) {
        this.businessKeys = businessKeys;
    }

    public String getQuestionT() {
        return questionT;
    }

    public void setQuestionT(String questionT) {
        this.questionT = questionT;
    }

    public List<Double> getEmotion() {
        return emotion;
    }

    public void setEmotion(List<Double> emotion) {
        this.emotion = emotion;
    }
}
