/*
 * Spring-managed WeChat handler for customer-service session events. It returns null for every
 * event, so no reply message is built, and it ignores the message, context, service and session
 * manager it receives.
 */
package com.ibm.xiaoM.wechat.handler;

import java.util.Map;

import me.chanjar.weixin.common.session.WxSessionManager;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;

import org.springframework.stereotype.Component;

/**
 * <pre>
 * 处理会话管理事件
 * </pre>
 *
 */
@Component
public class KfSessionHandler extends AbstractHandler {

  @Override
  public WxMpXmlOutMessage handle(WxMpXmlMessage wxMessage, Map<String, Object> context,
                                  WxMpService wxMpService, WxSessionManager sessionManager) {
    return null;
  }

}
