/*
 * MyBatis mapper that stores one servicer sensitive message record per call.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.callcenter.model.ServicerSensitiveMsg;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ServicerSensitiveMsgMapper {

    void insertSensitiveMsg(ServicerSensitiveMsg servicerSensitiveMsg);
}
