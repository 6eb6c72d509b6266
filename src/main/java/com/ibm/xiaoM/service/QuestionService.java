/*
 * Adds a paged, sortable search over Question records to the generic BaseService operations keyed
 * by Long.
 */
package com.ibm.xiaoM.service;

import com.ibm.callcenter.model.Question;
import com.ibm.xiaoM.utils.PageBean;
import com.ibm.xiaoM.utils.base.BaseService;

public interface QuestionService extends BaseService<Question, Long>{
    public PageBean<Question> search(String search, String source, Integer pageSize, Integer pageNum, String sort, String order) throws Exception;
}
