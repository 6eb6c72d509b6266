/*
 * Posts XML in WeChat's format to /wechat/portal with a signed query and checks the database and
 * the list of sent messages at SENT. A text message creates the customer row (3002_ plus the
 * openid) from the profile the API returns, stores the chat message and leads to at least one
 * customer service message. A wrong token gets 403 for both the POST and the echostr check, and a
 * kf_create_session event gets an empty body and creates no customer.
 */
package com.ibm.xiaoM.wechat.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.util.RedisSessionUtil;
import com.ibm.xiaoM.AppTestBase;

import java.util.Arrays;
import java.util.List;

import me.chanjar.weixin.mp.api.WxMpService;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The test posts as WeChat's server does; the WeChat stand-in (stubs/wechat.py) answers the API calls.
 */
public class WechatPortalControllerTest extends AppTestBase {

    private static final String OPENID = "oXiaoMUser0003";
    /**
     * Sent messages for this openid are read from here as a JSON list; the tests compare its size
     * before and after.
     */
    private static final String SENT = "http://localhost:8094/sent?touser=" + OPENID;

    @Autowired
    private WxMpService wxMpService;
    @Autowired
    private RedisSessionUtil redisSessionUtil;

    @Test
    public void textMessageMakesTheCustomerAndTheReplyGoesOutAsCustomerServiceMessage() {
        String id = "3002_" + OPENID, text = unique("你好");
        // Clears any Redis session and customer row left by earlier runs, so the message must
        // create the customer again.
        redisSessionUtil.remove(id);
        jdbc.update("DELETE FROM customermanage WHERE customerId = ?", id);
        // The list also holds earlier runs, so the count before the post is the baseline.
        int sent = rest.getForObject(SENT, List.class).size();

        ResponseEntity<String> answer = post(text(OPENID, text), token());

        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
        // Name and position come from the user profile the API answers with; sourceKey keeps the
        // bare openid.
        assertThat(jdbc.queryForMap("SELECT customerName, position, sourceKey FROM customermanage WHERE customerId = ?", id))
                .containsEntry("customerName", "老王").containsEntry("position", "成都").containsEntry("sourceKey", OPENID);
        // In chatmessage the customerName column holds the prefixed customer id, not the name.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM chatmessage WHERE customerName = ? AND content = ?",
                Integer.class, id, text)).isEqualTo(1);
        assertThat(rest.getForObject(SENT, List.class).size()).isGreaterThan(sent);
    }

    @Test
    public void badSignatureIsRefused() {
        String text = unique("伪造");
        assertThat(post(text(OPENID, text), "wrong").getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM chatmessage WHERE content = ?", Integer.class, text)).isZero();
        // The verification GET echoes echostr back only when the signature matches.
        assertThat(rest.getForEntity(signed("wrong") + "&echostr=e1", String.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(rest.getForObject(signed(token()) + "&echostr=e1", String.class)).isEqualTo("e1");
    }

    @Test
    public void customerServiceSessionEventGetsAnEmptyAnswer() {
        String openid = unique("oKf");
        ResponseEntity<String> answer = post("<xml><ToUserName>gh_xiaom</ToUserName><FromUserName>" + openid
                + "</FromUserName><CreateTime>1</CreateTime><MsgType>event</MsgType><Event>kf_create_session</Event>"
                + "<KfAccount>kf1@gh_xiaom</KfAccount></xml>", token());
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The event is answered with nothing and no customer row is made for the openid.
        assertThat(answer.getBody()).isNullOrEmpty();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM customermanage WHERE customerId = ?", Integer.class,
                "3002_" + openid)).isZero();
    }

    /**
     * The token the server checks signatures against, taken from the configured WxMpService so the
     * test and the server agree.
     */
    private String token() {
        return wxMpService.getWxMpConfigStorage().getToken();
    }

    private static String text(String openid, String content) {
        // CreateTime is in seconds and MsgId comes from nanoTime, so each message differs from
        // earlier ones.
        return "<xml><ToUserName>gh_xiaom</ToUserName><FromUserName>" + openid + "</FromUserName><CreateTime>"
                + System.currentTimeMillis() / 1000 + "</CreateTime><MsgType>text</MsgType><Content>" + content
                + "</Content><MsgId>" + System.nanoTime() + "</MsgId></xml>";
    }

    /** The endpoint with the query WeChat's server adds: a timestamp, a nonce and their signature with the token. */
    private static String signed(String token) {
        // The timestamp is in seconds and the nonce is a fresh unique string.
        String[] parts = { token, String.valueOf(System.currentTimeMillis() / 1000), unique("") };
        String timestamp = parts[1], nonce = parts[2];
        // Sorting reorders parts in place, which is why timestamp and nonce were read first; token
        // "tk", timestamp "100" and nonce "n5" sort to "100", "n5", "tk", and the SHA-1 hex of
        // "100n5tk" is the signature.
        Arrays.sort(parts);
        return "/wechat/portal?signature=" + DigestUtils.sha1Hex(String.join("", parts)) + "&timestamp=" + timestamp
                + "&nonce=" + nonce;
    }

    private ResponseEntity<String> post(String xml, String token) {
        return rest.postForEntity(signed(token), xml, String.class);
    }
}
