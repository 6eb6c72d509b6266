/*
 * Sets up RabbitMQ consumption for three routes: default, recommend and take-over. Each route has
 * a routing key and a queue name taken from properties. The recommend and take-over queues are
 * declared durable here and bound to the shared direct exchange with their keys, while the default
 * queue is only consumed by name. Each route gets its own DefaultQueueListener, built from the
 * exchange name and its routing key, and its own SimpleMessageListenerContainer that feeds
 * messages from that queue to that listener.
 */
package com.ibm.xiaoM.config.rabbit;

import com.ibm.xiaoM.core.QueueListener.DefaultQueueListener;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * description: 配置消息队列
 *
 */

@Configuration
public class RabbitMqConfig {
    @Autowired
    private ConnectionFactory connectionFactory;

    /**
     * A direct exchange delivers a message only to queues whose binding key equals the message's
     * routing key. That is why each queue below is bound with its own key.
     */
    @Autowired
    private DirectExchange defaultExchange;

    //默认队列
    @Value("${mq.default.routingkey}")
    private String mqDefaultRoutingKey;

    @Value("${mq.default.queuename}")
    private String mqDefaultQueueName;

    //推荐转人工队列
    @Value("${mq.recommend.routingkey}")
    private String mqRecommendRoutingKey;

    @Value("${mq.recommend.queuename}")
    private String mqRecommendQueueName;

    //坐席转人工队列
    @Value("${mq.takeover.routingkey}")
    private String mqTakeOverRoutingKey;

    @Value("${mq.takeover.queuename}")
    private String mqTakeOverQueueName;

    @Bean(name = "recommendQueue")
    public Queue recommendQueue() {
        // The second argument makes the queue durable, so the broker keeps the queue across
        // restarts.
        return new Queue(mqRecommendQueueName, true);
    }

    @Bean(name="takeOverQueue")
    public Queue takeOverQueue() {
        return new Queue(mqTakeOverQueueName,true);
    }

    @Bean
    public Binding recommendBinding() {
        // Inside a Configuration class, calling recommendQueue() returns the same singleton Queue
        // bean. The binding therefore refers to the declared queue, not to a second copy.
        return BindingBuilder.bind(recommendQueue()).to(defaultExchange).with(mqRecommendRoutingKey);
    }

    @Bean
    public Binding takeOverBinding() {
        return BindingBuilder.bind(takeOverQueue()).to(defaultExchange).with(mqTakeOverRoutingKey);
    }

    @Bean
    DefaultQueueListener defaultQueueListener(){
        // Each listener gets the exchange name and the routing key of its route. What the listener
        // does with them is decided inside DefaultQueueListener.
        return new DefaultQueueListener(defaultExchange.getName(), mqDefaultRoutingKey);
    }

    @Bean
    DefaultQueueListener recommendQueueListener(){
        return new DefaultQueueListener(defaultExchange.getName(), mqRecommendRoutingKey);
    }

    @Bean
    DefaultQueueListener takeOverQueueListener(){
        return new DefaultQueueListener(defaultExchange.getName(), mqTakeOverRoutingKey);
    }

    @Bean
    SimpleMessageListenerContainer defaultContainer(){
        // Each container pairs one queue name with one listener over the shared connection
        // factory. Because defaultQueueListener() returns the singleton bean, the listener that
        // Spring manages is the one that receives messages.
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        container.setQueueNames(mqDefaultQueueName);
        container.setMessageListener(defaultQueueListener());
        return container;
    }

    @Bean
    SimpleMessageListenerContainer recommendContainer(){
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        // This container has the same wiring as defaultContainer but consumes the recommend queue.
        // The take-over container below follows the same pattern for its own queue and listener.
        container.setQueueNames(mqRecommendQueueName);
        container.setMessageListener(recommendQueueListener());
        return container;
    }

    @Bean
    SimpleMessageListenerContainer takeOverContainer(){
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        container.setQueueNames(mqTakeOverQueueName);
        container.setMessageListener(takeOverQueueListener());
        return container;
    }

}
