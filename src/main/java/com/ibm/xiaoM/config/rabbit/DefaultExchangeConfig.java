/*
 * Declares a durable direct exchange, a durable default queue and the binding between them, all
 * named from properties.
 */
package com.ibm.xiaoM.config.rabbit;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The exchange that RabbitMqConfig binds its queues to, and the default queue that its default
 * container listens to. RabbitAdmin declares them on the broker.
 */
@Configuration
public class DefaultExchangeConfig {

    @Value("${mq.exchange}")
    private String exchangeName;

    @Value("${mq.default.routingkey}")
    private String mqDefaultRoutingKey;

    @Value("${mq.default.queuename}")
    private String mqDefaultQueueName;

    @Bean
    public DirectExchange defaultExchange() {
        // Durable and not auto-deleted, so it survives a broker restart and remains even when no
        // queue is bound.
        return new DirectExchange(exchangeName, true, false);
    }

    @Bean(name = "defaultQueue")
    public Queue defaultQueue() {
        return new Queue(mqDefaultQueueName, true);
    }

    @Bean
    public Binding defaultBinding() {
        // Calling the bean methods here returns the same singleton beans, because Spring proxies
        // @Configuration classes. A direct exchange then delivers to the queue only the messages
        // whose routing key equals mqDefaultRoutingKey.
        return BindingBuilder.bind(defaultQueue()).to(defaultExchange()).with(mqDefaultRoutingKey);
    }
}
