/*
 * Takes customer messages off the default queue and passes each one to the agent scheduler. Each
 * message body is deserialized into an MqMessageContent and handed to ServiceScheduling together
 * with the exchange and routing key this listener was built with. Because the bean is
 * prototype-scoped, each listener instance keeps its own exchange and routing key pair.
 */
package com.ibm.xiaoM.core.QueueListener;

import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.callcenter.mq.utils.Transform;
import com.ibm.xiaoM.core.schedule.ServiceScheduling;

import java.io.IOException;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.support.converter.MessageConversionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * @desc 消费默认队列的东西
 */
@Component
@Scope(scopeName = "prototype")
public class DefaultQueueListener implements MessageListener {

    @Value("${scheduling.service.class}")
    private String servicerSchedulingClass;
    private String exchangeName;
    private String routingKey;

    /**
     * Exchange and routing key come only from this constructor, while serviceScheduling is
     * field-injected after construction. So onMessage needs the instance to be fully wired by
     * Spring.
     */
    public DefaultQueueListener(String exchangeName, String routingKey) {
        super();
        this.exchangeName = exchangeName;
        this.routingKey = routingKey;
    }

    @Autowired
    private ServiceScheduling serviceScheduling;

    /*从消息队列中拿出用户信息，将其分配给客服*/
    /* 分配出错时抛给容器，消息重新入队；消息体无法还原时拒绝且不再入队 */
    @Override
    public void onMessage(Message message) {
        try {
            // A body that deserializes into some other type raises ClassCastException here, and
            // the first catch treats it like an unreadable body.
            MqMessageContent mqMessageContent = (MqMessageContent) Transform
                    .ByteToObject(message.getBody());
            serviceScheduling.ConsumeAndSendToServicer(mqMessageContent, exchangeName, routingKey);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new MessageConversionException("队列消息无法还原", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AmqpException(e);
        }
    }

}
