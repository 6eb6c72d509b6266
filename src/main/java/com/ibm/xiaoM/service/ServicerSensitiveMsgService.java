/*
 * Declares a single operation that stores one ServicerSensitiveMsg record.
 */
package com.ibm.xiaoM.service;

import com.ibm.callcenter.model.ServicerSensitiveMsg;

public interface ServicerSensitiveMsgService {
    void insertSensitiveMsg(ServicerSensitiveMsg servicerSensitiveMsg);
}
