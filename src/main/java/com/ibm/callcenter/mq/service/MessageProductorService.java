/*
 * Sends a ready-built AMQP message to an exchange under a routing key through the injected
 * RabbitTemplate. Failures are not thrown: they are logged with the routing key and turned into a
 * false result, so callers must check it.
 */
package com.ibm.callcenter.mq.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Puts messages on RabbitMQ.
 */
@Service
public class MessageProductorService {
    private static final Logger logger = LoggerFactory.getLogger(MessageProductorService.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * True when the broker took the message, false when it could not be sent.
     */
    public boolean send(String exchange, String routingKey, Message message) {
        try {
            rabbitTemplate.send(exchange, routingKey, message);
            return true;
        } catch (AmqpException e) {
            // Only AmqpException is caught, so any other runtime exception still reaches the
            // caller.
            logger.error("发送消息到队列{}失败：{}", routingKey, e.getMessage());
            return false;
        }
    }
}
