package com.ibm.xiaoM.core.QueueListener;

import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.callcenter.mq.utils.Transform;
import com.ibm.xiaoM.core.schedule.ServiceScheduling;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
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

    public DefaultQueueListener(String exchangeName, String routingKey) {
        super();
        this.exchangeName = exchangeName;
        this.routingKey = routingKey;
    }

    @Autowired
    private ServiceScheduling serviceScheduling;

    /*从消息队列中拿出用户信息，将其分配给客服*/
    @Override
    public void onMessage(Message message) {
        try {
            MqMessageContent mqMessageContent = (MqMessageContent) Transform
                    .ByteToObject(message.getBody());
            serviceScheduling.ConsumeAndSendToServicer(mqMessageContent, exchangeName, routingKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
