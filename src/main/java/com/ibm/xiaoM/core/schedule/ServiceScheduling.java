/*
 * Contract for assigning customers to service agents. DefaultQueueListener passes each dequeued
 * MqMessageContent, with its exchange and routing key, to ConsumeAndSendToServicer. The other
 * methods look up users, check whether they are online and push events to either side.
 */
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
    List<CustServiceRep> getServerUsers(String businessId);

    boolean checkCustomerOnline(CustomerManage user);

    boolean SendMessageToServicer(String servicerId, String eventName, Object sendObject);

    void SendMessageToCustomer(CustomerManage customerManage, String eventName, Object sendObject);

    int ConsumeAndSendToServicer(MqMessageContent messageContent, String exchangeName, String routingKey);
}
