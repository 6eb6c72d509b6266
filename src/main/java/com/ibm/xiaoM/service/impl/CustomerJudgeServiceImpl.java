/*
 * Passes CustomerJudge delete, save, fetch and update calls straight to CustomerJudgeMapper by id,
 * returning the mapper's int results unchanged.
 */
package com.ibm.xiaoM.service.impl;

import com.ibm.callcenter.model.CustomerJudge;
import com.ibm.xiaoM.mapper.CustomerJudgeMapper;
import com.ibm.xiaoM.service.CustomerJudgeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomerJudgeServiceImpl implements CustomerJudgeService{

    @Autowired
    private CustomerJudgeMapper customerJudgeDao;

    @Override
    public int deleteById(Long id) {
        return customerJudgeDao.deleteById(id);
    }


    @Override
    public int save(CustomerJudge record) {
        return customerJudgeDao.save(record);
    }

    @Override
    public CustomerJudge getById(Long id) {
        return customerJudgeDao.getById(id);
    }

    @Override
    public int updateById(CustomerJudge record) {
        return customerJudgeDao.updateById(record);
    }
}
