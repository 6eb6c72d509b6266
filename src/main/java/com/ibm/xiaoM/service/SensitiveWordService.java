/*
 * Declares a single query that returns all SensitiveWord records.
 */
package com.ibm.xiaoM.service;

import com.ibm.callcenter.model.SensitiveWord;

import java.util.List;

public interface SensitiveWordService {
    List<SensitiveWord> selectAllWords();
}
