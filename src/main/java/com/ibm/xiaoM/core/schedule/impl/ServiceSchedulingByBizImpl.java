/*
 * Assigns a queued customer to a customer-service rep by business line and relays messages between
 * customers and reps. ConsumeAndSendToServicer is the entry point. It loads the customer from the
 * Redis session or the database, releases the previous rep's slot and checks that the customer is
 * still connected. It then tries the message's business lines through sendCustToServicer, which
 * reads each line's reps from a Redis hash (sorted least busy first by getServerUsers) and hands
 * them to sendToServicer. A failed takeover goes back to the sending rep; when every line is busy,
 * the default lines are tried and then the message is requeued. Customer state is kept in step in
 * the database, in the Redis session under "customer", and in each rep's hash entry.
 */
package com.ibm.xiaoM.core.schedule.impl;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.VoidAckCallback;
import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.callcenter.service.RedisService;
import com.ibm.callcenter.util.RedisSession;
import com.ibm.callcenter.util.RedisSessionUtil;
import com.ibm.xiaoM.core.XMDataContext;
import com.ibm.xiaoM.core.schedule.CustomerScheduling;
import com.ibm.xiaoM.core.schedule.ServiceScheduling;
import com.ibm.xiaoM.im.server.DTO.ChatMessageDTO;
import com.ibm.xiaoM.model.ChatMessage;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.BusinessClassService;
import com.ibm.xiaoM.service.ChatMessageService;
import com.ibm.xiaoM.service.CustomerHistoryService;
import com.ibm.xiaoM.service.CustomerManageService;
import com.ibm.xiaoM.utils.CustomerAndServiceUtil;
import com.ibm.xiaoM.utils.MarkUtils;
import com.ibm.xiaoM.utils.SendMessageUtil;
import com.ibm.xiaoM.wechat.handler.MsgHandler;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class ServiceSchedulingByBizImpl implements ServiceScheduling {

	private static final Logger logger = LoggerFactory.getLogger(ServiceSchedulingByBizImpl.class);
	
	@Value("${mq.default.routingkey}")
	private String defaultRoutingKey;
	
	/**
	 * Compared in sendToServicer to choose between a recommend notice and a takeover notice to the
	 * rep.
	 */
	@Value("${mq.recommend.routingkey}") 
	private String mqRecommendRoutingKey;

	@Value("${mq.takeover.routingkey}")
	private String mqTakeOverRoutingKey;
	
	@Value("${mq.default.queuename}")
	private String defaultQueueName;
	
	/**
	 * Wait limit in milliseconds, compared with a queued message's age in timeOutProcess.
	 */
	@Value("${customer.wait.time}")
	private Long milliseconds;
	
	/**
	 * Session expiry applied when a customer is reset after requeueing fails.
	 */
	@Value("${ibm.xiaom.redis.timeout.client}")
	private long ClientRedisTime;
	
	/**
	 * Expiry passed when a rep's entry is written back into its business-line hash.
	 */
	@Value("${ibm.xiaom.redis.timeout.kefu}")
	private long KFRedisTime;
	
	@Autowired
	private CustomerScheduling customerScheduling;
	
	@Autowired
	private SocketIOServer server;
	
	/**
	 * Holds the reps' socket connections, looked up by UUID in sendToServicer.
	 */
	@Resource(name = "serviceNamespace")
	private SocketIONamespace serviceNamespace;
	
	@Autowired
	private RedisService redisService;
	
	@Autowired
	private CustomerManageService customerManageService;
	
	@Autowired
	private CustomerHistoryService customerHistoryService;
	
	@Autowired
	private ChatMessageService chatMessageService;
	
	@Autowired
	private RedisSessionUtil redisSessionUtil;
	
	@Autowired
	private MsgHandler msgHandler;
	
	@Autowired
	private BusinessClassService businessClassService; 
	
	@Autowired
	private CustomerAndServiceUtil customerAndServiceUtil;
	
	@Autowired
	private SendMessageUtil sendMessageUtil;
	
	/**
	 * Returns the reps stored as values of the Redis hash named by key (a business line ID), least
	 * busy first; a null or empty key gives null, so callers must check for null as well as for an
	 * empty list.
	 */
	@Override
	public List<CustServiceRep> getServerUsers(String key){
		if(key == null || key.length() == 0) return null;
		List<CustServiceRep> currentCustServiceList = redisService.hmValues(key);
		// Nulls sort last; otherwise reps sort ascending by current processing count, with ties
		// broken by the smaller upper limit. Example: (count 2, limit 5), (1, 3), (1, 2) sort as
		// (1, 2), (1, 3), (2, 5).
		currentCustServiceList.sort((CustServiceRep o1, CustServiceRep o2) -> {
			if(o1 == null) return 1;
			if(o2 == null) return -1;
			if(o1.getCurrentProcessingCount().equals(o2.getCurrentProcessingCount())) return o1.getUpLimited() - o2.getUpLimited();
			return o1.getCurrentProcessingCount() - o2.getCurrentProcessingCount();
		});
		return currentCustServiceList;
	}
	
	/**
	 * Delivers the DTO text on the customer's channel: WeChat through the message handler, web
	 * through the customer's socket. A web customer with no open socket has its Redis session
	 * removed and its history transferred instead, and the message is not delivered.
	 */
	@Override
	public void SendMessageToCustomer(CustomerManage customerManage,String eventName,Object sendObject){
		String customerId = customerManage.getCustomerId();
		String sourceType = customerManage.getSourceType();
		ChatMessageDTO chatMessageDTO = (ChatMessageDTO) sendObject;
		//没有来源类型时从用户ID前缀中获取
		if(sourceType == null || sourceType.length() == 0) {
			// customerId must be at least as long as the WeChat tag, or substring throws
			// StringIndexOutOfBoundsException.
			sourceType = customerId.substring(0, MarkUtils.WECHAT_TAG.length());
		}
		//添加消息到数据库中
		ChatMessage answerMsg = new ChatMessage(customerId,XMDataContext.ChatMessageType.ROBOT_MESSAGE,chatMessageDTO.getMessage(),3,null);
		// Saved before delivery, so the message is recorded even when the web customer is offline
		// or the source type matches neither tag.
		chatMessageService.insertMessage(answerMsg);		
		//客服通过NLP自动回复消息
		if(sourceType.equals(MarkUtils.WECHAT_TAG)) {
			msgHandler.SendMessageToUser(null,chatMessageDTO);
		} else if(sourceType.equals(MarkUtils.WEB_TAG)) {
			SocketIOClient socketIOClient = customerAndServiceUtil.getCustomerClient(null, customerId);
			if(socketIOClient != null && socketIOClient.isChannelOpen()) {
				socketIOClient.sendEvent(XMDataContext.MessageTypeEnum.CHATEVENT.toString(), new VoidAckCallback() {
					protected void onSuccess(){
						logger.info("成功将NLP回复消息发给用户{}",customerId);
					}
				}, chatMessageDTO);
			}else {
				redisSessionUtil.remove(customerId);
				customerHistoryService.transferByCutomerId(customerId);
			}
		}
	}
	
	/**
	 * Returns true only when the rep's socket exists and is open and the event has been handed to
	 * it; no acknowledgement is awaited.
	 */
	@Override
	public boolean SendMessageToServicer(String servicerId,String eventName,Object sendObject){
		SocketIOClient client = customerAndServiceUtil.getServicerClient(servicerId);
		if(client != null && client.isChannelOpen()){
			client.sendEvent(eventName,sendObject);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * WeChat customers count as always online because there is no socket to check. A web customer
	 * without an open socket is treated as gone, and as a side effect of this check its Redis
	 * session is removed and its history transferred.
	 */
	@Override
	public boolean checkCustomerOnline(CustomerManage customerManage) {
		if(customerManage == null) return false;
		String customerId = customerManage.getCustomerId();		
		String sourceType = customerManage.getSourceType();
		if(sourceType == null || sourceType.length() == 0)  sourceType = customerId.substring(0, MarkUtils.WECHAT_TAG.length());
		if(sourceType.equals(MarkUtils.WECHAT_TAG)) return true;
		//检验该用户是否在线
		SocketIOClient userClient = customerAndServiceUtil.getCustomerClient(null, customerId);//用户客户端
		if(userClient != null && userClient.isChannelOpen()) return true;
		redisSessionUtil.remove(customerId);
		customerHistoryService.transferByCutomerId(customerId);
		return false;
	}
	
	/**
	 * Result codes: 100 means handled (assigned, returned to the previous rep, or nothing to
	 * process). 200 means the customer is offline, and 201 means a business line timed out and the
	 * customer was reset. 300 means the message was requeued after the default lines were busy,
	 * and 202 means that requeue failed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int ConsumeAndSendToServicer(MqMessageContent mqMessageContent,String exchangeName,String routingKey) {
		logger.info("开始进行分配消息的处理");
		if(mqMessageContent == null) return 100;
		String customerId = mqMessageContent.getCustomerKey();
		RedisSession<String,Object> redisMap = redisSessionUtil.getSession(customerId);
		CustomerManage customerManage = customerAndServiceUtil.getCustomerInRedisAndSql(redisMap,customerId);
		if(customerManage == null) return 100;
		//减少客服处理数量，并且重新设置redis缓存
		customerAndServiceUtil.subServicerProcessingNum(customerManage);
		//该用户在转接的时候掉线了，那么不应当进行一下步操作
		if(!checkCustomerOnline(customerManage)) return 200;
		//获取mq消息中业务线ID和消息类型
		List<String> businessIds = mqMessageContent.getBusinessKeys();
		// Runs only after the previous rep's load was decremented and the customer passed the
		// online check; this first attempt uses the business lines carried in the message.
		int isSend = sendCustToServicer(redisMap,exchangeName,routingKey,mqMessageContent,customerManage,businessIds);
		int mqType = mqMessageContent.getType();
		//接管用户，转接失败，重新转发到之前的客服
		if(isSend != 100 && mqType == 1){
			boolean backStatus = SendMessageToServicer(mqMessageContent.getSenderKey(),XMDataContext.MessageTypeEnum.USER_TAKEOVER_BACK.toString(),customerManage);
			if(backStatus){
				logger.info("转接失败，重新转发回之前的客服");
				customerManage.setServicerId(mqMessageContent.getSenderKey());
				customerManage.setStatus(XMDataContext.UserStatus.TAKE_OVER_NOT_HANDLE);
				customerManageService.updateByCustomerId(customerManage);
				redisMap.put("customer", customerManage);
				redisSessionUtil.setSession(mqMessageContent.getCustomerKey(), redisMap);
				customerAndServiceUtil.addServicerProcessiongNum(mqMessageContent.getSenderKey());
				return 100;
			}else{
				logger.info("转接失败，用户回发失败，即将转入默认业务线");
			}
		}
		//如果系统繁忙，则发送默认业务线
		if(isSend == 200){
			//重新进行分配至默认客服
			businessIds = businessClassService.getDefaultBusinessIds();
			// Second pass over the default business lines; a result of 100 or 201 from it is
			// returned unchanged.
			isSend =  sendCustToServicer(redisMap,exchangeName,routingKey,mqMessageContent,customerManage, businessIds);
			if(isSend == 200){
				
				// Waits three seconds before requeueing with the same exchange and routing key; an
				// interrupt restores the thread's interrupt flag and the requeue still goes ahead.
				try { Thread.sleep(3000);} catch (InterruptedException e) { e.printStackTrace(); Thread.currentThread().interrupt();}
				boolean sendStatus = customerScheduling.SendMessageToMq(mqMessageContent,exchangeName,routingKey);
				if(sendStatus) return 300;				
				//如果是网站用户，则返回消息--当前无法为您分配客服
				if(customerManage.getType() == XMDataContext.UserType.TAKE_OVER){
					// When requeueing fails, only takeover-type customers are told and reset to
					// normal with no rep; this session write uses the client expiry.
					logger.error("插入消息队列出错！");
					ChatMessageDTO chDto1 = new ChatMessageDTO();
					chDto1.setMessage("对不起，当前无法为您分配客服");
					SendMessageToCustomer(customerManage,null,chDto1);
					customerManage.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
					customerManage.setServicerId("");
					customerManage.setType(XMDataContext.UserType.NORMAL);
					redisMap.put("customer", customerManage);
					redisSessionUtil.setSession(customerId, redisMap,ClientRedisTime);
					customerManageService.updateByCustomerId(customerManage);
				}
				return 202;
			}
		}
		return isSend;
	}
	
	/**
	 * Tries business lines in list order, skipping null or empty IDs, and returns 100 at the first
	 * line where a rep accepts. A line with no reps, or no reachable rep, moves on to the next
	 * line unless the message has waited past the limit, in which case the customer is reset and
	 * 201 is returned. 200 means no line accepted and none timed out; a null list also gives 200.
	 */
	private int sendCustToServicer(RedisSession<String,Object> redisMap,String exchangeName, String routingKey,MqMessageContent mqMessageContent,CustomerManage customerManage,List<String> businessIds){
		if(businessIds == null) return 200;
		for(String businessId:businessIds){
			if(businessId == null || businessId.length() == 0) continue;
			List<CustServiceRep> serverUsers = getServerUsers(businessId);
			//当前业务线没有客服，那么进行下一个业务线的处理
			if(serverUsers == null || serverUsers.size() == 0){
				logger.info("当前业务线{}没有客服在线！",businessId);
				//超时处理
				if(!timeOutProcess(mqMessageContent,customerManage,redisMap,exchangeName,routingKey)){
					continue;
				}
				return 201;
			}			
			if(!sendToServicer(mqMessageContent,serverUsers,customerManage,redisMap,routingKey,businessId)){
				//超时处理
				if(!timeOutProcess(mqMessageContent,customerManage,redisMap,exchangeName,routingKey)){
					continue;
				}
				return 201;
			}else{
				//已将用户发送给客服	
				return 100;
			}
		}
		return 200;
	}
	
	//超时处理
	private boolean timeOutProcess(MqMessageContent mqMessageContent,CustomerManage customerManage,RedisSession<String,Object> redisMap,String exchangeName,String routingKey){
		Date date = new Date();
		long timeNow = date.getTime();			
		// A message with no creation time is stamped now, so its wait starts at the first timeout
		// check.
		if(mqMessageContent.getCreateTime() == null) mqMessageContent.setCreateTime(date);
		long createTime = mqMessageContent.getCreateTime().getTime();
		String customerId = customerManage.getCustomerId();
		// Example: with a limit of 60000 ms, a message created 70000 ms ago times out and the
		// customer is reset. At 30000 ms the method returns false and the caller tries the next
		// line.
		if((timeNow-createTime) < milliseconds) return false;
		
		//没有客服在线的处理
		if(customerManage.getType() == XMDataContext.UserType.TAKE_OVER){
			ChatMessageDTO data_service = new ChatMessageDTO();
	 		data_service.setMessage("对不起，当前无法为您分配客服");
	 		data_service.setToUserName(customerId);
			SendMessageToCustomer(customerManage,null,data_service);
		}
		customerManage.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
		customerManage.setType(XMDataContext.UserType.NORMAL);
		customerManage.setServicerId("");
		customerManageService.updateByCustomerId(customerManage);
		redisMap.put("customer", customerManage);
		redisSessionUtil.setSession(customerId, redisMap);
		return true;
	}
	
	/**
	 * Walks the reps in load order and assigns the customer to the first one whose socket is open
	 * in the service namespace, then stops; returns whether any rep was used.
	 */
	private boolean sendToServicer(MqMessageContent mqMessageContent,List<CustServiceRep> serverUsers,CustomerManage customerManage,RedisSession<String,Object> redisMap,String routingKey,String businessId){
		System.out.println(customerManage);
		//将用户发送给客服	
		String customerKey = mqMessageContent.getCustomerKey();
		boolean isSendToServicer = false;
		for(CustServiceRep custServiceRep : serverUsers){
			// Reps at or over their limit are skipped, except for type 1 (takeover) messages,
			// which ignore the limit. Example: limit 5 with count 5 leaves 0 and is skipped unless
			// it is a takeover.
			if(custServiceRep == null || (custServiceRep.getUpLimited() - custServiceRep.getCurrentProcessingCount() <= 0 && mqMessageContent.getType() != 1)){
				continue;
			}
			logger.info(custServiceRep.getCurrentProcessingCount().toString());
			// The rep's socket session ID is rebuilt from the two stored halves; a rep missing
			// either half is never contacted.
			Long lsb = custServiceRep.getLeastSigBits();
			Long msb = custServiceRep.getMostSigBits();
			if(lsb != null && msb != null){//使用客服连接的UUID来进行处理
				UUID uuid = new UUID(msb, lsb);
				//检查该客服的在线状态
				SocketIOClient servicerClient =  serviceNamespace.getClient(uuid);
				if(servicerClient != null && servicerClient.isChannelOpen()){
					isSendToServicer = true;
					//更新数据库的消息时间和最新消息
					ChatMessage cm = chatMessageService.selectByCustomerLatestMsg(customerKey, XMDataContext.ChatMessageType.USER_MESSAGE);
					// With no user message on record, the customer's creation time becomes its
					// update time and lastMessage is left unchanged.
					if(cm != null){
						customerManage.setUpdateTime(cm.getCreatetime());
						customerManage.setLastMessage(cm.getContent());
					}else{
						customerManage.setUpdateTime(customerManage.getCreateTime());
					}
					// The recommend routing key only notifies the rep. Any other key first greets
					// the customer with the rep's account, if the customer is still reachable, and
					// then notifies the rep of a takeover user.
					if(routingKey.equals(mqRecommendRoutingKey)){
						servicerClient.sendEvent(XMDataContext.MessageTypeEnum.ADD_REC_USER.toString(), new VoidAckCallback() {
							protected void onSuccess(){
								logger.info("成功通知客服{}有推荐用户{}",custServiceRep.getAcctNo(),customerKey);
							}
						}, customerManage);
					}else{
						String backMessage = "尊敬的用户您好，客服"+custServiceRep.getAcctNo()+"为您服务";
						//客服有接管用户则将消息回发给用户
						if(customerKey.startsWith(MarkUtils.WEB_TAG)){
							//因为用户在转接的时候可能会掉线，所以咱们还要校验一下该用户的在线状态
							SocketIOClient client =  customerAndServiceUtil.getCustomerClient(null, customerKey);
							if(client != null && client.isChannelOpen()){
								ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
								chatMessageDTO.setMessage(backMessage);
								chatMessageDTO.setToUserName(customerKey);
								logger.info("已经通知用户{}成功分配客服{}",customerKey,custServiceRep.getAcctNo());
								client.sendEvent(XMDataContext.MessageTypeEnum.CHATEVENT.toString(), new VoidAckCallback() {
									protected void onSuccess(){
										logger.info("成功将NLP回复消息发给用户{}",chatMessageDTO.getToUserName());
									}
								}, chatMessageDTO);
							}
						}else if(customerKey.startsWith(MarkUtils.WECHAT_TAG)) {
							sendMessageUtil.serviceSendChatMessageToWechat(null, null, customerKey, backMessage);
						}
						servicerClient.sendEvent(XMDataContext.MessageTypeEnum.ADD_TAKEOVER_USER.toString(), new VoidAckCallback() {
							protected void onSuccess(){
								logger.info("成功通知客服{}有强制接管用户{}",custServiceRep.getAcctNo(),customerKey);
							}
						}, customerManage);
					}
					// The incremented load is written back under the rep's own business ID in
					// decimal, with the rep expiry, so the next sort sees the new count.
					custServiceRep.addCurProcessing();
					redisService.hmPut(Long.toString(custServiceRep.getBusinessId(),10), custServiceRep.getAcctNo(), custServiceRep,KFRedisTime);
					logger.info("用户{}成功被推送给客服{}",customerKey,custServiceRep.getAcctNo());
					customerManage.setServicerId(custServiceRep.getAcctNo());
					customerManage.setStatus(XMDataContext.UserStatus.TAKE_OVER_NOT_HANDLE);
					customerManageService.updateByCustomerId(customerManage);
					redisMap.put("customer", customerManage);
					redisSessionUtil.setSession(customerKey, redisMap);
					break;
				}
			}
			// Runs only for reps that were eligible but lacked a UUID half or an open socket,
			// because a successful assignment breaks out of the loop first; such reps are removed
			// from this business line's hash.
			if(businessId != null && custServiceRep.getAcctNo() != null) redisService.hmDelete(businessId,custServiceRep.getAcctNo());
		}	
		return isSendToServicer;
	}

}
