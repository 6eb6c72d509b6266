/*
 * Drives a customer's socket events end to end. Connecting registers the customer and tells a
 * servicer. A chat goes through the NLP service, and its answer is stored and copied to servicers.
 * The NLP reply can queue the customer for a servicer, and ratings are saved. Customer ids get the
 * 3001_ prefix on the server side.
 */
package com.ibm.xiaoM.im.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.util.RedisSessionUtil;

import io.socket.client.Socket;

import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CustomerEventsTest extends SocketTestBase {

    @Autowired
    private RedisSessionUtil redisSessionUtil;

    @Test
    public void aCustomerIsKeptWhileOnlineAndMovesToHistoryWhenGone() throws Exception {
        // A servicer with room on a fresh line listens for new and departing customers.
        BlockingQueue<Object[]> told = events(servicer(servicerAccount(businessLine(false), 5)), "adduser",
                "userleave_without_notification");
        String id = unique("c");
        Socket page = customer(id);
        assertThat(((JSONObject) next(told)[0]).getString("customerId")).isEqualTo("3001_" + id);
        assertThat(column("SELECT sourceType FROM customermanage WHERE customerId = ?", "3001_" + id)).isEqualTo("3001_");
        // The Redis session under the prefixed key holds at least these two entries.
        assertThat(redisSessionUtil.getSession("3001_" + id)).containsKeys("customer", "mostSigBits");

        Socket second = customer(id);
        // A second connection with the same id is the one dropped; the first stays.
        eventually(() -> !second.connected());
        assertThat(page.connected()).isTrue();

        page.close();
        // Leaving moves the row from customermanage to customerhistory and empties the session, so
        // all three are checked once the row is gone.
        eventually(() -> column("SELECT customerId FROM customermanage WHERE customerId = ?", "3001_" + id) == null);
        assertThat(column("SELECT customerId FROM customerhistory WHERE customerId = ?", "3001_" + id)).isNotNull();
        assertThat(redisSessionUtil.getSession("3001_" + id)).isEmpty();
        // The servicer's second event names the customer who left.
        assertThat(((JSONObject) next(told)[0]).getString("fromUserName")).isEqualTo("3001_" + id);
    }

    @Test
    public void aChatIsStoredCopiedToServicersAndAnsweredByTheNlpService() throws Exception {
        // Sets what the NLP service replies before the chat starts.
        nlpAnswers(0, "七天内可以退货");
        String servicerId = servicerAccount(businessLine(false), 5);
        Socket servicer = servicer(servicerId);
        BlockingQueue<Object[]> copies = events(servicer, "chatevent", "robotevent");
        String id = unique("c");
        Socket page = customer(id);
        BlockingQueue<Object[]> answers = events(page, "chatevent");

        page.emit("customerChat", new JSONObject().put("message", "怎么退货"));
        JSONObject answer = (JSONObject) next(answers)[0];
        assertThat(answer.getString("message")).isEqualTo("七天内可以退货");
        // recAnswer lists the answer first, then the question that was asked.
        assertThat(answer.getJSONArray("recAnswer").toString()).isEqualTo("[\"七天内可以退货\",\"怎么退货\"]");
        assertThat(answer.getJSONArray("ansUrls").getString(0)).isEqualTo("/files/guide.pdf");
        // Servicers see the customer's message first and then the answer.
        assertThat(((JSONObject) next(copies)[0]).getString("message")).isEqualTo("怎么退货");
        assertThat(((JSONObject) next(copies)[0]).getString("message")).isEqualTo("七天内可以退货");
        // The score is stored after the reply is sent, so it is polled for.
        eventually(() -> "0.6".equals(
                column("SELECT positiveScore FROM chatmessage WHERE customerName = ? AND type = 1", "3001_" + id)));

        long messageId = answer.getLong("messageId");
        // The key is judeType, spelled as the server reads it; status 1 means the judgement was
        // saved.
        JSONObject judged = (JSONObject) emit(page, "judgeMessage",
                new JSONObject().put("messageId", messageId).put("judeType", 1))[0];
        assertThat(judged.getInt("status")).isEqualTo(1);
        assertThat(column("SELECT judgeType FROM chatmessage WHERE id = ?", messageId)).isEqualTo("1");
        // A payload without messageId gives status 0.
        assertThat(((JSONObject) emit(page, "judgeMessage", new JSONObject())[0]).getInt("status")).isZero();
    }

    @Test
    public void theNlpServiceSendsCustomersToTheQueues() throws Exception {
        String line = businessLine(false);
        String servicerId = servicerAccount(line, 5);
        Socket servicer = servicer(servicerId);
        BlockingQueue<Object[]> offers = events(servicer, "add_rec_user", "add_takeover_user");

        // With NLP reply type 2 the servicer gets an offer of type 1; with type 3 below, an offer
        // of type 2.
        nlpAnswers(2, "这个问题请人工客服为您解答", line);
        String recommended = unique("c");
        customer(recommended).emit("customerChat", new JSONObject().put("message", "发票怎么开"));
        JSONObject offer = (JSONObject) next(offers)[0];
        assertThat(offer.getString("customerId")).isEqualTo("3001_" + recommended);
        assertThat(offer.getInt("type")).isEqualTo(1);

        nlpAnswers(3, "转人工", line);
        String takenOver = unique("c");
        Socket page = customer(takenOver);
        BlockingQueue<Object[]> answers = events(page, "chatevent");
        page.emit("customerChat", new JSONObject().put("message", "我要人工"));
        offer = (JSONObject) next(offers)[0];
        assertThat(offer.getString("customerId")).isEqualTo("3001_" + takenOver);
        assertThat(offer.getInt("type")).isEqualTo(2);
        // The first chatevent is skipped; the second is the message naming the servicer who took
        // over.
        next(answers);
        assertThat(((JSONObject) next(answers)[0]).getString("message")).contains(servicerId);
        // The row's servicerId is set asynchronously, so it is polled for.
        eventually(() -> servicerId.equals(
                column("SELECT servicerId FROM customermanage WHERE customerId = ?", "3001_" + takenOver)));
    }

    @Test
    public void aCustomerRatesItsServicer() throws Exception {
        String id = unique("c");
        Socket page = customer(id);
        // judgeType 0 with content and servicerId is saved under the customer's prefixed key.
        JSONObject ack = (JSONObject) emit(page, "judgeService",
                new JSONObject().put("judgeType", 0).put("content", "很好").put("servicerId", "kf9"))[0];
        assertThat(ack.getInt("status")).isEqualTo(1);
        assertThat(column("SELECT servicerKey FROM customerjudge WHERE customerKey = ? AND judgeType = 0", "3001_" + id))
                .isEqualTo("kf9");
        // Without judgeType or servicerId the ack has status 0.
        assertThat(((JSONObject) emit(page, "judgeService", new JSONObject().put("content", "x"))[0]).getInt("status"))
                .isZero();
    }
}
