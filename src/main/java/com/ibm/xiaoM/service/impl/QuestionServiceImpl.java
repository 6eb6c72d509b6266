/*
 * Serves Question records: generic CRUD comes from BaseServiceImpl through the QuestionMapper
 * given by getBaseDao. The paged search adds a sortable keyword query that the mapper runs under
 * PageHelper paging.
 */
package com.ibm.xiaoM.service.impl;

import com.github.pagehelper.PageHelper;
import com.ibm.callcenter.model.Question;
import com.ibm.xiaoM.mapper.QuestionMapper;
import com.ibm.xiaoM.service.QuestionService;
import com.ibm.xiaoM.utils.PageBean;
import com.ibm.xiaoM.utils.base.BaseDao;
import com.ibm.xiaoM.utils.base.impl.BaseServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("questionService")
@Transactional
public class QuestionServiceImpl extends BaseServiceImpl<Question,Long> implements QuestionService{

    private Logger logger = LoggerFactory.getLogger(QuestionServiceImpl.class);

    @Autowired
    private QuestionMapper questionDao;

    /**
     * The base class calls this for every inherited operation, so each of them uses questionDao.
     */
    @Override
    protected BaseDao<Question,Long> getBaseDao() {
        return questionDao;
    }

    @Override
    public PageBean<Question> search(String search,String source,Integer pageSize,Integer pageNum,String sort,String order) throws Exception {
        // The mapper query reads the keys search, sort and order from this map; renaming a key
        // breaks the query's parameter binding.
        Map<String,Object> param = new HashMap<String, Object>();
        param.put("search", search);
        param.put("sort",sort);
        param.put("order",order);
        // Paging is set last, just before the query, since PageHelper applies it only to the next
        // query on this thread.
        PageHelper.startPage(pageNum, pageSize);
        //获取分页查询后的数据
        List<Question> resultList = questionDao.search(param);

        //封装分页对象返回给页面
        return new PageBean<Question>(resultList);
    }
}
