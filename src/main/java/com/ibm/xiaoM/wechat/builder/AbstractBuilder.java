/*
 * Base for builders that turn an incoming WeChat XML message plus given content into an outgoing
 * XML reply, giving each subclass a logger named after its concrete class.
 */
package com.ibm.xiaoM.wechat.builder;

import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 获取请求消息，转换成另外一种消息返回
 * </pre>
 *
 */
public abstract class AbstractBuilder {
  protected final Logger logger = LoggerFactory.getLogger(this.getClass());

  public abstract WxMpXmlOutMessage build(String content, WxMpXmlMessage wxMessage,
      WxMpService service);

}
