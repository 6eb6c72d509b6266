/*
 * Handles one customer chat message by delivering it to the assigned servicer, asking the NLP
 * workflow for an answer, and moving the customer through the take-over state machine.
 * ChatWithServicer stores the raw user message, passes it to ChatWithServicerMain, and then writes
 * the row back so that fields set along the way are persisted. ChatWithServicerMain loads the
 * customer through the handler. If delivery to the servicer fails, it either requeues the customer
 * or falls back to the robot. Depending on the customer's status and type and the NLP status, it
 * then replies to the user, notifies servicers, or queues a take-over or recommend request. Most
 * paths end by writing the customer to the Redis session and the customer table together, so the
 * two stay in step.
 */
package com.ibm.xiaoM.service;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.ibm.callcenter.model.BackMessage;
import com.ibm.callcenter.model.ServicerSensitiveMsg;
import com.ibm.callcenter.mq.message.MqMessageContent;
import com.ibm.callcenter.util.RedisSession;
import com.ibm.callcenter.util.RedisSessionUtil;
import com.ibm.xiaoM.client.WorkFlowClient;
import com.ibm.xiaoM.core.XMDataContext;
import com.ibm.xiaoM.core.schedule.CustomerScheduling;
import com.ibm.xiaoM.im.server.DTO.ChatMessageDTO;
import com.ibm.xiaoM.im.server.handler.AgentChatHandlerInterface;
import com.ibm.xiaoM.model.ChatMessage;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.utils.CustomerAndServiceUtil;
import com.ibm.xiaoM.utils.MessageUtil;
import com.ibm.xiaoM.utils.NLPMessageUtil;
import com.ibm.xiaoM.utils.Result;
import com.ibm.xiaoM.utils.SendMessageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ChatEventService {
	private static final Logger logger = LoggerFactory.getLogger(ChatEventService.class);
	/**
	 * Expiry passed to every setSession call in this class.
	 */
	@Value("${ibm.xiaom.redis.timeout.client}")
	private long ClientRedisTime;
	@Autowired
	private RedisSessionUtil redisSessionUtil;
	@Autowired
	private SendMessageUtil sendMessageUtil;
	@Autowired
	private SocketIOServer server;
	@Autowired
	private WorkFlowClient workFlowClient;
	@Autowired
	private ChatMessageService chatMessageService;
	@Autowired
	private CustomerManageService customerManageService;
	@Autowired
	private CustomerAndServiceUtil customerAndServiceUtil;
	/**
	 * Only exchange used for queue sends; the routing keys below choose between take-over and
	 * recommend handling.
	 */
	@Autowired
	private DirectExchange defaultExchange;
	@Autowired
	private CustomerScheduling customerScheduling;
	@Autowired
	private CustServiceRepService custServiceRepService;
	@Autowired
	private MessageUtil messageUtil;
	@Autowired
	private  ServicerSensitiveMsgService servicerSensitiveMsgService;
	@Value("${mq.default.routingkey}")
	private String mqDefaultRoutingKey;
	@Value("${mq.recommend.routingkey}")
	private String mqRecommendRoutingKey;
	@Value("${mq.takeover.routingkey}")
	private String mqTakeOverRoutingKey;

	/**
	 * Mutates ctm (servicer id, pair, status, emotion scores, answer id) but never saves it; the
	 * caller must persist it afterwards. The early returns skip the final session, database and
	 * queue writes, so those paths save the customer themselves.
	 */
	public void ChatWithServicerMain(AgentChatHandlerInterface chatHandler, SocketIOClient client, String id,
			String sourceKey, ChatMessage ctm) {
		//取变量
		RedisSession<String,Object> redisSession = redisSessionUtil.getSession(id);
		// A queue send requested here is deferred to the end, after the customer has been saved;
		// the default key is the recommend key.
		boolean sendToQueue = false;
		MqMessageContent mqMessageContent = null;
		String mqRoutingKey = mqRecommendRoutingKey;

		/**
		 * 设置服务对象
		 * */
		CustomerManage customer = chatHandler.CustomerMsPrepare(client, redisSession, id, sourceKey);
		// Stored even when null; the null case is answered by the final else branch.
		redisSession.put("customer", customer);
		if (customer != null) {
			//设置ctm的service字段、敏感字段
			if (customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_ALREADY || customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_NOT_HANDLE)
				ctm.setServicerId(customer.getServicerId());
			// A null result means no sensitive words were found; any hit is recorded against this
			// customer and their servicer.
			String sensitiveWords=messageUtil.getSensitiveWords(ctm.getContent());
			if(sensitiveWords!=null)
				servicerSensitiveMsgService.insertSensitiveMsg(new ServicerSensitiveMsg(customer.getServicerId(),customer.getCustomerId(),
						ctm.getContent(),sensitiveWords,1));
			//开始处理
			ChatMessageDTO chatObj = new ChatMessageDTO();
			chatObj.setFromUserName(id);
			chatObj.setMessage(ctm.getContent());
			boolean sendMsgStatus = sendMessageUtil.sendChatMessageToServicer(customer, chatObj,false);
			// On a failed delivery, the customer's type decides the fallback.
			if (!sendMsgStatus) {
				// Take-over customers get a notice and a queue request for a new servicer, and the
				// method returns before any NLP call.
				if(customer.getType()==XMDataContext.UserType.TAKE_OVER){
					ChatMessageDTO chDto=new ChatMessageDTO();
					chDto.setToUserName(id);
					chDto.setMessage("\u60a8\u597d\uff0c\u5f53\u524d\u5ba2\u670d\u51fa\u73b0\u5f02\u5e38\uff0c\u7cfb\u7edf\u4e3a\u60a8\u81ea\u52a8\u5206\u914d\u65b0\u7684\u5ba2\u670d\uff0c\u8bf7\u7a0d\u540e\uff01");
					chatHandler.SendMessageToUser(client,chDto);
					ChatMessage ctmTemp=new ChatMessage(customer.getCustomerId(),XMDataContext.ChatMessageType.ROBOT_MESSAGE,chDto.getMessage(),null);
					chatMessageService.insertMessage(ctmTemp);
					// toIntExact throws ArithmeticException if the generated id is outside the int
					// range.
					ctm.setAnswerId(Math.toIntExact(ctmTemp.getId()));
					// Built before any servicer id is cleared, so the message carries the current
					// servicer's business key.
					mqMessageContent = makeNewMqMessageContent(customer);
					mqRoutingKey = mqTakeOverRoutingKey;
					customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_WAIT);
					customerManageService.updateByCustomerId(customer);
					redisSessionUtil.setSession(id, redisSession, ClientRedisTime);
					boolean sendStatus = customerScheduling.SendMessageToMq(mqMessageContent, defaultExchange.getName(), mqRoutingKey);
					// If queueing fails, the customer is reset to a plain robot-served customer
					// (NORMAL, TAKE_OVER_NO, empty servicer) and told no new servicer can be
					// assigned.
					if (!sendStatus) {
						logger.error("\u63d2\u5165\u6d88\u606f\u961f\u5217\u51fa\u9519\uff01");
						ChatMessageDTO chDto1=new ChatMessageDTO();
						chDto1.setMessage("\u5bf9\u4e0d\u8d77,\u5f53\u524d\u65e0\u6cd5\u4e3a\u60a8\u5206\u914d\u65b0\u7684\u5ba2\u670d");
						chDto1.setToUserName(id);
						chatHandler.SendMessageToUser(client,chDto1);
						ChatMessage ctmTemp1=new ChatMessage(customer.getCustomerId(),XMDataContext.ChatMessageType.ROBOT_MESSAGE,chDto1.getMessage(),null);
						chatMessageService.insertMessage(ctmTemp1);
						customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
						customer.setServicerId("");
						customer.setType(XMDataContext.UserType.NORMAL);
						redisSession.put("customer", customer);
						redisSessionUtil.setSession(id, redisSession, ClientRedisTime);
						customerManageService.updateByCustomerId(customer);
					}
					return;
				}else if (customer.getType() == XMDataContext.UserType.RECOMMEND) {//机器人情况
					// Recommend customers are queued at the end instead, and the NLP answer is
					// still produced; the content is built before the servicer id is cleared at
					// the next lines, to keep its business key.
					sendToQueue = true;
					mqMessageContent = makeNewMqMessageContent(customer);
					mqRoutingKey = mqRecommendRoutingKey;
					customer.setServicerId("");
					customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_WAIT);
				} else {
					// Any other type drops to robot service, so the TAKE_OVER_NO branch below
					// answers it.
					customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
					customer.setServicerId("");
					sendMessageUtil.sendChatMessageToServicer(customer, chatObj,false);
				}
			}
			// On an NLP failure, the catch block gives defaults to the values the later code
			// reads; businessKeysNlp and questionT stay null and no emotion scores are set.
			Result<BackMessage> message = null;
			List<String> businessKeysNlp = null;
			String questionT=null;
			String backMessage;
			String pair;
			int messageStatus;
			List<String> ansUrls;
			List<String> recList;
			boolean noJudge=false;
			//get question analysis of xiaoM
			try {
				/**
				 * 发送至NLP处理
				 * */
				int sendBeforeStatus = XMDataContext.NLPMessageSendStatus.NOT_TAKE_OVER;
				//按当前状态设置发送给NLP的status
				if (customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_ALREADY) {
					// Only a customer whose take-over is already active is reported to the NLP
					// service as taken over; TAKE_OVER_NOT_HANDLE counts as not taken over.
					sendBeforeStatus = XMDataContext.NLPMessageSendStatus.TAKE_OVER;
				} else {
					sendBeforeStatus = XMDataContext.NLPMessageSendStatus.NOT_TAKE_OVER;
				}
				// 转String
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("content", chatObj.getMessage());
				jsonObj.put("userid", chatObj.getFromUserName());
				jsonObj.put("status", sendBeforeStatus);
				System.out.println("json:"+jsonObj.toString());
				message = workFlowClient.workFlowGet(jsonObj.toString());
				backMessage = NLPMessageUtil.NLPLogicalMessage(message);
				int backMessageType = NLPMessageUtil.NLPLogicalMessageType(message);
				// A non-zero answer type marks the reply so that the robot branches below send it
				// without a message id.
				if (backMessageType != 0) {
					noJudge = true;
				}
				pair = NLPMessageUtil.NLPPairMessage(message);
				messageStatus = NLPMessageUtil.NLPStatusMessage(message);
				ansUrls = NLPMessageUtil.NLPUrlMessage(message);
				recList = NLPMessageUtil.NLPRecList(message);
				businessKeysNlp = NLPMessageUtil.NLPBusinessKeys(message);
				List<Double> emotion = NLPMessageUtil.NLPEmotion(message);
				questionT=NLPMessageUtil.NLPQuestionT(message);
				// Scores are copied only when exactly three values come back, in positive,
				// negative, emotion order; any other size leaves ctm's scores untouched.
				if (emotion != null && emotion.size() == 3) {
					ctm.setPositiveScore(emotion.get(0));
					ctm.setNegativeScore(emotion.get(1));
					ctm.setEmotionScore(emotion.get(2));
				}
			} catch (Exception e) {
				// Any exception yields a fixed fallback reply with status 0 and no pair, URLs or
				// recommendations.
				logger.error(e.getMessage());
				backMessage = "\u7f51\u7edc\u51fa\u73b0\u4e86\u4e00\u70b9\u6ce2\u52a8~";
				messageStatus=0;
				noJudge=true;
				pair = null;
				ansUrls = null;
				recList = null;
			}
			if (pair != null)
				ctm.setPair(pair);
			// Only statuses 1 to 3 are copied; any other value leaves ctm's status as the caller
			// set it (0 from ChatWithServicer).
			if (messageStatus != 0) {
				if (messageStatus == 1)
					ctm.setStatus(1);
				if (messageStatus == 2)
					ctm.setStatus(2);
				if (messageStatus == 3)
					ctm.setStatus(3);
			}
			// A question the NLP service can't answer waits for the servicer's answer, which
			// servicerChat saves as a manual Q&A.
			if (messageStatus == XMDataContext.NLPMessageBackStatus.CANNOT_RESOLVE)
				redisSession.put("question", ctm.getContent());
			ChatMessageDTO data_back = new ChatMessageDTO();
			data_back.setMessage(backMessage);
			data_back.setRecAnswer(recList);
			data_back.setAnsUrls(ansUrls);
			logger.info("NLP\u56de\u590d\u6d88\u606f\u5982\u4e0b\uff1a{}",backMessage);
			// For a customer attached to a servicer, an active take-over forwards an empty answer,
			// while a not-yet-handled one forwards the robot's answer to the servicer.
			if (customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_ALREADY||customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_NOT_HANDLE) {
				boolean sendToServicer=true;
				if (customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_ALREADY) {
					data_back.setMessage("");
				} else {
					data_back.setMessage(backMessage);
				}
				// A recommend customer whose servicer has not yet handled them, and who asks the
				// NLP for a human, is released. The servicer's processing count drops and the
				// customer becomes NORMAL with TAKE_OVER_NO, so the take-over branch below starts
				// a fresh request. Example: NOT_HANDLE + RECOMMEND + NLP TAKE_OVER gives
				// sendToServicer false, then the take-over path.
				if(customer.getStatus()!=XMDataContext.UserStatus.TAKE_OVER_ALREADY&&messageStatus==XMDataContext.NLPMessageBackStatus.TAKE_OVER){
					if(customer.getType()==XMDataContext.UserType.RECOMMEND){
						customerAndServiceUtil.subServicerProcessingNum(customer);
						customer.setType(XMDataContext.UserType.NORMAL);
						customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
						sendToServicer=false;
					}
				}
				if(sendToServicer) {
					data_back.setToUserName("");
					data_back.setFromUserName(id);
					sendMsgStatus = sendMessageUtil.sendChatMessageToServicer(customer, data_back,true);
					// Same fallback by type as the first delivery failure, except that other types
					// are broadcast as a new waiting customer instead of being resent.
					if (!sendMsgStatus) {
						//开始转人工
						if(customer.getType()==XMDataContext.UserType.TAKE_OVER){
							ChatMessageDTO chDto=new ChatMessageDTO();
							chDto.setMessage("\u60a8\u597d\uff0c\u5f53\u524d\u5ba2\u670d\u51fa\u73b0\u5f02\u5e38\uff0c\u7cfb\u7edf\u4e3a\u60a8\u81ea\u52a8\u5206\u914d\u65b0\u7684\u5ba2\u670d\uff0c\u8bf7\u7a0d\u540e\uff01");
							chDto.setToUserName(id);
							ChatMessage ctmTemp=new ChatMessage(customer.getCustomerId(),XMDataContext.ChatMessageType.ROBOT_MESSAGE,chDto.getMessage(),null);
							chatMessageService.insertMessage(ctmTemp);
							ctm.setAnswerId(Math.toIntExact(ctmTemp.getId()));
							chatHandler.SendMessageToUser(client,chDto);
							mqMessageContent = makeNewMqMessageContent(customer);
							mqRoutingKey = mqTakeOverRoutingKey;
							customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_WAIT);
							customerManageService.updateByCustomerId(customer);
							redisSession.put("customer", customer);
							redisSessionUtil.setSession(id, redisSession, ClientRedisTime);
							boolean sendStatus = customerScheduling.SendMessageToMq(mqMessageContent, defaultExchange.getName(), mqRoutingKey);
							if (!sendStatus) {
								logger.error("\u63d2\u5165\u6d88\u606f\u961f\u5217\u51fa\u9519\uff01");
								ChatMessageDTO chDto1=new ChatMessageDTO();
								chDto1.setMessage("\u5bf9\u4e0d\u8d77\uff0c\u5f53\u524d\u65e0\u6cd5\u4e3a\u60a8\u5206\u914d\u65b0\u7684\u5ba2\u670d");
								chDto1.setToUserName(id);
								ChatMessage ctmTemp1=new ChatMessage(customer.getCustomerId(),XMDataContext.ChatMessageType.ROBOT_MESSAGE,chDto1.getMessage(),null);
								chatMessageService.insertMessage(ctmTemp1);
								chatHandler.SendMessageToUser(client,chDto1);
								customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
								customer.setServicerId("");
								customer.setType(XMDataContext.UserType.NORMAL);
								redisSession.put("customer", customer);
								redisSessionUtil.setSession(id, redisSession, ClientRedisTime);
								customerManageService.updateByCustomerId(customer);
							}
							return;
						}else if (customer.getType() == XMDataContext.UserType.RECOMMEND) {//机器人情况
							sendToQueue = true;
							mqMessageContent = makeNewMqMessageContent(customer);
							customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_WAIT);
							customer.setServicerId("");
							mqRoutingKey = mqRecommendRoutingKey;
						} else {//人工
							customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
							customer.setServicerId("");
							sendMessageUtil.broadCastCustomerAdd(customer);
						}
					}
				}
			}
			/*************************
			 * 服务器查询失败或者无客服在线情况
			 **************************/
			if (customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_NO) {
				boolean notBlackList = true;
				// BLACK_LIST and DOUBTFUL customers never escalate; a TAKE_OVER or CANNOT_RESOLVE
				// result for them falls through to the plain robot answer.
				if (customer.getType() == XMDataContext.UserType.BLACK_LIST || customer.getType() == XMDataContext.UserType.DOUBTFUL) {
					if (messageStatus == XMDataContext.NLPMessageBackStatus.TAKE_OVER || messageStatus == XMDataContext.NLPMessageBackStatus.CANNOT_RESOLVE) {
						notBlackList = false;
					}
				}
				data_back.setMessage(backMessage);
				// An unresolved question makes the customer a waiting recommend customer, queued
				// at the end with the business keys the NLP returned.
				if (notBlackList && messageStatus == XMDataContext.NLPMessageBackStatus.CANNOT_RESOLVE) {
					customer.setType(XMDataContext.UserType.RECOMMEND);
					customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_WAIT);
					sendMessageUtil.broadCastCustomerDistributed(id);
					sendToQueue = true;
					mqMessageContent = new MqMessageContent(new Date(), customer.getCustomerId(), businessKeysNlp);
					mqRoutingKey = mqRecommendRoutingKey;
					ChatMessage answerMsg=new ChatMessage(id,XMDataContext.ChatMessageType.ROBOT_MESSAGE,backMessage,messageStatus,questionT);
					chatMessageService.insertMessage(answerMsg);
					// Only this branch tolerates a missing generated id; the others convert it
					// directly.
					if(answerMsg.getId()!=null)
						ctm.setAnswerId(Math.toIntExact(answerMsg.getId()));
					if(ansUrls != null){
						// Each answer URL is stored as its own robot message after the main
						// answer.
						for(String url:ansUrls){
							ChatMessage ctmTemp=new ChatMessage(id,XMDataContext.ChatMessageType.ROBOT_MESSAGE,2,url,null);
							chatMessageService.insertMessage(ctmTemp);
						}
					}
					data_back.setFromUserName("");
					data_back.setToUserName(id);
					if(!noJudge) {
						data_back.setMessageId(answerMsg.getId());
					}
					chatHandler.SendMessageToUser(client,data_back);
				} else if (notBlackList && messageStatus == XMDataContext.NLPMessageBackStatus.TAKE_OVER) {
					ChatMessageDTO chDto=new ChatMessageDTO();
					chDto.setMessage("\u8bf7\u7a0d\u540e\uff0c\u6b63\u5728\u4e3a\u60a8\u8f6c\u4eba\u5de5\u670d\u52a1\uff01");
					chDto.setToUserName(id);
					chatHandler.SendMessageToUser(client,chDto);
					ChatMessage ctmTemp=new ChatMessage(customer.getCustomerId(),XMDataContext.ChatMessageType.ROBOT_MESSAGE,chDto.getMessage(),null);
					chatMessageService.insertMessage(ctmTemp);
					ctm.setAnswerId(Math.toIntExact(ctmTemp.getId()));
					customer.setType(XMDataContext.UserType.TAKE_OVER);
					customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_WAIT);
					// A customer who still has a servicer tells only that servicer it has been
					// redistributed; otherwise every servicer is told through a broadcast.
					if (customer.getServicerId() != null && (!customer.getServicerId().equals(""))) {
						SocketIOClient serivcer = customerAndServiceUtil.getServicerClient(customer.getServicerId());
						ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
						chatMessageDTO.setFromUserName(customer.getCustomerId());
						if (serivcer != null)
							serivcer.sendEvent(XMDataContext.MessageTypeEnum.HAS_DISTRIBUTED.toString(), chatMessageDTO);
					}
					else {
						sendMessageUtil.broadCastCustomerDistributed(id);
					}
					customer.setServicerId("");
					customerManageService.updateByCustomerId(customer);
					redisSessionUtil.setSession(id, redisSession, ClientRedisTime);
					mqMessageContent = new MqMessageContent(new Date(), customer.getCustomerId(), businessKeysNlp);
					boolean sendStatus = customerScheduling.SendMessageToMq(mqMessageContent, defaultExchange.getName(), mqTakeOverRoutingKey);
					// On a queue failure the take-over is rolled back to a NORMAL robot-served
					// customer, and the user is told assignment is unavailable.
					if (!sendStatus) {
						logger.error("\u63d2\u5165\u6d88\u606f\u961f\u5217\u51fa\u9519\uff01");
						ChatMessageDTO chDto1=new ChatMessageDTO();
						chDto1.setMessage("\u5bf9\u4e0d\u8d77\uff0c\u5206\u914d\u7cfb\u7edf\u6b63\u5728\u7ef4\u62a4\uff0c\u5f53\u524d\u65e0\u6cd5\u4e3a\u60a8\u5206\u914d\u5ba2\u670d");
						chDto1.setToUserName(id);
						chatHandler.SendMessageToUser(client,chDto1);
						ChatMessage ctmTemp1=new ChatMessage(customer.getCustomerId(),XMDataContext.ChatMessageType.ROBOT_MESSAGE,chDto1.getMessage(),null);
						chatMessageService.insertMessage(ctmTemp1);
						customer.setStatus(XMDataContext.UserStatus.TAKE_OVER_NO);
						customer.setServicerId("");
						customer.setType(XMDataContext.UserType.NORMAL);
						redisSession.put("customer", customer);
						redisSessionUtil.setSession(id, redisSession, ClientRedisTime);
						customerManageService.updateByCustomerId(customer);
					}
					return;
				}else{
					// Plain robot answer: it is first forwarded to the servicer side with the
					// customer as sender, then stored, then sent to the user with sender and
					// recipient swapped.
					ChatMessage answerMsg=new ChatMessage(id,XMDataContext.ChatMessageType.ROBOT_MESSAGE,backMessage,messageStatus,questionT);
					data_back.setFromUserName(id);
					data_back.setToUserName("");
					sendMessageUtil.sendChatMessageToServicer(customer, data_back,true);
					chatMessageService.insertMessage(answerMsg);
					ctm.setAnswerId(Math.toIntExact(answerMsg.getId()));
					if(ansUrls != null){
						for(String url:ansUrls){
							ChatMessage ctmTemp=new ChatMessage(id,XMDataContext.ChatMessageType.ROBOT_MESSAGE,2,url,null);
							chatMessageService.insertMessage(ctmTemp);
						}
					}
					data_back.setFromUserName("");
					data_back.setToUserName(id);
					if(!noJudge) {
						data_back.setMessageId(answerMsg.getId());
					}
					chatHandler.SendMessageToUser(client,data_back);
				}
			} 
			else if (customer.getStatus()==XMDataContext.UserStatus.TAKE_OVER_WAIT||customer.getStatus()==XMDataContext.UserStatus.TAKE_OVER_NOT_HANDLE){
				if(customer.getType()==XMDataContext.UserType.RECOMMEND){
					ChatMessage answerMsg=new ChatMessage(id,XMDataContext.ChatMessageType.ROBOT_MESSAGE,backMessage,messageStatus,questionT);
					chatMessageService.insertMessage(answerMsg);
					ctm.setAnswerId(Math.toIntExact(answerMsg.getId()));
					if(ansUrls != null){
						for(String url:ansUrls){
							ChatMessage ctmTemp=new ChatMessage(id,XMDataContext.ChatMessageType.ROBOT_MESSAGE,2,url,null);
							chatMessageService.insertMessage(ctmTemp);
						}
					}
					data_back.setMessage(backMessage);
					data_back.setFromUserName("");
					data_back.setToUserName(id);
					data_back.setMessageId(answerMsg.getId());
					// A reply that asks for a take-over carries no message id.
					if(messageStatus==XMDataContext.NLPMessageBackStatus.TAKE_OVER){
						data_back.setMessageId(null);
					}
					chatHandler.SendMessageToUser(client,data_back);
				}
				else if(customer.getType()==XMDataContext.UserType.TAKE_OVER&&customer.getStatus()==XMDataContext.UserStatus.TAKE_OVER_WAIT){
					data_back.setMessage("\u8bf7\u7a0d\u540e\uff0c\u6b63\u5728\u4e3a\u60a8\u8f6c\u4eba\u5de5\u670d\u52a1\uff01");
					data_back.setMessageId(null);
					data_back.setFromUserName("");
					data_back.setToUserName(id);
					chatHandler.SendMessageToUser(client,data_back);
					// The notice is stored with answer status 3 and no question text.
					ChatMessage answerMsg=new ChatMessage(id,XMDataContext.ChatMessageType.ROBOT_MESSAGE,data_back.getMessage(),3,null);
					chatMessageService.insertMessage(answerMsg);
					ctm.setAnswerId(Math.toIntExact(answerMsg.getId()));
				}
			}
			//保存用户状态
			redisSession.put("customer", customer);
			redisSessionUtil.setSession(id, redisSession, ClientRedisTime);
			//数据库更新用户状态
			customerManageService.updateByCustomerId(customer);
			//发送到消息队列，更新状态
			if (sendToQueue) {
				boolean sendStatus = customerScheduling.SendMessageToMq(mqMessageContent, defaultExchange.getName(), mqRoutingKey);
				// A deferred queue failure is only logged; the customer stays in the waiting state
				// saved just above.
				if (!sendStatus) {
					logger.error("\u63d2\u5165\u6d88\u606f\u961f\u5217\u51fa\u9519\uff01");
				}
			}
		} else {
			logger.error("\u670d\u52a1\u5668\u7528\u6237\u72b6\u6001\u64cd\u4f5c\u51fa\u9519");
			ChatMessageDTO data_service = new ChatMessageDTO();
			data_service.setMessage("\u5bf9\u4e0d\u8d77\uff0c\u5f53\u524d\u65e0\u6cd5\u4e3a\u60a8\u56de\u7b54\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
			data_service.setFromUserName("");
			data_service.setToUserName(id);
			data_service.setMessageId(null);
			chatHandler.SendMessageToUser(client,data_service);
			ChatMessage ctmTemp=new ChatMessage(id,XMDataContext.ChatMessageType.ROBOT_MESSAGE,data_service.getMessage(),null);
			chatMessageService.insertMessage(ctmTemp);
			ctm.setAnswerId(Math.toIntExact(ctmTemp.getId()));
		}
	}

	/**
	 * Inserts the user message first, with status 0, so the row exists before processing. The
	 * update afterwards saves the fields ChatWithServicerMain set. If processing throws, the
	 * update is skipped and the row keeps its initial values.
	 */
	public void ChatWithServicer(AgentChatHandlerInterface chatHandler, SocketIOClient client, String id,
			String sourceKey, ChatMessageDTO chatObj) {
		ChatMessage ctm=new ChatMessage(id,XMDataContext.ChatMessageType.USER_MESSAGE,chatObj.getMessage(),0,null);
		chatMessageService.insertMessage(ctm);
		ChatWithServicerMain(chatHandler,client,id,sourceKey,ctm);
		chatMessageService.updateById(ctm);
	}

	/**
	 * Builds a queue message stamped now for the customer. Business keys are added only when a
	 * servicer is assigned, as a one-element list holding that servicer's business id. Example:
	 * servicer "s1" mapped to business "b2" gives keys ["b2"]; an empty servicer id leaves keys
	 * unset.
	 */
	private MqMessageContent makeNewMqMessageContent(CustomerManage customer) {
		MqMessageContent mqMessageContent = new MqMessageContent();
		mqMessageContent.setCreateTime(new Date());
		mqMessageContent.setCustomerKey(customer.getCustomerId());
		//获取当前客服对应的businessKey
		if (customer.getServicerId() != null && !customer.getServicerId().equals("")) {
			String businessId = custServiceRepService.selectBusinessIdByServiceId(customer.getServicerId());
			ArrayList<String> businessKeys = new ArrayList<String>(1);
			businessKeys.add(businessId);
			mqMessageContent.setBusinessKeys(businessKeys);
		}
		return mqMessageContent;
	}
}
