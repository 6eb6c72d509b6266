/*
 * Receives WeChat's server calls. GET answers the URL check by echoing echostr, and POST parses
 * the XML message, routes it and returns the reply as XML. Both reject a bad signature with 403
 * and an empty body before doing anything else.
 */
package com.ibm.xiaoM.wechat.controller;

import me.chanjar.weixin.mp.api.WxMpMessageRouter;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The URL that WeChat's server calls (plain mode): the server check, then the users' messages.
 */
@RestController
@RequestMapping("/wechat/portal")
public class WechatPortalController {

    @Autowired
    private WxMpService wxMpService;
    @Autowired
    private WxMpMessageRouter router;

    @GetMapping(produces = "text/plain;charset=utf-8")
    public ResponseEntity<String> check(@RequestParam String signature, @RequestParam String timestamp,
            @RequestParam String nonce, @RequestParam String echostr) {
        // The signature is checked against the configured token, so a request signed with another
        // token never reaches echostr or the router.
        if (!wxMpService.checkSignature(timestamp, nonce, signature)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("");
        }
        return ResponseEntity.ok(echostr);
    }

    @PostMapping(produces = "application/xml;charset=utf-8")
    public ResponseEntity<String> post(@RequestBody String requestBody, @RequestParam String signature,
            @RequestParam String timestamp, @RequestParam String nonce) {
        if (!wxMpService.checkSignature(timestamp, nonce, signature)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("");
        }
        WxMpXmlOutMessage outMessage = router.route(WxMpXmlMessage.fromXml(requestBody));
        // route gives null when no handler made a reply. In that case an empty body with status
        // 200 is sent instead of XML.
        return ResponseEntity.ok(outMessage == null ? "" : outMessage.toXml());
    }
}
