/*
 * Question data access that inherits the generic BaseDao operations with Long ids and adds a
 * search taking a map of filter values, which may throw any checked exception.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.callcenter.model.Question;
import com.ibm.xiaoM.utils.base.BaseDao;

import java.util.List;
import java.util.Map;

import org.mybatis.spring.annotation.MapperScan;

/**
 * Question
 */
@MapperScan
public interface QuestionMapper extends BaseDao<Question, Long>{
    List<Question> search(Map<String, Object> filter) throws Exception;
}
