/*
 * Base for the socket tests. connect opens a real Socket.IO client over websocket with the client
 * kind and id in the query, waits for the connect event and records the socket so the @After hook
 * closes it. emit adds an Ack callback and blocks for the server's reply, while events gathers
 * pushed events into a queue that next reads; both give up after ten seconds. nlpAnswers replaces
 * the workflow client on ChatEventService with a Mockito mock and keeps the first original for
 * closeSockets to restore. businessLine, servicerAccount and column write and read tables through
 * the jdbc template from AppTestBase.
 */
package com.ibm.xiaoM.im.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.model.BackMessage;
import com.ibm.xiaoM.AppTestBase;
import com.ibm.xiaoM.client.WorkFlowClient;
import com.ibm.xiaoM.service.ChatEventService;
import com.ibm.xiaoM.utils.Result;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Real Socket.IO clients against the app's socket server: customers on the default namespace,
 * servicers on the service namespace. The NLP service is outside: a test answers for it.
 */
public abstract class SocketTestBase extends AppTestBase {

    @Value("${xiaom.im.server.port}")
    private int port;

    @Value("${xiaom.im.server.namespace}")
    protected String namespace;

    @Autowired
    private ChatEventService chatEventService;

    /**
     * Every socket opened by connect; all are closed after each test so the server sees the
     * disconnects.
     */
    private final List<Socket> sockets = new ArrayList<>();

    /**
     * The ChatEventService client as it was before the first nlpAnswers call in this test; null
     * means there is nothing to restore.
     */
    private Object workFlowClient;

    @After
    public void closeSockets() throws InterruptedException {
        sockets.forEach(Socket::close);
        if (workFlowClient != null) {
            ReflectionTestUtils.setField(chatEventService, "workFlowClient", workFlowClient);
        }
        // Gives the server time to handle the disconnects before the next test connects.
        Thread.sleep(300);
    }

    /**
     * The NLP service answers every message with flag and content (result 1), the business keys
     * given.
     */
    protected void nlpAnswers(int flag, String content, String... businessKeys) {
        BackMessage answer = new BackMessage();
        answer.setFlag(flag);
        answer.setContent(content);
        // No business keys gives null rather than an empty list.
        answer.setBusinessKeys(businessKeys.length == 0 ? null : Arrays.asList(businessKeys));
        answer.setRecList(Arrays.asList("怎么退货"));
        answer.setAnswerURL(Arrays.asList("/files/guide.pdf"));
        answer.setEmotion(Arrays.asList(0.6, 0.1, 0.5));
        Result<BackMessage> result = new Result<>();
        result.setResult(1);
        result.setModel(answer);
        WorkFlowClient client = Mockito.mock(WorkFlowClient.class);
        Mockito.when(client.workFlowGet(Mockito.anyString())).thenReturn(result);
        // Only the first swap saves the field, so a second nlpAnswers call in one test cannot save
        // the earlier mock as the original.
        if (workFlowClient == null) {
            workFlowClient = ReflectionTestUtils.getField(chatEventService, "workFlowClient");
        }
        ReflectionTestUtils.setField(chatEventService, "workFlowClient", client);
    }

    protected Socket customer(String id) throws Exception {
        return connect("", "thisisacustomertoken", id);
    }

    protected Socket servicer(String acctNo) throws Exception {
        return connect(namespace, "xiaomservicetoken", acctNo);
    }

    protected Socket connect(String path, String type, String id) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives every call its own connection even for the same URL, which the two-login
        // test needs; with reconnection off a closed socket stays closed.
        options.forceNew = true;
        options.reconnection = false;
        options.transports = new String[] {"websocket"};
        // The server reads the client kind from type (the token strings above) and the account or
        // customer id from id.
        options.query = "type=" + type + "&id=" + id;
        Socket socket = IO.socket("http://localhost:" + port + path, options);
        CompletableFuture<Object> connected = new CompletableFuture<>();
        socket.once(Socket.EVENT_CONNECT, args -> connected.complete(true));
        socket.connect();
        // Fails the test if the connect event does not come within ten seconds; the socket is
        // recorded only after that.
        connected.get(10, TimeUnit.SECONDS);
        sockets.add(socket);
        // A short pause so the server's connect handling, such as putting a servicer in Redis, has
        // run before the test asserts on it.
        Thread.sleep(300);
        return socket;
    }

    /**
     * What the server sends the socket under these event names, from now on.
     */
    protected BlockingQueue<Object[]> events(Socket socket, String... names) {
        BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();
        for (String name : names) {
            socket.on(name, args -> {
                // If the server asks for an acknowledgement, the trailing Ack is called with no
                // arguments before the arguments are queued.
                if (args.length > 0 && args[args.length - 1] instanceof Ack) {
                    ((Ack) args[args.length - 1]).call();
                }
                queue.add(args);
            });
        }
        return queue;
    }

    protected static Object[] next(BlockingQueue<Object[]> queue) throws InterruptedException {
        // Waits up to ten seconds and fails with the description "an event" if nothing came.
        Object[] args = queue.poll(10, TimeUnit.SECONDS);
        assertThat(args).as("an event").isNotNull();
        return args;
    }

    /**
     * Emits the event and waits for the server's acknowledgement.
     */
    protected static Object[] emit(Socket socket, String event, Object... args) throws Exception {
        CompletableFuture<Object[]> ack = new CompletableFuture<>();
        // Copies the arguments into an array one longer and puts the Ack last, where Socket.IO
        // takes it as the reply callback; emit(s, "x", "a") sends ["a", ack], and the server's
        // reply arguments complete the future.
        Object[] withAck = Arrays.copyOf(args, args.length + 1);
        withAck[args.length] = (Ack) ack::complete;
        socket.emit(event, withAck);
        return ack.get(10, TimeUnit.SECONDS);
    }

    protected String businessLine(boolean isDefault) {
        GeneratedKeyHolder key = new GeneratedKeyHolder();
        // Inserts a businessclass row with a unique name and returns the generated id column as a
        // string.
        jdbc.update(c -> {
            java.sql.PreparedStatement insert = c.prepareStatement(
                    "INSERT INTO businessclass (name, isDefault) VALUES (?, ?)", new String[] {"id"});
            insert.setString(1, unique("line"));
            insert.setInt(2, isDefault ? 1 : 0);
            return insert;
        }, key);
        return key.getKey().toString();
    }

    protected String servicerAccount(String businessId, int upLimited) {
        String acctNo = unique("kf");
        jdbc.update("INSERT INTO custservicerep (acctNo, businessId, upLimited) VALUES (?, ?, ?)", acctNo,
                Integer.valueOf(businessId), upLimited);
        return acctNo;
    }

    protected String column(String sql, Object... args) {
        List<String> values = jdbc.queryForList(sql, String.class, args);
        // Gives the first column of the first row, or null when no row matches.
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Waits until the condition holds, for at most ten seconds.
     */
    protected static void eventually(Supplier<Boolean> condition) throws InterruptedException {
        // Checks up to 100 times, 100 ms apart, then asserts once more so a success on the last
        // wait still passes.
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertThat(condition.get()).isTrue();
    }
}
