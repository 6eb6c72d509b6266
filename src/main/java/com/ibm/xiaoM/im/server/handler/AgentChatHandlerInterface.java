package com.ibm.xiaoM.im.server.handler;

import com.corundumstudio.socketio.SocketIOClient;
import com.ibm.callcenter.util.RedisSession;
import com.ibm.xiaoM.im.server.DTO.ChatMessageDTO;
import com.ibm.xiaoM.model.CustomerManage;

/** 这里面定义了一些接口，各类智能客服应该实现这些接口(规定的行为) */
public interface AgentChatHandlerInterface {
  /**
   * 处理消息准备，确保Customer在缓存中存放
   *
   * @param client 当前请求
   * @param userMap 缓存信息，类似Map
   * @param customerId 用户在缓存中存储的id
   * @param userIp 用户ip
   * @return 用户的基本信息
   */
  public CustomerManage CustomerMsPrepare(SocketIOClient client, RedisSession<String, Object> userMap, String customerId, String userIp);

  /**
   * 向用户传递消息
   * @param client      用户
   * @param chatObj  需要传递的消息
   */
  void SendMessageToUser(SocketIOClient client, ChatMessageDTO chatObj);

}
