/*
 * Declares create, read, update and delete by numeric id for customer judge records, with int
 * results from the writes.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.callcenter.model.CustomerJudge;

/**
 * customerjudge
 */

public interface CustomerJudgeMapper {
  int deleteById(Long id);

  int save(CustomerJudge customerJudge);

  CustomerJudge getById(Long id);

  int updateById(CustomerJudge customerJudge);
}
