/*
 * Drives the servicer namespace of the socket server end to end with real Socket.IO clients and
 * checks each effect in Redis and in the database. Each test makes its own business line and
 * servicer accounts, so rows never clash, and connects customers on the default namespace. It then
 * emits servicer events and reads their acknowledgements through emit, or waits for pushed events
 * through events and next. Tests that need a fixed NLP reply or another question client swap
 * fields on the live beans and put them back in a finally block or the @After hook, so the shared
 * beans are left as they were.
 */
package com.ibm.xiaoM.im.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.service.RedisService;
import com.ibm.xiaoM.client.QuestionManualClient;
import com.ibm.xiaoM.im.server.handler.WebServiceEventHandler;

import io.socket.client.Socket;

import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

public class ServicerEventsTest extends SocketTestBase {

    @Autowired
    private RedisService redisService;

    @Autowired
    private WebServiceEventHandler webServiceEventHandler;

    /**
     * Some events are acknowledged with a JSON string rather than a JSONObject; this casts the ack
     * to String and parses it, so it throws ClassCastException if the server acks with an object.
     */
    private static JSONObject json(Object ack) {
        return new JSONObject((String) ack);
    }

    /**
     * Builds the customerStatus payload with the servicer as fromUserName and the customer as
     * toUserName; the last test sends status 1 to take a customer and 0 to release it.
     */
    private static JSONObject status(String servicerId, String customerId, int status) {
        return new JSONObject().put("fromUserName", servicerId).put("toUserName", customerId).put("status", status);
    }

    @Test
    public void aServicerIsOnlineUnderItsLineUntilItsLastConnectionLeaves() throws Exception {
        String line = businessLine(false);
        String servicerId = servicerAccount(line, 5);
        Socket first = servicer(servicerId);
        BlockingQueue<Object[]> mustLeave = events(first, "must_leave");
        // The Redis hash is keyed by the business line id, with one field per online servicer.
        assertThat(redisService.hmGet(line, servicerId)).isNotNull();
        assertThat(column("SELECT status FROM custservicerep WHERE acctNo = ?", servicerId)).isEqualTo("1");

        Socket second = servicer(servicerId);
        // Waiting for must_leave proves the server saw the second login before the first socket is
        // closed.
        next(mustLeave);
        first.close();
        // A fixed pause lets the server handle the disconnect; the entry must still be there
        // because the second socket is open.
        Thread.sleep(500);
        assertThat(redisService.hmGet(line, servicerId)).isNotNull();
        second.close();
        // The removal happens after the disconnect, so this polls for up to ten seconds instead of
        // asserting at once.
        eventually(() -> redisService.hmGet(line, servicerId) == null);
        assertThat(column("SELECT status FROM custservicerep WHERE acctNo = ?", servicerId)).isEqualTo("0");
    }

    @Test
    public void aServicerChatsWithACustomerButNotInSensitiveWords() throws Exception {
        // Every customer message gets NLP flag 2 and this fixed reply; that reply is the first
        // chatevent the customer receives and is drained below.
        nlpAnswers(2, "请稍等，客服马上回答");
        QuestionManualClient questions = Mockito.mock(QuestionManualClient.class);
        // The real client is kept so the finally block can put it back on the shared handler bean.
        Object backOffice = ReflectionTestUtils.getField(webServiceEventHandler, "questionManualClient");
        ReflectionTestUtils.setField(webServiceEventHandler, "questionManualClient", questions);
        try {
            // A unique word cannot match words other tests inserted; the reload request comes
            // after the insert so the new row is in the list the chat check uses.
            String word = unique("违禁");
            jdbc.update("INSERT INTO sensitiveword (word) VALUES (?)", word);
            rest.getForObject("/sensitive/reload", String.class);
            Socket servicer = servicer(servicerAccount(businessLine(false), 5));
            String id = unique("c");
            Socket page = customer(id);
            BlockingQueue<Object[]> received = events(page, "chatevent");
            page.emit("customerChat", new JSONObject().put("message", "积分怎么兑换"));
            // Drains the NLP reply, so the next item in this queue can only be the servicer's
            // message.
            next(received);

            // The same JSONObject is reused; each put below overwrites its message before it is
            // sent.
            JSONObject chat = new JSONObject().put("fromUserName", "kf").put("toUserName", "3001_" + id);
            // Status 0 means the message was refused; the empty poll at the end confirms it never
            // reached the customer.
            assertThat(json(emit(servicer, "servicerChat", chat.put("message", "请看" + word))[0]).getInt("status")).isZero();
            assertThat(column("SELECT type FROM servicersensitivemsg WHERE customerId = ?", "3001_" + id)).isEqualTo("0");
            assertThat(json(emit(servicer, "servicerChat", chat.put("message", "在积分商城兑换"))[0]).getInt("status"))
                    .isEqualTo(1);
            JSONObject answer = (JSONObject) next(received)[0];
            assertThat(answer.getString("message")).isEqualTo("在积分商城兑换");
            assertThat(column("SELECT content FROM chatmessage WHERE id = ?", answer.getLong("messageId")))
                    .isEqualTo("在积分商城兑换");
            // The manual-question client gets the customer's question paired with the servicer's
            // answer, with null for the other two arguments.
            Mockito.verify(questions).save(null, "积分怎么兑换", "在积分商城兑换", null);
            assertThat(received.poll()).isNull();
        } finally {
            ReflectionTestUtils.setField(webServiceEventHandler, "questionManualClient", backOffice);
        }
    }

    @Test
    public void aServicerRemovesOnlyOfflineCustomersAndAsksOnlineWebCustomersForARating() throws Exception {
        Socket servicer = servicer(servicerAccount(businessLine(false), 5));
        String id = unique("c");
        Socket page = customer(id);
        BlockingQueue<Object[]> asked = events(page, "judge_service");
        assertThat(json(emit(servicer, "removeuser", "3001_" + id)[0]).getString("status")).isEqualTo("error");
        JSONObject judge = new JSONObject().put("customerId", "3001_" + id).put("servicerId", "kf");
        // judgeService acks with a JSONObject directly, not a string, so json is not used here.
        assertThat(((JSONObject) emit(servicer, "judgeService", judge)[0]).getInt("status")).isEqualTo(1);
        assertThat(((JSONObject) next(asked)[0]).getString("servicerId")).isEqualTo("kf");
        judge.put("customerId", "3002_" + id);
        assertThat(((JSONObject) emit(servicer, "judgeService", judge)[0]).getInt("status")).isZero();

        // This customer has a database row but no socket, which is what lets the removal succeed.
        String offline = unique("3001_gone");
        jdbc.update("INSERT INTO customermanage (customerId, sourceType) VALUES (?, '3001_')", offline);
        assertThat(json(emit(servicer, "removeuser", offline)[0]).getString("status")).isEqualTo("success");
        assertThat(column("SELECT customerId FROM customermanage WHERE customerId = ?", offline)).isNull();
        assertThat(column("SELECT customerId FROM customerhistory WHERE customerId = ?", offline)).isEqualTo(offline);
    }

    @Test
    public void aServicerPagesFindsAndReadsItsCustomers() throws Exception {
        nlpAnswers(0, "您好");
        String servicerId = servicerAccount(businessLine(false), 5);
        Socket servicer = servicer(servicerId);
        String id = unique("c");
        Socket page = customer(id);
        BlockingQueue<Object[]> received = events(page, "chatevent");
        page.emit("customerChat", new JSONObject().put("message", "你好"));
        next(received);

        // The arguments are servicer id, page 1, page size 1000 and the customer types joined by
        // &&; the ack carries a status first, the list at index 2 and a count at index 3.
        Object[] listed = emit(servicer, "pagechange", servicerId, 1, 1000, "0&&1&&2");
        assertThat(listed[0]).isEqualTo("success");
        assertThat(listed[2].toString()).contains("3001_" + id);
        assertThat((Integer) listed[3]).isGreaterThanOrEqualTo(1);
        // Types that are not numbers make the server answer error.
        assertThat(emit(servicer, "pagechange", servicerId, 1, 10, "a&&b")[0]).isEqualTo("error");

        JSONArray found = (JSONArray) emit(servicer, "findCustomer", id, servicerId)[0];
        assertThat(found.length()).isEqualTo(1);
        assertThat(found.getJSONObject(0).getString("customerId")).isEqualTo("3001_" + id);
        Socket other = servicer(servicerAccount(businessLine(false), 5));
        assertThat(emit(other, "pagechange", servicerId, 1, 1000, "0&&1&&2")).isEmpty();
        assertThat(emit(other, "findCustomer", id, servicerId)).isEmpty();
        // An empty type and id on the servicer namespace also get an ack with no arguments.
        Socket unnamed = connect(namespace, "", "");
        assertThat(emit(unnamed, "findCustomer", id, "")).isEmpty();

        // History is returned oldest first: the customer's text, then the reply set by nlpAnswers.
        Object[] shown = emit(servicer, "showMessage", "3001_" + id);
        JSONArray messages = (JSONArray) shown[0];
        assertThat(messages.getJSONObject(0).getString("content")).isEqualTo("你好");
        assertThat(messages.getJSONObject(1).getString("content")).isEqualTo("您好");
    }

    @Test
    public void aServicerTakesOverReleasesAndMarksACustomer() throws Exception {
        String line = businessLine(false);
        String servicerA = servicerAccount(line, 5);
        String servicerB = servicerAccount(line, 5);
        Socket a = servicer(servicerA);
        Socket b = servicer(servicerB);
        BlockingQueue<Object[]> typeChanges = events(b, "user_type_change");
        String id = "3001_" + unique("c");
        // The server adds the 3001_ prefix itself, so substring(5) passes the id without its five
        // prefix characters.
        customer(id.substring(5));

        assertThat(json(emit(a, "customerStatus", status(servicerA, id, 1))[0]).getString("status")).isEqualTo("success");
        assertThat(column("SELECT servicerId FROM customermanage WHERE customerId = ?", id)).isEqualTo(servicerA);
        assertThat(json(emit(b, "customerStatus", status(servicerB, id, 1))[0]).getString("status"))
                .isEqualTo("has_distributed");
        a.close();
        // Once servicer A has disconnected, its hold no longer blocks B from taking the customer.
        Thread.sleep(500);
        assertThat(json(emit(b, "customerStatus", status(servicerB, id, 1))[0]).getString("status")).isEqualTo("success");
        JSONObject released = json(emit(b, "customerStatus", status(servicerB, id, 0))[0]);
        assertThat(released.getBoolean("reset")).isFalse();
        // Release leaves an empty string in servicerId; column would return null only if the row
        // were gone.
        assertThat(column("SELECT servicerId FROM customermanage WHERE customerId = ?", id)).isEmpty();

        assertThat(emit(b, "typeChange", id, 3)[0]).isEqualTo("success");
        assertThat(((JSONObject) next(typeChanges)[0]).getInt("status")).isEqualTo(3);
        assertThat(column("SELECT type FROM customermanage WHERE customerId = ?", id)).isEqualTo("3");
        assertThat(json(emit(b, "customerStatus", status(servicerB, "3001_gone", 1))[0]).getString("status"))
                .isEqualTo("userleave");
    }
}
