/*
 * Stores one ServicerSensitiveMsg record through ServicerSensitiveMsgMapper within a transaction,
 * passing the object on unchanged and without checking it.
 */
package com.ibm.xiaoM.service.impl;

import com.ibm.callcenter.model.ServicerSensitiveMsg;
import com.ibm.xiaoM.mapper.ServicerSensitiveMsgMapper;
import com.ibm.xiaoM.service.ServicerSensitiveMsgService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ServicerSensitiveMsgServiceImpl implements ServicerSensitiveMsgService {
    @Autowired
    private ServicerSensitiveMsgMapper servicerSensitiveMsgMapper;
    @Override
    public void insertSensitiveMsg(ServicerSensitiveMsg servicerSensitiveMsg){
        servicerSensitiveMsgMapper.insertSensitiveMsg(servicerSensitiveMsg);
    }
}
