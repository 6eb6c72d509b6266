/*
 * Calls ServiceScheduling.ConsumeAndSendToServicer directly with queue messages. It then checks
 * which servicer gets the customer, the load kept in Redis, the socket events and the
 * customermanage row. A return of 100 goes with an assignment or a send-back, and 201 with a wait
 * older than customer.wait.time.
 */
package com.ibm.xiaoM.core.schedule.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.callcenter.service.RedisService;
import com.ibm.xiaoM.core.schedule.ServiceScheduling;
import com.ibm.xiaoM.im.server.SocketTestBase;
import com.ibm.xiaoM.model.CustServiceRep;

import io.socket.client.Socket;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class ServiceSchedulingByBizImplTest extends SocketTestBase {

    @Autowired
    private ServiceScheduling serviceScheduling;

    @Autowired
    private RedisService redisService;

    @Value("${mq.recommend.routingkey}")
    private String recommend;

    @Value("${customer.wait.time}")
    private long waitTime;

    /**
     * A WeChat customer (always online) waiting for a servicer of the line.
     */
    private MqMessageContent waiting(String line, int type) {
        String id = unique("3002_o");
        // The row starts as type 1, status 2, with no servicer; the tests read servicerId, type
        // and status back from it.
        jdbc.update("INSERT INTO customermanage (customerId, sourceType, type, status) VALUES (?, '3002_', 1, 2)", id);
        // Carries the customer key and a one-element list holding the wanted line. Type 1 is the
        // transfer case, which the third test gives a sender key.
        MqMessageContent message = new MqMessageContent(new Date(), id, Collections.singletonList(line));
        message.setType(type);
        return message;
    }

    private String servicerOf(MqMessageContent message) {
        return column("SELECT servicerId FROM customermanage WHERE customerId = ?", message.getCustomerKey());
    }

    private void setLoad(String line, String servicerId, int count) {
        // Each line is a Redis hash from servicer id to CustServiceRep. The load is read, changed
        // and written back.
        CustServiceRep rep = (CustServiceRep) redisService.hmGet(line, servicerId);
        rep.setCurrentProcessingCount(count);
        redisService.hmPut(line, servicerId, rep);
    }

    @Test
    public void theLeastBusyServicerTakesTheCustomerAndAFullOneOnlyATransfer() throws Exception {
        String line = businessLine(false);
        // The second argument, 0 here against 5 below, sets this servicer up as the full one.
        String full = servicerAccount(line, 0);
        String other = servicerAccount(line, 5);
        servicer(full);
        servicer(other);
        // other now has 2 customers in hand, yet as the only servicer with room it still takes the
        // new customer.
        setLoad(line, other, 2);

        MqMessageContent message = waiting(line, 0);
        assertThat(serviceScheduling.ConsumeAndSendToServicer(message, "x", recommend)).isEqualTo(100);
        assertThat(servicerOf(message)).isEqualTo(other);
        // The assignment adds one to the load: 2 becomes 3.
        assertThat(((CustServiceRep) redisService.hmGet(line, other)).getCurrentProcessingCount()).isEqualTo(3);

        // A transfer may go to the full servicer.
        message = waiting(line, 1);
        assertThat(serviceScheduling.ConsumeAndSendToServicer(message, "x", recommend)).isEqualTo(100);
        assertThat(servicerOf(message)).isEqualTo(full);
    }

    @Test
    public void anEmptyLineFallsBackToTheDefaultLines() throws Exception {
        // businessLine(true) gives a line the scheduler falls back to when the requested line has
        // nobody.
        String fallback = servicerAccount(businessLine(true), 5);
        BlockingQueue<Object[]> offers = events(servicer(fallback), "add_rec_user");
        MqMessageContent message = waiting(businessLine(false), 0);
        assertThat(serviceScheduling.ConsumeAndSendToServicer(message, "x", recommend)).isEqualTo(100);
        assertThat(servicerOf(message)).isEqualTo(fallback);
        assertThat(((JSONObject) next(offers)[0]).getString("customerId")).isEqualTo(message.getCustomerKey());
    }

    @Test
    public void aFailedTransferGoesBackToItsSenderAndAnExpiredWaitResetsTheCustomer() throws Exception {
        String sender = servicerAccount(businessLine(false), 5);
        BlockingQueue<Object[]> back = events(servicer(sender), "user_takeover_back");
        // The transfer asks for a line with nobody online, so it fails.
        MqMessageContent message = waiting(businessLine(false), 1);
        message.setSenderKey(sender);
        assertThat(serviceScheduling.ConsumeAndSendToServicer(message, "x", recommend)).isEqualTo(100);
        next(back);
        assertThat(servicerOf(message)).isEqualTo(sender);
        // The customer stays with the sender, with status 3.
        assertThat(column("SELECT status FROM customermanage WHERE customerId = ?", message.getCustomerKey())).isEqualTo("3");

        message = waiting(businessLine(false), 0);
        // The message is dated waitTime plus 1 s ago, so the wait counts as expired.
        message.setCreateTime(new Date(System.currentTimeMillis() - waitTime - 1000));
        assertThat(serviceScheduling.ConsumeAndSendToServicer(message, "x", recommend)).isEqualTo(201);
        // CONCAT of type and status; "00" means both were reset to 0.
        assertThat(column("SELECT CONCAT(type, status) FROM customermanage WHERE customerId = ?", message.getCustomerKey()))
                .isEqualTo("00");
    }
}
