/*
 * Base for WeChat MP message handlers, supplying a logger named after the concrete subclass.
 */
package com.ibm.xiaoM.wechat.handler;

import me.chanjar.weixin.mp.api.WxMpMessageHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 抽象的handler
 * </pre>
 *
 */
public abstract class AbstractHandler implements WxMpMessageHandler {
  protected Logger logger = LoggerFactory.getLogger(this.getClass());
}
