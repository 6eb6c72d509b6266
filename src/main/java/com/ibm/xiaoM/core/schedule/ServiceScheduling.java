package com.ibm.xiaoM.core.schedule;

import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.model.CustomerManage;

import java.util.List;

/**
 * 定义客服调度接口
 */

public interface ServiceScheduling {
    /**
     * 获取某个服务处理的所有用户
     */
    List<CustServiceRep> getServerUsers(String servicerKey);

    boolean checkCustomerOnline(CustomerManage user);

    boolean SendMessageToServicer(String servicerKey, String per, Object o);

    void SendMessageToCustomer(CustomerManage user, String per, Object o);

    int ConsumeAndSendToServicer(MqMessageContent messageContent, String exchangeName, String routingKey);
}
