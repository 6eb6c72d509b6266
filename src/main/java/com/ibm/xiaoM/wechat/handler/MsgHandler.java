/*
 * Bridges WeChat official-account messages into the agent chat flow. handle turns an incoming text
 * or voice message into a ChatMessageDTO keyed by a tagged customer id and hands it to
 * ChatEventService together with this handler. CustomerMsPrepare resolves the customer record once
 * per session and caches it there, and SendMessageToUser pushes text and URL replies back to the
 * WeChat user through SendMessageUtil. No socket client is involved: the client argument is passed
 * as null or ignored.
 */
package com.ibm.xiaoM.wechat.handler;

import com.corundumstudio.socketio.SocketIOClient;
import com.ibm.callcenter.util.RedisSession;
import com.ibm.xiaoM.im.server.DTO.ChatMessageDTO;
import com.ibm.xiaoM.im.server.handler.AgentChatHandlerInterface;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.ChatEventService;
import com.ibm.xiaoM.service.CustomerManageService;
import com.ibm.xiaoM.utils.MarkUtils;
import com.ibm.xiaoM.utils.NameUtil;
import com.ibm.xiaoM.utils.SendMessageUtil;
import com.ibm.xiaoM.utils.StringUtil;

import java.util.List;
import java.util.Map;

import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.common.session.WxSessionManager;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;
import me.chanjar.weixin.mp.bean.result.WxMpUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 处理收到的消息
 * </pre>
 *
 */
@Component
public class MsgHandler extends AbstractHandler implements AgentChatHandlerInterface {
	@Autowired
	private ChatEventService chatEventService;
	@Autowired
	private CustomerManageService customerManageService;
	@Autowired
	private WxMpService weixinService;
	@Autowired
	private SendMessageUtil sendMessageUtil;

	@Override
	public WxMpXmlOutMessage handle(WxMpXmlMessage wxMessage, Map<String, Object> context,
			WxMpService weixinService, WxSessionManager sessionManager) throws WxErrorException {
		
		// The customer id is the sender's fromUser value tagged with MarkUtils.WECHAT_TAG.
		// sourceKey keeps the bare fromUser for WeChat API calls such as userInfo.
		String weChatCustomerId = MarkUtils.generatorId(MarkUtils.WECHAT_TAG, wxMessage.getFromUser());
		
		//判断用户主动发送语音还是文字
		String customerMessage = (wxMessage.getRecognition() == null)? wxMessage.getContent() :wxMessage.getRecognition();
		
		String sourceKey = wxMessage.getFromUser();
		
		// customerMessage uses the recognition text when present, as for recognized voice, and
		// otherwise the plain text content.
		ChatMessageDTO data = new ChatMessageDTO();
		data.setFromUserName(weChatCustomerId);
		data.setMessage(customerMessage);
		
		logger.info("微信端用户{}问题：{}", weChatCustomerId, data.getMessage());
		
		// The null argument fills the socket client slot, and this handler is passed as the
		// AgentChatHandlerInterface implementation.
		this.chatEventService.ChatWithServicer(this, null, weChatCustomerId, sourceKey, data);
		
		// Returning null means no passive XML reply is produced for this message.
		return null;
	}

	@Override
	public CustomerManage CustomerMsPrepare(SocketIOClient client, RedisSession<String, Object> session, String id, String sourceKey) {
		
		// Because the customer is cached under "customer", the WeChat profile lookup and the
		// database access happen only on the first call in a session.
		CustomerManage customer = (CustomerManage) session.getOrDefault("customer", null);
		
		if(customer == null) {
			// 如果当前Session之前没有客户，就去读表
			String weChatCustomerNickName = null;
			String weChatCustomerLocation = null;
			// Any exception from the profile call, including a null user, falls back to a name
			// made from id and a fixed unknown-region location.
			try {
				WxMpUser user = this.weixinService.getUserService().userInfo(sourceKey, "zh_CN");
				weChatCustomerNickName = StringUtil.filterOffUtf8Mb4_2(user.getNickname());
				weChatCustomerLocation  = user.getCity();
				logger.info("用户微信昵称是{}，地区为{}", weChatCustomerNickName, weChatCustomerLocation);
			}catch(Exception e) {
				weChatCustomerNickName = NameUtil.makeName(id);
				weChatCustomerLocation = "中国未知地区";
			}
			
			// 1. 获取微信端用户信息,看看微信端用户在数据库中是否存在
			CustomerManage customer_temp = new CustomerManage(id, weChatCustomerNickName, weChatCustomerLocation, MarkUtils.WECHAT_TAG, sourceKey);
			try {
				customer = this.customerManageService.getOrInsert(id, customer_temp);
				session.put("customer", customer);
				
				logger.info("用户{}已上线", customer.getCustomerName());
			}catch(Exception e) {
				logger.error("微信端读取或插入用户失败");
				logger.error(e.getMessage());
				
				// On a database failure the unsaved record is still cached, so this session never
				// retries the lookup or insert.
				customer = customer_temp;
				session.put("customer", customer);
			}
			
			
		}
		
		return customer;
	}

	@Override
	public void SendMessageToUser(SocketIOClient client, ChatMessageDTO chatObj) {
		// A null chatObj sends nothing. Otherwise the text, if any, goes first, then each
		// non-null, non-empty URL is sent as its own message to the same toUserName, and client is
		// not used.
		if(chatObj != null) {
			// 发文字消息
			if(chatObj.getMessage() != null) {
				// send message to wechat user
				this.sendMessageUtil.serviceSendChatMessageToWechat(null, null, chatObj.getToUserName(), chatObj.getMessage());
			}
			
			// 发图片消息
			List<String> ansUrls = chatObj.getAnsUrls();
			if(ansUrls != null) {
				for(int i = 0;i < ansUrls.size();i ++) {
					if(ansUrls.get(i) != null && !ansUrls.get(i).equals("")) {
						this.sendMessageUtil.serviceSendChatMessageToWechat(null, null, chatObj.getToUserName(), ansUrls.get(i));
					}
				}
			}

		}
	}
	
	
}
