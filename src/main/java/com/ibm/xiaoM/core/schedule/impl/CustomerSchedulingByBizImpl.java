/*
 * Publishes a customer assignment message through MessageProductorService and logs the outcome by
 * customer key. It returns true only when the content is non-null and the send reports success.
 */
package com.ibm.xiaoM.core.schedule.impl;

import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.callcenter.mq.service.MessageProductorService;
import com.ibm.xiaoM.core.schedule.CustomerScheduling;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.beans.factory.annotation.Autowired;

public class CustomerSchedulingByBizImpl implements CustomerScheduling {
    private static final Logger logger = LoggerFactory.getLogger(CustomerSchedulingByBizImpl.class);

    @Autowired
    private MessageProductorService messageProductorService;

    @Override
    public boolean SendMessageToMq(MqMessageContent mqMessageContent, String exchangeName, String routingKey) {
        boolean result = false;
        // Null content skips the send entirely, so the result stays false.
        if (mqMessageContent != null) {
            // The body is the raw bytes from getBytes with empty MessageProperties, so no content
            // type or headers travel with the message.
            Message message = new Message(mqMessageContent.getBytes(), new MessageProperties());
            result = messageProductorService.send(exchangeName, routingKey,
                    message);
        }
        // Both success and failure are logged at info level, and a null content is logged as an
        // invalid assignment message.
        if (mqMessageContent != null) {
            if (result) {
                logger.info("用户{}进入队列", mqMessageContent.getCustomerKey());
            } else {
                logger.info("用户{}进入队列失败", mqMessageContent.getCustomerKey());
            }
        } else {
            logger.info("无效用户分配消息");
        }
        return result;
    }
}
