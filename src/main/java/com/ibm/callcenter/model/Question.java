/*
 * Holds one stored question with its answer text and a filePath string, as a plain serializable
 * bean with no logic.
 */
package com.ibm.callcenter.model;

import java.io.Serializable;

/**
 * question (table): a question and its answer
 */
public class Question implements Serializable {
    /**
     * Boxed, so it stays null until set.
     */
    private Long id;

    private String question;

    private String answer;

    /**
     * May be null, and nothing here checks that the path exists.
     */
    private String filePath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
