/*
 * Covers transfers between servicers through the message queue, and the redelivery of a queued
 * customer whose assignment threw. The second test swaps the listener's scheduler for a mock and
 * restores it afterwards, because later tests run against the same app.
 */
package com.ibm.xiaoM.im.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.xiaoM.core.QueueListener.DefaultQueueListener;
import com.ibm.xiaoM.core.schedule.CustomerScheduling;
import com.ibm.xiaoM.core.schedule.ServiceScheduling;

import io.socket.client.Socket;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.mockito.Mockito;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.util.ReflectionTestUtils;

public class QueueTest extends SocketTestBase {

    @Autowired
    private SimpleMessageListenerContainer recommendContainer;

    @Autowired
    private CustomerScheduling customerScheduling;

    @Autowired
    private DirectExchange defaultExchange;

    @Value("${mq.recommend.routingkey}")
    private String recommendRoutingKey;

    @Test
    public void aTransferGoesThroughTheQueueToTheOtherLineOrBackToItsSender() throws Exception {
        String line = businessLine(false);
        // The sender works on a different line from the receiver, so the transfer must cross
        // lines.
        String sender = servicerAccount(businessLine(false), 5);
        String receiver = servicerAccount(line, 5);
        Socket from = servicer(sender);
        BlockingQueue<Object[]> back = events(from, "user_takeover_back");
        BlockingQueue<Object[]> taken = events(servicer(receiver), "add_takeover_user", "userleave");
        String id = "3001_" + unique("c");
        Socket page = customer(id.substring(5));
        BlockingQueue<Object[]> greeting = events(page, "chatevent");

        // changeService takes the sender, customer id, target line and a note. An empty customer
        // or line is refused with status error.
        assertThat(new JSONObject((String) emit(from, "changeService", sender, "", line, "x")[0]).getString("status"))
                .isEqualTo("error");
        assertThat(new JSONObject((String) emit(from, "changeService", sender, id, "", "x")[0]).getString("status"))
                .isEqualTo("error");
        // A fresh line has nobody online, so the call succeeds but the customer comes back to the
        // sender.
        assertThat(new JSONObject((String) emit(from, "changeService", sender, id, businessLine(false), "x")[0])
                .getString("status")).isEqualTo("success");
        assertThat(((JSONObject) next(back)[0]).getString("customerId")).isEqualTo(id);

        // The note goes with the customer to the receiver.
        emit(from, "changeService", sender, id, line, "请处理退款");
        assertThat(((JSONObject) next(taken)[0]).getString("customerId")).isEqualTo(id);
        assertThat(((JSONObject) next(greeting)[0]).getString("message")).contains(receiver);
        // The note is stored as a type 2 chat message, and the newest one is read.
        assertThat(column("SELECT content FROM chatmessage WHERE customerName = ? AND type = 2 ORDER BY id DESC", id))
                .isEqualTo("请处理退款");

        eventually(() -> receiver.equals(column("SELECT servicerId FROM customermanage WHERE customerId = ?", id)));
        page.close();
        // Once the customer has moved, the receiver is the one told that the customer left.
        assertThat(((JSONObject) next(taken)[0]).getString("fromUserName")).isEqualTo(id);
    }

    @Test
    public void aCustomerWhoseAssignmentFailsStaysInTheQueue() throws Exception {
        // The recommend container's listener holds the scheduler in a field named
        // serviceScheduling, which is swapped here by reflection.
        DefaultQueueListener listener = (DefaultQueueListener) recommendContainer.getMessageListener();
        Object scheduling = ReflectionTestUtils.getField(listener, "serviceScheduling");
        List<String> consumed = new CopyOnWriteArrayList<>();
        String id = "3001_" + unique("c");
        ServiceScheduling failsOnce = Mockito.mock(ServiceScheduling.class);
        Mockito.when(failsOnce.ConsumeAndSendToServicer(Mockito.any(MqMessageContent.class), Mockito.anyString(),
                Mockito.anyString())).thenAnswer(call -> {
                    consumed.add(((MqMessageContent) call.getArguments()[0]).getCustomerKey());
                    // indexOf finds the first entry for id, so this is true only on id's first
                    // delivery: [id] gives 0 == 0 and throws, while [id, id] gives 0 != 1. Other
                    // keys never throw.
                    if (consumed.indexOf(id) == consumed.size() - 1) {
                        throw new IllegalStateException("Redis is down");
                    }
                    return 100;
                });
        ReflectionTestUtils.setField(listener, "serviceScheduling", failsOnce);
        try {
            // Sent through the default exchange with the recommend routing key, so the message
            // lands where the swapped listener consumes.
            customerScheduling.SendMessageToMq(new MqMessageContent(new Date(), id, Arrays.asList("1")),
                    defaultExchange.getName(), recommendRoutingKey);
            // Two deliveries of id show that the failed message was put back on the queue rather
            // than dropped.
            eventually(() -> Collections.frequency(consumed, id) == 2);
        } finally {
            // Restoring in finally keeps the mock out of later tests even when the wait times out.
            ReflectionTestUtils.setField(listener, "serviceScheduling", scheduling);
        }
    }
}
