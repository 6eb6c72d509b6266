/*
 * Serializable row object for a chat message, carrying who it belongs to, its content and type,
 * read status, pairing and answer references, and three sentiment scores. Most constructors funnel
 * into the two full constructors, filling a missing content type and status with 0 and a missing
 * creation time with the current moment. The scores start at 0.0 and their setters turn null into
 * 0.0, so only the score-taking constructor can leave one null. No constructor sets the id, pair,
 * answer id or judge type; those come only through setters.
 */
package com.ibm.xiaoM.model;

import java.io.Serializable;
import java.util.Date;

/**
 * chatmessage (table)
 */
public class ChatMessage implements Serializable {
    /**
     * No constructor sets this; it stays null until setId is called.
     */
    private Long id;

    private String customerName;

    private String servicerId;
    /**
     * Message type.
     */
    private Integer type;

    /**
     * Messages
     */
    private String content;

    /**
     * Message creation time
     */
    private Date createtime;

    /**
     * With customer question id
     */
    private String pair;

    /**
     * Read status
     */
    private Integer status;

    /**
     * Content type
     */
    private Integer contentType;

    /**
     * Answer id
     */
    private Integer answerId;

    /**
     * Defaults to 0.0 so that objects built by constructors which skip the scores, including the
     * no-arg one, hold zero rather than null.
     */
    private Double negativeScore = 0.0;

    private Double positiveScore=0.0;

    private Double emotionScore=0.0;

    /**
     * Only settable through its setter; every constructor leaves it null.
     */
    private Integer judgeType;

    /**
     * Set by every constructor except the no-arg one; not included in toString.
     */
    private String questionT;

    /**
     * Leaves every field null except the three scores, which keep their 0.0 defaults.
     */
    public ChatMessage(){};

    /**
     * Delegates with content type 0, status 0 and the current time, then stores the scores
     * directly rather than through the setters, so a null score argument stays null here.
     */
    public ChatMessage(String customerName, Integer type, String content, Double emotionScore, Double positiveScore, Double negativeScore,String question) {
        this(customerName, type, 0, content, new Date(), 0,question);
        this.emotionScore = emotionScore;
        this.positiveScore = positiveScore;
        this.negativeScore = negativeScore;
        this.questionT=question;
    }

    public String getQuestionT() {
        return questionT;
    }

    public void setQuestionT(String question_t) {
        this.questionT = question_t;
    }

    /**
     * Takes type as a primitive int, autoboxed on delegation; content type and status become 0 and
     * the creation time the current moment.
     */
    public ChatMessage(String customerName, int type, String content, String questionT) {
        this(customerName, type, 0, content, new Date(), 0, questionT);
    }

    /**
     * with servicerId, no contentType and status
     */
    public ChatMessage(String customerName, String servicerId, Integer type, String content,String questionT) {
        this(customerName, servicerId, type, 0, content, new Date(), 0,questionT);
    }

    /**
     * no contentType and status
     */
    public ChatMessage(String customerName, Integer type, String content, Date createtime,String questionT) {
        this(customerName, type, 0, content, createtime, 0,questionT);
    }

    /**
     * no status
     */
    public ChatMessage(String customerName, Integer type, Integer contentType, String content,String questionT) {
        this(customerName, type, contentType, content, new Date(), 0,questionT);
    }

    /**
     * no contentType
     */
    public ChatMessage(String customerName, Integer type, String content, Integer status,String questionT) {
        this(customerName, type, 0, content, new Date(), status,questionT);
    }

    /**
     * Full form without a servicer id, leaving servicerId null along with id, pair, answer id and
     * judge type.
     */
    public ChatMessage(String customerName, Integer type, Integer contentType, String content, Date createtime, Integer status,String question) {
        this.customerName = customerName;
        this.type = type;
        this.contentType = contentType;
        this.content = content;
        this.createtime = createtime;
        this.status = status;
        this.questionT=question;
    }

    /**
     * Same as the form above but also records the servicer id.
     */
    public ChatMessage(String customerName, String servicerId, Integer type, Integer contentType, String content, Date createtime, Integer status,String question) {
        this.servicerId = servicerId;
        this.customerName = customerName;
        this.type = type;
        this.contentType = contentType;
        this.content = content;
        this.createtime = createtime;
        this.status = status;
        this.questionT=question;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public String getPair() {
        return pair;
    }

    public void setPair(String pair) {
        this.pair = pair;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }

    public String getServicerId() {
        return servicerId;
    }

    public void setServicerId(String servicerId) {
        this.servicerId = servicerId;
    }

    public Double getNegativeScore() {
        return negativeScore;
    }

    public void setNegativeScore(Double negativeScore) {
        // Null becomes 0.0, so setNegativeScore(null) leaves getNegativeScore() returning 0.0
        // rather than null.
        if (negativeScore==null){
            negativeScore=0.0;
        }
        this.negativeScore = negativeScore;
    }

    public Double getPositiveScore() {
        return positiveScore;
    }

    public void setPositiveScore(Double positiveScore) {
        // Same null-to-0.0 rule as the other score setters.
        if (positiveScore==null){
            positiveScore=0.0;
        }
        this.positiveScore = positiveScore;
    }

    public Double getEmotionScore() {
        return emotionScore;
    }

    public void setEmotionScore(Double emotionScore) {
        if (emotionScore==null){
            emotionScore=0.0;
        }
        this.emotionScore = emotionScore;
    }

    public Integer getJudgeType() {
        return judgeType;
    }

    public void setJudgeType(Integer judgeType) {
        this.judgeType = judgeType;
    }

    @Override
    public String toString() {
        // Omits the three scores, judge type and question text, so they never appear in this
        // output.
        return "ChatMessage{" +
                "id=" + id +
                ", customerName='" + customerName + '\'' +
                ", servicerId='" + servicerId + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", createtime=" + createtime +
                ", pair='" + pair + '\'' +
                ", status=" + status +
                ", contentType=" + contentType +
                ", answerId=" + answerId +
                '}';
    }
}
