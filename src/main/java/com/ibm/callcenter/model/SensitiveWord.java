/*
 * Wraps one sensitive word and defines equality on that word alone, so a set or map of
 * SensitiveWord holds each word once.
 */
package com.ibm.callcenter.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * sensitiveword (table)
 */
public class SensitiveWord implements Serializable {
    private String word;

    public SensitiveWord() {
    }

    public SensitiveWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Two entries with the same word are the same sensitive word.
     */
    @Override
    public boolean equals(Object o) {
        // The comparison is exact and case-sensitive ("Bad" differs from "bad"), and two entries
        // with a null word are equal.
        return o instanceof SensitiveWord && Objects.equals(word, ((SensitiveWord) o).word);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(word);
    }
}
