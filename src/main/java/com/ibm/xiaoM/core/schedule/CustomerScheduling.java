package com.ibm.xiaoM.core.schedule;

import com.ibm.callcenter.mq.message.MqMessageContent;

/**
 * Publishes a customer's queue message to an exchange and routing key and reports success.
 */
public interface CustomerScheduling {
    boolean SendMessageToMq(MqMessageContent mqMessageContent, String exchangeName, String routingKey);
}
