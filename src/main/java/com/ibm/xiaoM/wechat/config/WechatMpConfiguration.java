/*
 * Builds the WeChat official-account client from the wechat.mp.* settings, and the router that
 * WechatPortalController hands every incoming message to. The router tries its rules in the order
 * they are added and stops at the first match. That is why the specific events come before the
 * catch-all rules.
 */
package com.ibm.xiaoM.wechat.config;

import com.ibm.xiaoM.wechat.handler.KfSessionHandler;
import com.ibm.xiaoM.wechat.handler.MsgHandler;
import com.ibm.xiaoM.wechat.handler.NullHandler;
import com.ibm.xiaoM.wechat.handler.StoreCheckNotifyHandler;

import me.chanjar.weixin.common.api.WxConsts.XmlMsgType;
import me.chanjar.weixin.mp.api.WxMpInMemoryConfigStorage;
import me.chanjar.weixin.mp.api.WxMpMessageRouter;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;
import me.chanjar.weixin.mp.constant.WxMpEventConstants;
import me.chanjar.weixin.mp.constant.WxMpEventConstants.CustomerService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The WeChat official account that the app answers for (wechat.mp.*).
 */
@Configuration
public class WechatMpConfiguration {

    @Value("${wechat.mp.appId}")
    private String appId;

    @Value("${wechat.mp.secret}")
    private String secret;

    @Value("${wechat.mp.token}")
    private String token;

    @Value("${wechat.mp.aesKey}")
    private String aesKey;

    @Bean
    public WxMpService wxMpService() {
        // Keeps the settings, and the access token the library fetches, in this process's memory
        // only.
        WxMpInMemoryConfigStorage config = new WxMpInMemoryConfigStorage();
        config.setAppId(appId);
        config.setSecret(secret);
        // checkSignature in WechatPortalController hashes this token together with the timestamp
        // and nonce.
        config.setToken(token);
        config.setAesKey(aesKey);
        WxMpService service = new WxMpServiceImpl();
        service.setWxMpConfigStorage(config);
        return service;
    }

    /**
     * Session events, store review and the other events (menu links...) get no reply; every other
     * message goes into the chat flow.
     */
    @Bean
    public WxMpMessageRouter wxMpMessageRouter(WxMpService wxMpService, KfSessionHandler kfSessionHandler,
            StoreCheckNotifyHandler storeCheckNotifyHandler, NullHandler nullHandler, MsgHandler msgHandler) {
        WxMpMessageRouter router = new WxMpMessageRouter(wxMpService);
        // One rule per customer-service session event, all sent to the same handler.
        for (String event : new String[] { CustomerService.KF_CREATE_SESSION, CustomerService.KF_CLOSE_SESSION,
                CustomerService.KF_SWITCH_SESSION }) {
            // async(false) runs the handler on the request thread, so its reply can go back in the
            // same HTTP response. An async rule would make route return null instead.
            router.rule().async(false).msgType(XmlMsgType.EVENT).event(event).handler(kfSessionHandler).end();
        }
        router.rule().async(false).msgType(XmlMsgType.EVENT).event(WxMpEventConstants.POI_CHECK_NOTIFY)
                .handler(storeCheckNotifyHandler).end();
        // Must stay after the specific event rules and before the final catch-all, because the
        // first matching rule wins.
        router.rule().async(false).msgType(XmlMsgType.EVENT).handler(nullHandler).end();
        router.rule().async(false).handler(msgHandler).end();
        return router;
    }
}
