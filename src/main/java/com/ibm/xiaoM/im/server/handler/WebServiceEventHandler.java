/*
 * Handles the socket.io events that a logged-in servicer's page sends: chat replies, removing a
 * customer, pushing an evaluation, listing, searching and marking customers, reception status and
 * transfers. Customer state lives in two places that every handler keeps in step: a per-customer
 * RedisSession (keys "customer", "question", "mostSigBits"/"leastSigBits", "last_service_id") and
 * the database through CustomerManageService and CustomerHistoryService. A web customer counts as
 * online only if its SocketIOClient, found by the UUID stored in its session, has an open channel.
 * Whenever a customer is released, marked or transferred, subServicerProcessingNum runs before the
 * servicer id is cleared. Results go back through the ack; unexpected exceptions go out as a
 * SERVERERROR event.
 */
package com.ibm.xiaoM.im.server.handler;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.VoidAckCallback;
import com.corundumstudio.socketio.annotation.OnEvent;
import com.ibm.callcenter.model.ServicerSensitiveMsg;
import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.callcenter.util.RedisSession;
import com.ibm.callcenter.util.RedisSessionUtil;
import com.ibm.xiaoM.client.QuestionManualClient;
import com.ibm.xiaoM.core.XMDataContext;
import com.ibm.xiaoM.core.schedule.CustomerScheduling;
import com.ibm.xiaoM.im.server.DTO.ChatMessageDTO;
import com.ibm.xiaoM.im.server.DTO.CustomerStatusDTO;
import com.ibm.xiaoM.im.server.DTO.JudgeServiceDTO;
import com.ibm.xiaoM.im.server.DTO.StatusDTO;
import com.ibm.xiaoM.model.ChatMessage;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.ChatMessageService;
import com.ibm.xiaoM.service.CustomerHistoryService;
import com.ibm.xiaoM.service.CustomerManageService;
import com.ibm.xiaoM.service.ServicerSensitiveMsgService;
import com.ibm.xiaoM.utils.CustomerAndServiceUtil;
import com.ibm.xiaoM.utils.MarkUtils;
import com.ibm.xiaoM.utils.MessageUtil;
import com.ibm.xiaoM.utils.NameUtil;
import com.ibm.xiaoM.utils.SendMessageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Exchange;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 类简述：处理socketio的服务端事件
 * 
 */
@Component
public  class WebServiceEventHandler {
	private static final Logger logger = LoggerFactory.getLogger(WebServiceEventHandler.class);
	
	/**
	 * Maximum number of recent chat messages that showMessage loads for one customer.
	 */
	private static final int LIMIT_NUMBER=20;
	
	@Value("${ibm.xiaom.redis.timeout.kefu}")
	private long KFRedisTime;
	
	/**
	 * Timeout passed to setSession every time a customer session is written back.
	 */
	@Value("${ibm.xiaom.redis.timeout.client}")
	private long ClientRedisTime;
	
	/**
	 * Routing key that changeService uses, together with defaultExchange's name, to publish the
	 * take-over request.
	 */
	@Value("${mq.takeover.routingkey}")
	private String mqTakeOverRoutingKey;
	
	/**
	 * Looks up a web customer's live connection from the UUID rebuilt from the two long values
	 * kept in that customer's session.
	 */
	@Autowired
    private SocketIOServer server;
	
	@Autowired
	private SendMessageUtil sendMessageUtil;
	
	@Autowired
	private RedisSessionUtil redisSessionUtil;
	
	@Autowired
	private QuestionManualClient questionManualClient;
	
	@Autowired
	private ChatMessageService chatMessageService;
	
	@Autowired
	private CustomerManageService customerManageService;
	
	@Autowired
	private CustomerHistoryService customerHistoryService;
	
	@Autowired
	private Exchange defaultExchange;
	
	@Autowired
	private CustomerScheduling customerScheduling;
	
	@Autowired
	private CustomerAndServiceUtil customerAndServiceUtil;
	
	@Autowired
	private MessageUtil messageUtil;
	
	@Autowired
	private ServicerSensitiveMsgService servicerSensitiveMsgService;
	
	/**
	 * @param client 接收SocketIOServer向客服端发送事件返回的参数
	 * @param request 接收SocketIOServer返回的ackCallback参数（用于解决异步回调特殊函数类）
	 * @param data 客服发送的聊天消息
	 * @说明：客服消息处理，区分发给web用户（3001_）还是微信用户（3002_）
	 */
	@OnEvent(value = "servicerChat")
	public void servicerChatEvent(SocketIOClient client, AckRequest request, ChatMessageDTO data) {
		// A null payload is dropped without any ack, so the servicer page gets no reply.
		if(data==null) return;
		// The receiver id also keys the customer's Redis session and begins with a channel prefix
		// (web or WeChat) that decides how the reply is delivered.
		String id=data.getToUserName();
		//判断是否包含禁用词汇
		String sensitiveWords = messageUtil.getSensitiveWords(data.getMessage());
		// A message containing banned words is stored with flag 0 for audit and never reaches the
		// customer. The ack reports status 0 and the message text, which ends with the words that
		// were found.
		if(sensitiveWords != null) {
			//插入到数据库中
			servicerSensitiveMsgService.insertSensitiveMsg(new ServicerSensitiveMsg(data.getFromUserName(), data.getToUserName(), data.getMessage(), sensitiveWords, 0));
			// The fixed warning is followed by the detected words, so the servicer can see which
			// words were rejected.
			String message = "\u8bf7\u4e0d\u8981\u4f7f\u7528\u654f\u611f\u8bcd\u6c47\uff1a "+sensitiveWords;
			logger.info(message);
			String jsonObj="{\"status\": 0,"
					+ "\"message\":\""+message+"\"}";
			// The early return means neither the chat log nor the customer session is touched for
			// a rejected message.
			request.sendAckData(new Object[]{jsonObj});
			return;
		}else {
			// The status 1 ack goes out before delivery, so it only confirms that the word check
			// passed. Later failures show up as USERLEAVE or SERVERERROR events instead.
			String jsonObj="{\"status\": 1,"
					+ "\"message\":\"\"}";
			request.sendAckData(new Object[]{jsonObj});
		}
		
		// Ids that are null or shorter than the WeChat prefix carry no usable channel tag, so the
		// servicer is told the user is offline. Nothing is stored in that case.
		try{
			//消息接收者ID
			if (id ==null || id.length()<MarkUtils.WECHAT_TAG.length()) {
				ChatMessageDTO chatObject=new ChatMessageDTO();
				chatObject.setFromUserName(id);
				chatObject.setMessage("\u7528\u6237\u79bb\u7ebf");
				client.sendEvent(XMDataContext.MessageTypeEnum.USERLEAVE.toString(), new VoidAckCallback() {
					@Override
					protected void onSuccess() {
						logger.info("\u5df2\u901a\u77e5\u5ba2\u670d{},\u7528\u6237{}\u79bb\u7ebf",data.getFromUserName(),data.getToUserName());
					}
				}, new Object[]{chatObject});
				return;
			}
			// The channel tag is the leading substring with the length of WEB_TAG. It is compared
			// below against WEB_TAG and WECHAT_TAG; any other prefix is stored but not delivered.
			String tag=id.substring(0, MarkUtils.WEB_TAG.length());
			// All changes to this session object are written back by the single setSession call at
			// the end of the try block.
			RedisSession<String,Object> redisSession=redisSessionUtil.getSession(id);
			// A pending customer question is paired with the first servicer reply and saved once;
			// removing the key stops later replies from being saved against it again.
			if(redisSession.containsKey("question")) {
				String ques = (String)redisSession.get("question");
				if(ques != null && ques.length() > 0) {
					// A non-null, non-zero message type puts the reply in the fourth save
					// argument, while type null or 0 puts it in the third, so the two kinds of
					// answer are kept separate.
					if(data.getMessageType()!=null && data.getMessageType()!=0) {
						questionManualClient.save(null, ques, null, data.getMessage());
					}else {
						questionManualClient.save(null, ques, data.getMessage(), null);
					}
					redisSession.remove("question");
				}
			}
			// The cached customer is read before the chat message is inserted, so a missing record
			// can still be rebuilt afterwards from the id alone.
			CustomerManage customerManage= (CustomerManage)redisSession.get("customer");
			// The reply is stored before delivery on every path past the checks, including offline
			// ones, and its generated id is later attached to the outgoing payload.
			ChatMessage chatMessage = new ChatMessage(id, XMDataContext.ChatMessageType.SERVICE_MESSAGE, data.getMessage(),null);
			chatMessage.setContentType(data.getMessageType());
			chatMessageService.insertMessage(chatMessage);
			
			//缓存中没有客户信息时新建一个
			if(customerManage==null) {
				// A fallback record is built from the id, a name derived from it and the channel
				// tag, then cached. The offline branch below needs a non-null customer for the
				// processing-count decrement.
				customerManage=new CustomerManage(id, NameUtil.makeName(id), tag, null);
				redisSession.put("customer", customerManage);
			}
			
			// Web customers are reached directly over socket.io; WeChat customers go through
			// SendMessageUtil.
			if (tag.equals(MarkUtils.WEB_TAG)) {
				//表示是web请求
				SocketIOClient customerClient=null;
				try {
					// Missing mostSigBits/leastSigBits values fail when unboxed to long; the
					// exception is caught and the customer is then treated as offline.
					customerClient =server.getClient(new UUID((Long)redisSession.get("mostSigBits"),(Long)redisSession.get("leastSigBits")));
				} catch (Exception e) {
					logger.info("\u83b7\u53d6\u7528\u6237\u7684Client\u5931\u8d25"+e.getMessage());
				}
				//如果在线，则直接发送
				if(customerClient !=null && customerClient.isChannelOpen()) {
					//附上消息ID后转发给该用户
					data.setMessageId(chatMessage.getId());
					// The payload now carries the stored message id, so the customer side can
					// refer to the persisted record.
					customerClient.sendEvent(XMDataContext.MessageTypeEnum.CHATEVENT.toString(), new VoidAckCallback() {
						@Override
						protected void onSuccess() {
							logger.info("\u5ba2\u670d{}\u6210\u529f\u53d1\u9001\u7ed9\u7528\u6237{}\u6d88\u606f",data.getFromUserName(),data.getToUserName());
						}
					}, new Object[]{data});
				}else {
					//客户已下线，更新数据库中的信息并通知客服
					customerHistoryService.transferByCutomerId(id);
					// Offline web customer: the history is transferred, the servicer is told via
					// USERLEAVE, and the servicer's processing count is lowered. The message
					// itself stays stored.
					ChatMessageDTO dto=new ChatMessageDTO();
					dto.setFromUserName(id);
					dto.setMessage("\u7528\u6237\u79bb\u7ebf");
					client.sendEvent(XMDataContext.MessageTypeEnum.USERLEAVE.toString(), new VoidAckCallback() {
						
						@Override
						protected void onSuccess() {
							logger.info("\u5df2\u901a\u77e5\u5ba2\u670d{},\u7528\u6237{}\u79bb\u7ebf",data.getFromUserName(),data.getToUserName());
						}
					}, new Object[]{dto});
					//减少接待人的接待人数
					customerAndServiceUtil.subServicerProcessingNum(customerManage);
				}
			}else if(tag.equals(MarkUtils.WECHAT_TAG)) {
				//发送给微信信息
				sendMessageUtil.serviceSendChatMessageToWechat(client, data.getFromUserName(), data.getToUserName(), data.getMessage());
			}
			// Written back on both the web and WeChat paths, so the removed question and any newly
			// built customer record are kept under the customer timeout.
			redisSessionUtil.setSession(id, redisSession, ClientRedisTime);
		} catch (Exception e) {
			// Any failure above, such as a store, session or send error, is only logged and
			// reported to the servicer as a generic SERVERERROR event.
			logger.error(e.getMessage());
			ChatMessageDTO chObj = new ChatMessageDTO();
			chObj.setMessage("\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
			client.sendEvent(XMDataContext.MessageTypeEnum.SERVERERROR.toString(), new Object[] {chObj});
		}
	}
	
	
	/**
	 * @param client 接收SocketIOServer向客服端发送事件返回的参数
	 * @param request 接收SocketIOServer返回的ackCallback参数（用于解决异步回调特殊函数类）
	 * @param customerId 需要移除的用户ID
	 * @说明：移除指定的用户，仍在线的web用户不能移除
	 */
	@OnEvent(value = "removeuser")
	public void removeUser(SocketIOClient client, AckRequest request, String customerId) {
		// Only web ids are checked for a live connection; WeChat customers can always be removed.
		if(customerId.startsWith(MarkUtils.WEB_TAG)){
			SocketIOClient customerClient=customerAndServiceUtil.getCustomerClient(null, customerId);
			if(customerClient!=null &&customerClient.isChannelOpen()) {
				// If no ack was requested, an online web customer is still left in place, just
				// without a reply.
				if(request.isAckRequested()) {
					String jsonObj="{\"status\":\"error\",\"message\":\"\u8be5\u7528\u6237\u5f53\u524d\u4ecd\u7136\u5728\u7ebf\uff0c\u65e0\u6cd5\u79fb\u9664\"}";
					request.sendAckData(new Object[]{jsonObj});
					logger.info("\u7528\u6237\u4ecd\u5728\u5728\u7ebf\uff0c\u65e0\u6cd5\u79fb\u9664{}",customerId);
				}
				return;
			}
		}
		// The customer is looked up in Redis and, going by the name, in the database, with no
		// session passed in.
		CustomerManage customer=customerAndServiceUtil.getCustomerInRedisAndSql(null, customerId);
		if(customer!=null) {
			// Removal means moving the customer's history and lowering the owning servicer's
			// processing count; the customer record itself is not deleted here.
			try {
				//更新数据库
				customerHistoryService.transferByCutomerId(customerId);
				//减少接待人的处理人数
				customerAndServiceUtil.subServicerProcessingNum(customer);
				if(request.isAckRequested()) {
					String jsonObj="{\"status\":\"success\",\"message\":\"\u6210\u529f\u79fb\u9664\u7528\u6237\"}";
					request.sendAckData(new Object[]{jsonObj});
					logger.info("\u6210\u529f\u79fb\u9664\u7528\u6237{}",customerId);
				}
			}catch(Exception e) {
				logger.error(e.getMessage());
				ChatMessageDTO chObj = new ChatMessageDTO();
				chObj.setMessage("\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
				client.sendEvent(XMDataContext.MessageTypeEnum.SERVERERROR.toString(), new Object[] {chObj});
			}
		}else {
			// A customer that cannot be found is reported as removed as well, so repeated removals
			// of the same id all succeed.
			String jsonObj="{\"status\":\"success\",\"message\":\"\u6210\u529f\u79fb\u9664\u7528\u6237\"}";
			request.sendAckData(new Object[]{jsonObj});
		}
	}
	
	
	/**
	 * @param client 接收SocketIOServer向客服端发送事件返回的参数
	 * @param request 接收SocketIOServer返回的ackCallback参数（用于解决异步回调特殊函数类）
	 * @param judgeServiceDTO 评价信息
	 * @说明：客服向在线的web用户推送评价，微信用户暂不支持
	 */
	@OnEvent(value = "judgeService")
	public void judgeService(SocketIOClient client, AckRequest request, JudgeServiceDTO judgeServiceDTO){
		// Both ids must be non-empty; StringUtils.isEmpty treats null and "" the same.
		if (judgeServiceDTO==null||StringUtils.isEmpty(judgeServiceDTO.getCustomerId())||StringUtils.isEmpty(judgeServiceDTO.getServicerId())) {
			StatusDTO statusDTO=new StatusDTO();
			statusDTO.setStatus(0);
			statusDTO.setMessage("\u60a8\u8bf7\u6c42\u7684\u53c2\u6570\u51fa\u73b0\u4e86\u9519\u8bef");
			request.sendAckData(new Object[]{statusDTO});
			return;
		}
		// Only web customers can receive the evaluation push. Every other prefix gets status 0
		// with a fixed message.
		if(judgeServiceDTO.getCustomerId().startsWith(MarkUtils.WEB_TAG)){
			// A null client means the customer session or connection could not be found, which is
			// answered as offline with status 0.
			SocketIOClient customerClient=customerAndServiceUtil.getCustomerClient(null, judgeServiceDTO.getCustomerId());
			if (customerClient==null) {
				StatusDTO statusDTO=new StatusDTO();
				statusDTO.setStatus(0);
				statusDTO.setMessage("\u8be5\u7528\u6237\u5df2\u7ecf\u79bb\u7ebf");
				request.sendAckData(new Object[]{statusDTO});
				return;
			}
			// The DTO is forwarded unchanged as a JUDGE_SERVICE event; status 1 in the ack only
			// means the event was handed to the connection.
			customerClient.sendEvent(XMDataContext.MessageTypeEnum.JUDGE_SERVICE.toString(),new Object[]{judgeServiceDTO});
			StatusDTO statusDTO=new StatusDTO();
			statusDTO.setStatus(1);
			statusDTO.setMessage("\u5df2\u7ecf\u63a8\u9001\u8bc4\u4ef7\u7ed9\u7528\u6237");
			logger.info("\u5ba2\u670d{}\u63a8\u9001\u8bc4\u4ef7\u7ed9\u7528\u6237{}",judgeServiceDTO.getServicerId(),judgeServiceDTO.getCustomerId());
			request.sendAckData(new Object[]{statusDTO});
		}else {
			StatusDTO statusDTO=new StatusDTO();
			statusDTO.setStatus(0);
			statusDTO.setMessage("\u5fae\u4fe1\u7528\u6237\u6682\u65f6\u4e0d\u652f\u6301\u8bc4\u4ef7");
			request.sendAckData(new Object[]{statusDTO});
			return;
		}		
	}
	
	
	/**
	 * @param client 接收SocketIOServer向客服端发送事件返回的参数
	 * @param request 接收SocketIOServer返回的ackCallback参数（用于解决异步回调特殊函数类）
	 * @param servicerId 客服ID
	 * @param num 页码
	 * @param pageSize 每页数量
	 * @param types 以&&分隔的用户类型
	 * @说明：分页获取客服的用户列表
	 */
	@OnEvent(value = "pagechange")
	public void changPage(SocketIOClient client,AckRequest request, String servicerId ,int num,int pageSize,String types) {

		// types is split on "&&" and pieces that are not integers are silently dropped: "1&&x&&2"
		// becomes [1, 2], and "" or "x" becomes empty.
		List<Integer> typesInt=new ArrayList<Integer>();
		for(String type:types.split("&&")) {
			try{
				typesInt.add(Integer.valueOf(type));
			}catch(Exception e) {}
		}
		if (typesInt.size()==0) {
			if(request.isAckRequested()) {
				// The ack always has the shape [status, message, list, total]; here the list is
				// null and the total is 0.
				request.sendAckData(new Object[]{"error","\u53c2\u6570\u7c7b\u578b\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458",null,0});
			}
			return;
		}
		try{
			logger.info("\u5ba2\u670d{},\u6b63\u5728\u83b7\u53d6\u7528\u6237\u5217\u8868", servicerId);
			// A connection may only page through its own customers. On a mismatch no ack is sent
			// at all.
			if (isOwnServicerId(client, servicerId)) {
				int totalNum=customerManageService.countCustomers(typesInt, servicerId);
				// Pages are 1-based: page 3 with size 10 gives offset 20. The last argument is the
				// page size passed as a row count, not an end index.
				int start=(num-1)*pageSize;
				int end=pageSize;
				List<CustomerManage> customerManages =customerManageService.selectAllCustomerByServicer(servicerId, typesInt, start,end);
				// A null list results in no ack, even though the total was counted.
				if(customerManages!=null &&request.isAckRequested()) {
					request.sendAckData(new Object[]{"success","",customerManages,totalNum});
					logger.info("\u6210\u529f\u83b7\u53d6\u7528\u6237type\u7c7b\u578b\u4e3a{}\uff0c\u603b\u5171{}\u4e2a\u7528\u6237",types,totalNum);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			ChatMessageDTO chObj = new ChatMessageDTO();
			chObj.setMessage("\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
			client.sendEvent(XMDataContext.MessageTypeEnum.SERVERERROR.toString(), new Object[] {chObj});
		}
	}
	
	
	/**
	 * @param data 客服对用户的接待状态
	 * @说明：更改数据库中该用户的接待状态
	 *      1.status 参数为int，1代表接待，其他代表取消接待
	 *      2.已被其他在线客服接待的用户返回has_distributed
	 *      3.返回值告知客服端该用户是否被重新标记为普通用户
	 */
	@OnEvent(value = "customerStatus")
	public void onEvent(SocketIOClient client, AckRequest request, CustomerStatusDTO data) {
		try {
			boolean resetNormal=false;
			// The connection's own servicer id comes from its handshake and becomes the new owner
			// on take-over; the payload's fromUserName is only used for the conflict check and the
			// last_service_id entry.
			String servicerid=getId(client);
			//将StatusDTO中的toUserName作为用户ID 
			String userid=data.getToUserName();
			//fromUserName为客服ID
			String serviceId=data.getFromUserName();
			RedisSession<String,Object> userMap=redisSessionUtil.getSession(userid);
			// The lookup receives the already loaded session, so it can be checked before any
			// other source.
			CustomerManage customer=customerAndServiceUtil.getCustomerInRedisAndSql(userMap, userid);
			
			//判断该用户是否被接待，防止多个客服接待同一个用户的事件出现
			if(serviceId!=null&&!serviceId.equals("")
					&&customer!=null&&customer.getServicerId()!=null&&!customer.getServicerId().equals("")&&!serviceId.equals(customer.getServicerId())
						&&customerAndServiceUtil.checkServiceOnline(customer.getServicerId())) {
				// The request is refused only if all of these hold: the payload's servicer is set,
				// the customer already belongs to a different non-empty servicer, and that
				// servicer is online. A missing customer never matches here and falls to the
				// userleave reply below.
				String jsonObj = "{\"status\":\"has_distributed\",\"userid\":\"" + userid + "\"}";
				request.sendAckData(new Object[] { jsonObj });
				return;
			}
			if (customer == null) {
				String jsonObj = "{\"status\":\"userleave\",\"userid\":\"" + userid + "\"}";
				request.sendAckData(new Object[] { jsonObj });
				return;
			}
			//记录该用户最后的接待客服
			userMap.put("last_service_id", serviceId);
			
			if(userid.startsWith(MarkUtils.WEB_TAG)) {
				//去获取用户的Client
				SocketIOClient customerClient=null;
				try {
					customerClient=customerAndServiceUtil.getCustomerClient(userMap, userid);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
				// Offline web customer: history is transferred and the processing count lowered,
				// while the customer record and session are left unchanged.
				if(customerClient==null||!customerClient.isChannelOpen()) {
					customerHistoryService.transferByCutomerId(userid);
					customerAndServiceUtil.subServicerProcessingNum(customer);
					String jsonObj = "{\"status\":\"userleave\",\"userid\":\"" + userid + "\"}";
					request.sendAckData(new Object[] { jsonObj });
					// 如果该用户不在线，则直接返回
					return;
				}
			}
			// The payload's status is stored as given. Only TAKE_OVER_ALREADY counts as taking the
			// customer; any other value releases them.
			customer.setStatus(data.getStatus());
			// 如果status = 1，那么就将他的接待人信息改为当前servicerId
			if (data.getStatus() == XMDataContext.UserStatus.TAKE_OVER_ALREADY) {
				customer.setServicerId(servicerid);
				logger.info("\u7528\u6237{}\u5df2\u88ab\u5ba2\u670d{}\u63a5\u7ba1", userid, servicerid);
			} else {
				// 如果客户类型为1或2，则标记为普通客户，并且减少处理人数
				if (customer.getType() == XMDataContext.UserType.TAKE_OVER || customer.getType() == XMDataContext.UserType.RECOMMEND) {
					customerAndServiceUtil.subServicerProcessingNum(customer);
					resetNormal = true;
					customer.setType(XMDataContext.UserType.NORMAL);
				}
				customer.setServicerId("");
			}
			// Database first, then the cached copy in the session, so both hold the same status,
			// type and servicer.
			customerManageService.updateByCustomerId(customer);
			userMap.put("customer", customer);
			redisSessionUtil.setSession(userid,userMap,ClientRedisTime);
			if (request.isAckRequested()) {
				// reset tells the caller whether the customer went back to NORMAL. The broadcast
				// below sits inside the ack check, so it only runs when an ack was requested.
				String jsonObj = "{\"status\":\"success\",\"reset\":" + resetNormal + ",\"userid\":\"" + userid + "\"}";
				request.sendAckData(new Object[] { jsonObj });
				//广播-客户变普通
				if (resetNormal) {
					logger.info("\u7528\u6237{}\u5df2\u91ca\u653e\uff0c\u91cd\u7f6e\u4e3a\u666e\u901a\u7528\u6237", customer.getCustomerId());
					sendMessageUtil.broadCastCustomerAdd(customer);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			ChatMessageDTO chObj = new ChatMessageDTO();
			chObj.setMessage("\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
			client.sendEvent(XMDataContext.MessageTypeEnum.SERVERERROR.toString(), new Object[] { chObj });
		}
	}
	
	/**
	 * @param client 接收SocketIOServer向客服端发送事件返回的参数
	 * @param request 接收SocketIOServer返回的ackCallback参数（用于解决异步回调特殊函数类）
	 * @param customerId 用户ID
	 * @说明：返回该用户最近的聊天记录及相关的pair信息，出错时返回error
	 */
	@OnEvent(value = "showMessage")
	public void showMessage(SocketIOClient client, AckRequest request,String customerId) {
		try{
			if(customerId!=null &&!customerId.equals("")) {
				// Up to LIMIT_NUMBER (20) recent messages are loaded. The ack is [messages, pair
				// string], or just "error" for a blank id or a null list.
				List<ChatMessage> chatMessages =chatMessageService.selectByCustomerLimit(customerId, LIMIT_NUMBER);
				if(chatMessages!=null) {
					if (request.isAckRequested()) {
						String pair=getPair(chatMessages);
						request.sendAckData(new Object[]{chatMessages,pair});
					}
				}else {
					if(request.isAckRequested()) {
						request.sendAckData(new Object[]{"error"});
					}
				}
			}else {
				if(request.isAckRequested()) {
					request.sendAckData(new Object[]{"error"});
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			ChatMessageDTO chObj = new ChatMessageDTO();
			chObj.setMessage("\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
			client.sendEvent(XMDataContext.MessageTypeEnum.SERVERERROR.toString(), new Object[] {chObj});
		}
	}
	
	
	/** 
	 * @customerId 用户id
	 * @说明：type 是客户的类别
	 */
	@OnEvent(value = "typeChange")
	public void changeType(SocketIOClient serverclient, AckRequest request,String customerId,int type) {
		// The session is fetched outside the try block, so a failure here is not turned into an
		// "error" ack.
		RedisSession<String,Object> session=redisSessionUtil.getSession(customerId);
		CustomerManage customer= null;
		try {
			customer = customerAndServiceUtil.getCustomerInRedisAndSql(session, customerId);
			if(customer==null) {
				logger.info("\u8981\u6807\u8bb0\u7684\u7528\u6237{}\u4e0d\u5b58\u5728",customerId);
				request.sendAckData(new Object[]{"userleave"});
				return;
			}
			// The count is lowered while the old servicer is still on the record; doing it after
			// the servicer id is cleared would lose which servicer to decrement.
			customerAndServiceUtil.subServicerProcessingNum(customer);
			//将用户修改为指定类别，并取消接待
			customer.setType(type);
			customer.setServicerId("");
			customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
			customerManageService.updateByCustomerId(customer);
			if(request.isAckRequested()) {
				// Success is acked before the session write and broadcast. If either of those
				// throws, the catch block also tries to send "error".
				request.sendAckData(new Object[]{"success"});
			}
			logger.info("\u6210\u529f\u5c06\u7528\u6237{}\u6807\u8bb0\u4e3a{}",customerId,type);
			session.put("customer", customer);
			redisSessionUtil.setSession(customerId, session,ClientRedisTime);
			// Other servicers are told of the new type so they can update their customer lists.
			sendMessageUtil.broadCastCustomerStatusChange(type, customer);
		}catch(Exception e) {
			logger.info("\u6807\u8bb0\u5931\u8d25\u3002"+e.getMessage());
			if(request.isAckRequested()) {
				request.sendAckData(new Object[]{"error"});
			}
		}
	}
	
	
	/**
	 * @param client 接收SocketIOServer向客服端发送事件返回的参数
	 * @param request 接收SocketIOServer返回的ackCallback参数（用于解决异步回调特殊函数类）
	 * @param key 查找关键字
	 * @param servicerId 客服ID
	 * @说明：按关键字查找客服的用户
	 */
	@OnEvent(value = "findCustomer")
	public void findCustomer(SocketIOClient client, AckRequest request, String key,String servicerId) {
		try {
			// Searching is limited to the connection's own servicer id; on a mismatch the handler
			// returns without an ack.
			if(!isOwnServicerId(client, servicerId)) return;
			List<CustomerManage> customerManages=customerManageService.selectCustomersByKey(key, servicerId);
			if(request.isAckRequested()) {
				request.sendAckData(new Object[]{customerManages});
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			ChatMessageDTO chObj = new ChatMessageDTO();
			chObj.setMessage("\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
			client.sendEvent(XMDataContext.MessageTypeEnum.SERVERERROR.toString(), new Object[] {chObj});
		}
	}
	
	/**
	 * @param client 接收SocketIOServer向客服端发送事件返回的参数
	 * @param request 接收SocketIOServer返回的ackCallback参数（用于解决异步回调特殊函数类）
	 * @param servicerId 客服ID
	 * @param customerId 用户ID
	 * @param serviceKey 业务
	 * @param remark 转接备注
	 * @说明：客服人员进行转接请求，根据业务类型进行转接
	 */
	@OnEvent(value = "changeService")
	public void changeService(SocketIOClient client,AckRequest request,String servicerId,String customerId,String serviceKey,String remark) {
		try {
			String errorMessage="";
			boolean error=false;
			//检查发送的数据是否合法
			if(customerId==null||customerId.equals("")) {
				error=true;
				errorMessage="{\"status\": \"error\", \"message\": \"\u8f6c\u63a5\u65f6\u5ba2\u6237ID\u4e0d\u80fd\u4e3a\u7a7a\"}";
			}else if(serviceKey==null||serviceKey.equals("")) {
				error=true;
				errorMessage="{\"status\": \"error\", \"message\": \"\u8f6c\u63a5\u65f6\u9700\u8981\u9009\u5b9a\u4e1a\u52a1\"}"; 
			}
			//如果出现一些参数异常，直接返回
			if(error) {
				request.sendAckData(new Object[]{errorMessage});
				return;
			}
			//获取客户信息
			RedisSession<String,Object> customerSession=redisSessionUtil.getSession(customerId);
			CustomerManage customer=customerAndServiceUtil.getCustomerInRedisAndSql(customerSession, customerId);		
			
			// Web customers must have a live connection, found from the UUID in their session.
			// WeChat customers only need an existing record.
			if(customerId.startsWith(MarkUtils.WEB_TAG)) {
				//web用户需要判断是否在线
				SocketIOClient customerClient=null;
				try {
					customerClient =server.getClient(new UUID((Long)customerSession.get("mostSigBits"),(Long)customerSession.get("leastSigBits")));
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
				if(customer==null||customerClient==null||!customerClient.isChannelOpen()) {
					// An offline web customer's history is transferred before replying userleave.
					// A missing non-web customer gets the same reply without the transfer.
					customerHistoryService.transferByCutomerId(customerId);
					errorMessage="{\"status\": \"userleave\", \"message\": \"\u8be5\u7528\u6237\u5df2\u7ecf\u79bb\u7ebf\uff01\"}"; 
					request.sendAckData(new Object[]{errorMessage});
					return;
				}
			}else if(customer==null) {
				request.sendAckData(new Object[]{"{\"status\": \"userleave\", \"message\": \"\u8be5\u7528\u6237\u5df2\u7ecf\u79bb\u7ebf\uff01\"}"});
				return;
			}
			
			// The transfer is logged as a TRANSFER_MESSAGE in the chat history, with the
			// servicer's remark as the content and the customer id in the name field.
			ChatMessage transferMessage = new ChatMessage();
			transferMessage.setCustomerName(customer.getCustomerId());
			transferMessage.setContent(remark);
			transferMessage.setType(XMDataContext.ChatMessageType.TRANSFER_MESSAGE);
			transferMessage.setServicerId(servicerId);
			transferMessage.setCreatetime(new Date());
			transferMessage.setStatus(3);
			chatMessageService.insertMessage(transferMessage);
			
			//减少当前接待客服的接待人数
			customerAndServiceUtil.subServicerProcessingNum(customer);
			//更改用户的类别和状态，并将客户指定的接待人置空
			customer.setType(XMDataContext.UserType.TAKE_OVER);
			// The customer now waits (TAKE_OVER_WAIT) with no servicer until the scheduler picks
			// up the queue message sent below.
			customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_WAIT);
			customer.setServicerId("");
			customerSession.put("customer", customer);
			//更新数据库
			customerManageService.updateByCustomerId(customer);
			// Database and session are updated before publishing, so a false return from the queue
			// send leaves the customer waiting with no servicer. The ack then reports an error.
			redisSessionUtil.setSession(customerId,customerSession,ClientRedisTime);
			
			MqMessageContent mqMessageContent=new MqMessageContent();
			mqMessageContent.setCreateTime(new Date());
			mqMessageContent.setCustomerKey(customerId);
			//转接类型为1
			mqMessageContent.setType(1);
			mqMessageContent.setSenderKey(servicerId);
			// The message carries exactly one business key, the one the servicer chose.
			ArrayList<String> businessKeys=new ArrayList<String>(1);
			businessKeys.add(serviceKey);
			
			mqMessageContent.setBusinessKeys(businessKeys);
			// Published to the default exchange under the take-over routing key; the boolean
			// result decides between the error and success acks.
			boolean backStatus=customerScheduling.SendMessageToMq(mqMessageContent, defaultExchange.getName(), mqTakeOverRoutingKey);
			if(!backStatus) {
				if(request.isAckRequested()) {
					errorMessage="{\"status\": \"error\", \"message\": \"\u961f\u5217\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5\uff0c\u5982\u679c\u91cd\u65b0\u5c1d\u8bd5\u4ecd\u7136\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff01\"}"; 
					request.sendAckData(new Object[]{errorMessage});
				}
			}else {
				if(request.isAckRequested()) {
					errorMessage="{\"status\": \"success\", \"message\": \"\u8f6c\u63a5\u6210\u529f\uff01\"}"; 
					request.sendAckData(new Object[]{errorMessage});
				}
			}		
		} catch (Exception e) {
			logger.error(e.getMessage());
			ChatMessageDTO chObj = new ChatMessageDTO();
			chObj.setMessage("\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
			client.sendEvent(XMDataContext.MessageTypeEnum.SERVERERROR.toString(), new Object[] {chObj});
		}
	}
	
	/**
	 * @param chatMessages 聊天记录
	 * @说明：收集聊天记录中去重后的pair信息，超过十条时倒序输出最后十条
	 */
	private String getPair(List<ChatMessage> chatMessages) {
		// map is only used as a seen-set for duplicates, while list keeps the first-seen order of
		// the pair values.
		StringBuilder sb=new StringBuilder();
		Map<String,Integer> map=new HashMap<String,Integer>();
		List<String> list=new LinkedList<String>();
		for(ChatMessage c:chatMessages) {
			if(c.getPair()!=null&&c.getPair().length()>0) {
				// Each message's pair field is a comma-separated list. Values such as "a,b" then
				// "b,c" collect as [a, b, c].
				String[] p=c.getPair().split(",");
				if(p.length<=0) {
					continue;
				}
				for(String s:p) {
					if(!map.containsKey(s)) {
						map.put(s, 1);
						list.add(s);
					}
				}
			}
		}
		// Fewer than ten values are output in first-seen order, each followed by a comma: [a, b,
		// c] gives "a,b,c,".
		if(list.size()<10) {
			for(String s:list) {
				sb.append(s);
				sb.append(",");
			}
		}else {
			// Ten or more values output the last ten in reverse order: with 12 values, indices 11
			// down to 2, each followed by a comma.
			for(int i=list.size()-1;i>=list.size()-10;i--) {
				sb.append(list.get(i));
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * @说明：获取servicerID
	 */
	private String getId(SocketIOClient client) {
		// The servicer id is the "id" query parameter of the socket's handshake URL, fixed for the
		// life of the connection.
		return client.getHandshakeData().getSingleUrlParam("id");
	}

	/**
	 * @说明：servicerId不为空且是该连接自己的客服ID
	 */
	private boolean isOwnServicerId(SocketIOClient client, String servicerId) {
		// The requested servicer id must be non-empty and equal the connection's handshake id; for
		// example, a page connected with id=s1 asking for s2 gets false.
		return servicerId != null && !servicerId.equals("") && servicerId.equals(getId(client));
	}
}
