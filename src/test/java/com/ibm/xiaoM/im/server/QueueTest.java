package com.ibm.xiaoM.im.server;

import static org.assertj.core.api.Assertions.assertThat;

import io.socket.client.Socket;

import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.Test;

public class QueueTest extends SocketTestBase {

    @Test
    public void aTransferGoesThroughTheQueueToTheOtherLineOrBackToItsSender() throws Exception {
        String line = businessLine(false);
        String sender = servicerAccount(businessLine(false), 5);
        String receiver = servicerAccount(line, 5);
        Socket from = servicer(sender);
        BlockingQueue<Object[]> back = events(from, "user_takeover_back");
        BlockingQueue<Object[]> taken = events(servicer(receiver), "add_takeover_user", "userleave");
        String id = "3001_" + unique("c");
        Socket page = customer(id.substring(5));
        BlockingQueue<Object[]> greeting = events(page, "chatevent");

        assertThat(new JSONObject((String) emit(from, "changeService", sender, "", line, "x")[0]).getString("status"))
                .isEqualTo("error");
        assertThat(new JSONObject((String) emit(from, "changeService", sender, id, "", "x")[0]).getString("status"))
                .isEqualTo("error");
        assertThat(new JSONObject((String) emit(from, "changeService", sender, id, businessLine(false), "x")[0])
                .getString("status")).isEqualTo("success");
        assertThat(((JSONObject) next(back)[0]).getString("customerId")).isEqualTo(id);

        emit(from, "changeService", sender, id, line, "请处理退款");
        assertThat(((JSONObject) next(taken)[0]).getString("customerId")).isEqualTo(id);
        assertThat(((JSONObject) next(greeting)[0]).getString("message")).contains(receiver);
        assertThat(column("SELECT content FROM chatmessage WHERE customerName = ? AND type = 2 ORDER BY id DESC", id))
                .isEqualTo("请处理退款");

        eventually(() -> receiver.equals(column("SELECT servicerId FROM customermanage WHERE customerId = ?", id)));
        page.close();
        assertThat(((JSONObject) next(taken)[0]).getString("fromUserName")).isEqualTo(id);
    }
}
