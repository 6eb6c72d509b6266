/*
 * Handles the browser Socket.IO connection for both customers and servicers, telling them apart by
 * the handshake "type" parameter and identifying them by the "id" parameter. Connect and
 * disconnect keep Redis in step with the live socket: web customers get a session keyed by
 * MarkUtils.WEB_TAG plus id, and servicers get hash entries keyed by business id. Each entry
 * stores the connection's session-id halves, so an earlier connection can be found and a duplicate
 * page or a second login can be detected. Chat events go to ChatEventService with this handler
 * passed as the AgentChatHandlerInterface. The two judge events store ratings and always answer
 * with a StatusDTO ack (1 on success, 0 on failure).
 */
package com.ibm.xiaoM.im.server.handler;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.VoidAckCallback;
import com.corundumstudio.socketio.annotation.OnConnect;
import com.corundumstudio.socketio.annotation.OnDisconnect;
import com.corundumstudio.socketio.annotation.OnEvent;
import com.ibm.callcenter.model.CustomerJudge;
import com.ibm.callcenter.service.RedisService;
import com.ibm.callcenter.util.RedisSession;
import com.ibm.callcenter.util.RedisSessionUtil;
import com.ibm.xiaoM.core.XMDataContext;
import com.ibm.xiaoM.im.server.DTO.ChatMessageDTO;
import com.ibm.xiaoM.im.server.DTO.JudeMessageDTO;
import com.ibm.xiaoM.im.server.DTO.JudgeServiceDTO;
import com.ibm.xiaoM.im.server.DTO.StatusDTO;
import com.ibm.xiaoM.model.ChatMessage;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.ChatEventService;
import com.ibm.xiaoM.service.ChatMessageService;
import com.ibm.xiaoM.service.CustServiceRepService;
import com.ibm.xiaoM.service.CustomerHistoryService;
import com.ibm.xiaoM.service.CustomerJudgeService;
import com.ibm.xiaoM.service.CustomerManageService;
import com.ibm.xiaoM.utils.CustomerAndServiceUtil;
import com.ibm.xiaoM.utils.MarkUtils;
import com.ibm.xiaoM.utils.NameUtil;
import com.ibm.xiaoM.utils.SendMessageUtil;

import java.net.InetSocketAddress;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class WebEventHandler implements AgentChatHandlerInterface {

  private static final Logger logger = LoggerFactory.getLogger(WebEventHandler.class);
  /**
   * These are handshake "type" values that select the customer or servicer path; any other value
   * makes connect and disconnect do nothing.
   */
  private static final String CUSTOMERTOKEN = "thisisacustomertoken";
  private static final String SERVICETOKEN = "xiaomservicetoken";


  /**
   * This is the expiry passed with the servicer hash entries written on connect.
   */
  @Value("${ibm.xiaom.redis.timeout.kefu}")
  private long KFRedisTime;

  /**
   * This is the expiry used when the customer session is saved on connect.
   */
  @Value("${ibm.xiaom.redis.timeout.client}")
  private long ClientRedisTime;

  @Autowired
  private RedisSessionUtil redisSessionUtil;
  @Autowired
  private CustomerAndServiceUtil customerAndServiceUtil;
  @Autowired private CustomerManageService customerManageService;
  @Autowired private CustomerHistoryService customerHistoryService;
  @Autowired private ChatEventService chatEventService;

  @Autowired private RedisService redisService;
  @Autowired private CustServiceRepService custServiceRepService;

  @Autowired private SendMessageUtil sendMessageUtil;

  // 消息服务
  @Autowired private ChatMessageService chatMessageService;

  // 评价服务
  @Autowired private CustomerJudgeService customerJudgeService;

  @Value("${mq.takeover.routingkey}")
  private String mqTakeOverRoutingKey ;

  @OnConnect
  public void onConnect(SocketIOClient client) {
    String token = client.getHandshakeData().getSingleUrlParam("type");
    String id = client.getHandshakeData().getSingleUrlParam("id");
    String ip = getIP(client);
    if (CUSTOMERTOKEN.equals(token)) {
      // 用户
      id = (MarkUtils.WEB_TAG+id);
      RedisSession<String, Object> redisSession = redisSessionUtil.getSession(id);
      // This is the duplicate-page guard. If the stored customer's earlier client is still open,
      // the new connection gets a notice and is dropped, and the session is left unchanged.
      if (redisSession.containsKey("customer")) {
        SocketIOClient oldClient = customerAndServiceUtil.getCustomerClient(redisSession, id);
        if (oldClient != null && oldClient.isChannelOpen()) {
          ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
          chatMessageDTO.setMessage("系统检测到您已经在相同的浏览器中打开了一个界面，当前界面无法使用");
          client.sendEvent(XMDataContext.MessageTypeEnum.CHATEVENT.toString(), chatMessageDTO);
          client.disconnect();
          return;
        }
      }
      // These are written after the duplicate check so that the check still saw the earlier
      // connection's values.
      Long mostSigBits = client.getSessionId().getMostSignificantBits();
      Long leastSigBits = client.getSessionId().getLeastSignificantBits();
      redisSession.put("mostSigBits", mostSigBits);
      redisSession.put("leastSigBits", leastSigBits);
      CustomerManage customer;
      // On a first visit this builds a customer with a generated name, and getOrInsert reuses any
      // stored record. Otherwise the cached customer is written back to the database.
      if(!redisSession.containsKey("customer")) {
        CustomerManage customer_temp = new CustomerManage(id, NameUtil.makeName(id),MarkUtils.WEB_TAG, ip);
        customer = customerManageService.getOrInsert(id, customer_temp);
        redisSession.put("customer", customer);
      }else{
        customer = (CustomerManage)redisSession.get("customer");
        //用户之前登录过，在这里更新用户信息
        customerManageService.insertOrUpdate(customer);
      }
      // The customer and the session bits reach Redis only here, together, with ClientRedisTime as
      // the expiry.
      redisSessionUtil.setSession(id, redisSession, ClientRedisTime);

      sendMessageUtil.broadCastCustomerAdd(customer);
      logger.info("用户{}已上线", customer.getCustomerName());
    } else if (SERVICETOKEN.equals(token)) {
      // 客服
      if (id == null || id.length() == 0) {
        client.disconnect();
        return;
      }

      // Only an account that this lookup finds may connect; an empty or unknown id is
      // disconnected.
      CustServiceRep custServiceRep = custServiceRepService.selectCustByCustName(id);
      if (custServiceRep == null) {
        logger.info("没有找到accNo为{}的客服", id);
        client.disconnect();
        return;
      }
      // This is read before the new session bits are stored, so it still resolves to the previous
      // login, if any.
      SocketIOClient oldClient = customerAndServiceUtil.getServicerClient(id);
      Long mostSigBits = client.getSessionId().getMostSignificantBits();
      Long leastSigBits = client.getSessionId().getLeastSignificantBits();
      custServiceRep.setMostSigBits(mostSigBits);
      custServiceRep.setLeastSigBits(leastSigBits);

      // Two entries are written. The first is a per-business hash (key is businessId in base 10,
      // field is the account id) holding the servicer with its session bits. The second is a
      // global map from account number to businessId, which disconnect reads back.
      redisService.hmPut(Long.toString(custServiceRep.getBusinessId(), 10), id, custServiceRep,KFRedisTime);
      redisService.hmPut(
          "business_custServiceID_map", custServiceRep.getAcctNo(), custServiceRep.getBusinessId());

      // Status 1 is what the comment below calls online. If the update throws, the client is
      // disconnected, but the Redis entries above stay.
      try {
        // 将客服的状态设置成在线
        custServiceRepService.updateCustStatus(1, id);
        logger.info("客服{}已上线", id);
        // The older connection is only sent MUST_LEAVE here; this method does not disconnect it.
        if (oldClient != null && oldClient.isChannelOpen()) {
          ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
          chatMessageDTO.setMessage("系统检测到该账号在其它地方登录，您已经强制下线");
          oldClient.sendEvent(XMDataContext.MessageTypeEnum.MUST_LEAVE.toString(), chatMessageDTO);
        }

      } catch (Exception e) {
        logger.error("将客服{}的状态设置成在线，设置失败", id);
        client.disconnect();
      }
    }
  }

  @OnDisconnect
  public void onDisconnect(SocketIOClient client) {
    String token = client.getHandshakeData().getSingleUrlParam("type");
    System.out.println(token+" "+client.getHandshakeData().getAddress());
    if (CUSTOMERTOKEN.equals(token)) {
      // 用户
      String id = getId(client);
      id = MarkUtils.WEB_TAG+id;
      //断开的不是当前有效的连接（重复打开的界面）时直接返回
      RedisSession<String, Object> redisSession =  redisSessionUtil.getSession(id);
      // A closing duplicate page returns here before any cleanup, because the stored session
      // points at a different client. No open-channel check is needed for that.
      if (redisSession.containsKey("customer")) {
        SocketIOClient oldClient = customerAndServiceUtil.getCustomerClient(redisSession, id);
        if (oldClient != null && !client.equals(oldClient)) {
          logger.info("关闭重新打开的界面");
          return;
        }
      }
      logger.info("用户{}，已下线", id);
          // 在redis中，找到这条信息 ，拿出来看是否正在与人工客服聊天或在转接状态
      CustomerManage customer = (CustomerManage) redisSession.getOrDefault("customer", null);
      if(customer != null) {
        String servicerId = customer.getServicerId();
        //将这个客户的客服的处理用户数减一
        customerAndServiceUtil.subServicerProcessingNum(customer);
        // The servicer is notified when status is TAKE_OVER_NOT_HANDLE or TAKE_OVER_ALREADY, or
        // when type is RECOMMEND or TAKE_OVER and status is not TAKE_OVER_WAIT. For example, a
        // TAKE_OVER customer still in TAKE_OVER_WAIT falls to the broadcast branch.
        if (customer.getStatus()== XMDataContext.UserStatus.TAKE_OVER_NOT_HANDLE || customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_ALREADY || ((customer.getType()==XMDataContext.UserType.RECOMMEND||customer.getType()==XMDataContext.UserType.TAKE_OVER) && customer.getStatus()!=XMDataContext.UserStatus.TAKE_OVER_WAIT)) {
          // 在客服聊天或转接中，对客服进行通知
          SocketIOClient servicer = customerAndServiceUtil.getServicerClient(servicerId);
          if (servicer != null && servicer.isChannelOpen()) {
            ChatMessageDTO chatObject = new ChatMessageDTO();
            chatObject.setFromUserName(id);
            chatObject.setMessage("用户离线");
            servicer.sendEvent(XMDataContext.MessageTypeEnum.USERLEAVE.toString(), chatObject);
          }
        } else {
          //没有其它操作直接广播给所有用户离线，直接下线就好
          sendMessageUtil.broadCastCustomerLeaveWithoutNofification(customer.getCustomerId());
        }
      }


      // The session is removed only after the customer was read from it above. The history
      // transfer runs even when no customer was cached.
      redisSessionUtil.remove(id);
      customerHistoryService.transferByCutomerId(id);
      logger.info("用户已从数据库删除");
    } else if (SERVICETOKEN.equals(token)) {
      // 客服
      String id = getId(client);
      if(id == null){
        return;
      }

      // An older connection that closes after being replaced by a newer login returns here, so it
      // cannot mark the live login offline.
      SocketIOClient effectiveClient = customerAndServiceUtil.getServicerClient(id);
      if(effectiveClient!=null && !client.equals(effectiveClient)) {
        return;
      }

      // This reads the reverse map written on connect. It is null when the account was never
      // registered or was already cleaned up, and then nothing changes.
      Integer businessId = (Integer) redisService.hmGet("business_custServiceID_map", id);

      if (businessId != null) {
        redisService.hmDelete(String.valueOf(businessId), id);
        redisService.hmDelete("business_custServiceID_map", id);
        custServiceRepService.updateCustStatus(0, id);
      }
      logger.info("客服{}, 已下线", id);
    }
  }

  @OnEvent(value = "customerChat")
  public void customerChatEvent(SocketIOClient client, AckRequest request, ChatMessageDTO data) {
    // The sender is set from the handshake id, so any fromUserName sent by the client is
    // overwritten. Replies come back through SendMessageToUser because this handler is passed
    // along.
    String id = MarkUtils.WEB_TAG+getId(client);
    data.setFromUserName(id);
    String ip = getIP(client);
    logger.info("网页端用户{}问题：{}", id, data.getMessage());
    chatEventService.ChatWithServicer(this, client, id, ip, data);
  }


  @OnEvent("judgeMessage")
  public void judgeMessage(SocketIOClient client, AckRequest request, JudeMessageDTO judeMessageDTO) {
    try {
      // Both a message id and a judge type are required; a null of either is answered with status
      // 0 and nothing is written.
      if (judeMessageDTO == null || judeMessageDTO.getMessageId() == null || judeMessageDTO.getJudeType() == null) {
        StatusDTO statusDTO = new StatusDTO();
        statusDTO.setStatus(0);
        statusDTO.setMessage("出现了空值，暂时无法进行评价");
        request.sendAckData(statusDTO);
        return;
      }
      logger.info("用户{}对消息{}进行了评价，评价结果为{}",
              MarkUtils.WEB_TAG+getId(client), judeMessageDTO.getMessageId(), judeMessageDTO.getJudeType());
      // The update carries only the id and the judge type, and updateById applies it.
      ChatMessage chatMessage = new ChatMessage();
      chatMessage.setId(judeMessageDTO.getMessageId());
      chatMessage.setJudgeType(judeMessageDTO.getJudeType());
      chatMessageService.updateById(chatMessage);
      StatusDTO statusDTO = new StatusDTO();
      statusDTO.setStatus(1);
      statusDTO.setMessage("评价成功");
      request.sendAckData(statusDTO);
    } catch (Exception e) {
      e.printStackTrace();
      StatusDTO statusDTO = new StatusDTO();
      statusDTO.setStatus(0);
      statusDTO.setMessage("消息评价出错，暂时无法使用");
      request.sendAckData(statusDTO);
    }
  }

  @OnEvent("judgeService")
  public void judgeService(SocketIOClient client, AckRequest request, JudgeServiceDTO judgeServiceDTO) {
    try {
      String userid = getId(client);
      String customerId = MarkUtils.WEB_TAG + userid;
      // An empty handshake id is rejected. It is checked without the prefix, since the prefixed
      // customerId is never empty.
      if (judgeServiceDTO == null || StringUtils.isEmpty(userid)) {
        StatusDTO statusDTO = new StatusDTO();
        statusDTO.setStatus(0);
        statusDTO.setMessage("您请求的参数有误，暂时无法为您提供评价服务！");
        request.sendAckData(statusDTO);
        return;
      }
      if (judgeServiceDTO != null && judgeServiceDTO.getJudgeType() != null) {
        CustomerJudge customerJudge = new CustomerJudge();
        String servicerId = null;
        RedisSession<String, Object> userMapTemp = redisSessionUtil.getSession(customerId);
        // The servicer is chosen in this order: the customer's current servicer, then the
        // session's "last_service_id", then the servicerId sent in the DTO.
        CustomerManage customerManage = customerAndServiceUtil.getCustomerInRedisAndSql(userMapTemp, customerId);
        // 获取到当前用户信息
        if (customerManage != null) {
          // The stored customer id replaces the one built from the handshake.
          customerId = customerManage.getCustomerId();
          servicerId = customerManage.getServicerId();
          if (StringUtils.isEmpty(servicerId)) {
            servicerId = userMapTemp.getAsString("last_service_id");
          }
          if (StringUtils.isEmpty(servicerId)) {
            servicerId = judgeServiceDTO.getServicerId();
          }
          customerJudge.setCustomerStatus(customerManage.getStatus());
        } else {
          // With no customer found, the servicer stays null and the DTO's servicerId is not used.
          customerJudge.setCustomerStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
        }
        customerJudge.setCustomerKey(customerId);
        customerJudge.setServicerKey(servicerId);

        customerJudge.setContent(judgeServiceDTO.getContent());
        customerJudge.setCreateTime(new Date());
        customerJudge.setJudgeType(judgeServiceDTO.getJudgeType());
        customerJudge.setJudgeStatus(judgeServiceDTO.getJudgeStatus());
        customerJudgeService.save(customerJudge);
        // For logging only, a null status is shown as 0 and a null servicer as "无"; the saved
        // judgement keeps the nulls.
        logger.info("用户{}进行评价成功，评价等级为：{}，评价状态是：{},相关客服为：{}",
                customerId, judgeServiceDTO.getJudgeType(),
                judgeServiceDTO.getJudgeStatus() == null ? 0 : judgeServiceDTO.getJudgeStatus(),
                servicerId == null ? "无": servicerId);
        StatusDTO statusDTO = new StatusDTO();
        statusDTO.setStatus(1);
        statusDTO.setMessage("感谢您的评价！");
        request.sendAckData(statusDTO);
      } else {
        // A missing judge type is rejected with status 0 before anything is saved.
        StatusDTO statusDTO = new StatusDTO();
        statusDTO.setStatus(0);
        statusDTO.setMessage("评价等级不能为空！请选择相应的评价等级");
        request.sendAckData(statusDTO);
      }
    } catch (Exception e) {
      logger.error("评价出错！！");
      e.printStackTrace();
      StatusDTO statusDTO = new StatusDTO();
      statusDTO.setStatus(0);
      statusDTO.setMessage("服务器出现了一点错误，暂时无法为您提供评价服务！");
      request.sendAckData(statusDTO);
    }
  }

  /**
   * 确保用户信息存放在缓存中，并记录当前连接的sessionId
   *
   * @param client 当前请求
   * @param userMap 缓存信息
   * @param customerId 用户在缓存中存储的id
   * @param userIp 用户ip
   * @return 用户的基本信息
   */
  @Override
  public CustomerManage CustomerMsPrepare(SocketIOClient client, RedisSession<String, Object> userMap, String customerId, String userIp) {
    // This is used by the chat path with the caller's session map. It writes only into that map;
    // nothing here saves it to Redis.
    CustomerManage customer = (CustomerManage) userMap.getOrDefault("customer", null);
    if(customer == null) {
      CustomerManage customer_temp = new CustomerManage(customerId,NameUtil.makeName(customerId),MarkUtils.WEB_TAG, userIp);
      // If reading or inserting fails, the unsaved customer built above is cached and returned, so
      // the chat can go on.
      try {
        customer = customerManageService.getOrInsert(customerId, customer_temp);
      }catch(Exception e){
        logger.error("网页端读取或插入用户失败");
        customer = customer_temp;
      }

      userMap.put("customer", customer);
      logger.info("用户{}已上线", customer.getCustomerName());
    }
    // These are refreshed even for a cached customer, so the client that sent the latest message
    // becomes the one that lookups resolve to.
    userMap.put("mostSigBits", client.getSessionId().getMostSignificantBits());
    userMap.put("leastSigBits", client.getSessionId().getLeastSignificantBits());
    return customer;
  }

  /**
   * web端给用户发送消息
   *
   * @param client      用户
   * @param chatObj  需要传递的消息
   */
  @Override
  public void SendMessageToUser(SocketIOClient client, ChatMessageDTO chatObj) {
    if(client!=null && client.isChannelOpen()) {

      // This edits the caller's DTO in place, replacing each newline with an HTML line break; for
      // example, "a\nb" becomes "a<br>b".
      if(chatObj!=null&&chatObj.getMessage()!=null) {
        String s = chatObj.getMessage().replaceAll("\\n", "<br>");
        chatObj.setMessage(s);
      }

      // The ack callback only logs delivery; nothing is retried when no ack comes.
      client.sendEvent(XMDataContext.MessageTypeEnum.CHATEVENT.toString(), new VoidAckCallback() {

        @Override
        protected void onSuccess() {
          logger.info("成功将NLP回复消息发给用户{}", chatObj.getToUserName());
        }
      }, chatObj);
    }else {
      logger.warn("将NLP回复消息发给用户{}失败，失败原因：client不存在或关闭", chatObj.getToUserName());
    }
  }

  private String getId(SocketIOClient client) {
    // This returns the raw handshake id without the web prefix; callers add MarkUtils.WEB_TAG
    // where a customer key is needed.
    return client.getHandshakeData().getSingleUrlParam("id");
  }

  private String getIP(SocketIOClient client) {
    // This drops the first character of InetAddress.toString(), which starts with "/" when no host
    // name is attached.
    return ((InetSocketAddress) client.getRemoteAddress()).getAddress().toString().substring(1);
  }
}
