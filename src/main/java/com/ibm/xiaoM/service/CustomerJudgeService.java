/*
 * Declares delete, save, fetch and update by id for CustomerJudge records; every method but the
 * fetch returns an int.
 */
package com.ibm.xiaoM.service;

import com.ibm.callcenter.model.CustomerJudge;

public interface CustomerJudgeService {
    int deleteById(Long id);

    int save(CustomerJudge record);

    CustomerJudge getById(Long id);

    int updateById(CustomerJudge record);
}
