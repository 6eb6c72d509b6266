package com.ibm.xiaoM.wechat.handler;

/**
 * <pre>
 * 扫描带参数二维码事件
 * 用户已关注时的事件推送
 * </pre>
 *
 */
public abstract class ScanHandler extends AbstractHandler {
}
