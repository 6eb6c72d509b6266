/*
 * Pushes customer chats and customer state changes to reps over Socket.IO, and rep replies to
 * WeChat users. sendChatMessageToServicer either broadcasts to every client in serviceNamespace or
 * sends directly to the customer's assigned rep, found through CustomerAndServiceUtil. The
 * broadCast methods each send one event with a payload to all reps. The string constants name the
 * Redis keys and hashes that CustomerAndServiceUtil uses for sessions and rep records.
 */
package com.ibm.xiaoM.utils;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.VoidAckCallback;
import com.ibm.callcenter.util.RedisSessionUtil;
import com.ibm.xiaoM.core.XMDataContext;
import com.ibm.xiaoM.im.server.DTO.ChatMessageDTO;
import com.ibm.xiaoM.im.server.DTO.CustomerStatusDTO;
import com.ibm.xiaoM.model.CustomerManage;

import javax.annotation.Resource;

import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.kefu.WxMpKefuMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 信息发送
 */
@Component
public class SendMessageUtil {

    private static final Logger logger = LoggerFactory.getLogger(SendMessageUtil.class);

    /**
     * Session keys for the two Long halves of a customer's socket UUID.
     */
    public static final String MSB = "mostSigBits";
    public static final String LSB = "leastSigBits";
    /**
     * Name of the Redis hash that maps a servicer id to its business id.
     */
    public static final String BUSINESS = "business_custServiceID_map";
    public static final String CUSTOMER = "customer";
    public static final String STATUS = "status";

    @Autowired
    private RedisSessionUtil redisSessionUtil;
    @Autowired
    private CustomerAndServiceUtil customerAndServiceUtil;
    @Autowired
    private WxMpService wxService;

    @Resource(name = "serviceNamespace")
    private SocketIONamespace serviceNamespace;

    /**
     * @param data 非QueueRecordDTO
     */
    public boolean sendChatMessageToServicer(CustomerManage customer, final ChatMessageDTO data, boolean robot) {
        // customer must be non-null, because it is dereferenced before any check.
        final String id = customer.getCustomerId();
        // 其他类型的客户消息群发给所有客服
        if (customer.getType() != XMDataContext.UserType.RECOMMEND && customer.getType() != XMDataContext.UserType.TAKE_OVER && customer.getStatus() != XMDataContext.UserStatus.TAKE_OVER_ALREADY) {
            // Reached only when the type is neither RECOMMEND nor TAKE_OVER and the status is not
            // TAKE_OVER_ALREADY; the event name tells reps whether this is a robot reply or the
            // customer's own message.
            if (robot) {
                serviceNamespace.getBroadcastOperations().sendEvent(XMDataContext.MessageTypeEnum.ROBOTEVENT.toString(), data);
                logger.info("客户{}的机器人回复聊天记录已群发给客服", id);
            }
            else {
                serviceNamespace.getBroadcastOperations().sendEvent(XMDataContext.MessageTypeEnum.CHATEVENT.toString(), data);
                logger.info("客户{}的聊天记录已群发给客服", id);
            }
            return true;
        }
        // A customer still waiting for take-over gets no direct send, yet the call counts as
        // handled.
        if (customer.getStatus() == XMDataContext.UserStatus.TAKE_OVER_WAIT) {
            return true;
        }
        // From here on the customer should have a rep; an empty servicer id is logged as an error
        // and reported as false.
        if (customer.getServicerId() == null || customer.getServicerId().equals("")) {
            logger.error("发送消息给客服错误，错误原因：客户{}已经分配给客服，但客服id为空", id);
            return false;
        }
        final String servicerId = customer.getServicerId();
        // The DTO is addressed to the rep only on this direct path; broadcasts leave toUserName as
        // given.
        data.setToUserName(servicerId);
        SocketIOClient servicer = customerAndServiceUtil.getServicerClient(servicerId);
        if (servicer == null) {
            logger.info("发送消息给客服{}，但是客服已经离线", servicerId);
            // A rep whose client cannot be found is treated as offline: removeService updates its
            // database status and clears its Redis entries, and false is returned.
            customerAndServiceUtil.removeService(servicerId);
            return false;
        }
        else {
            if (!robot) {
                // The ack callback only logs. true is returned before any ack arrives, so true
                // means sent, not confirmed.
                servicer.sendEvent(XMDataContext.MessageTypeEnum.CHATEVENT.toString(), new VoidAckCallback() {
                    @Override
                    protected void onSuccess() {
                        logger.info("用户{}发的消息:{},已成功同步给客服{}", id, data.getMessage(), servicerId);
                    }
                }, data);
            }
            else {
                servicer.sendEvent(XMDataContext.MessageTypeEnum.ROBOTEVENT.toString(), new VoidAckCallback() {
                    @Override
                    protected void onSuccess() {
                        logger.info("机器人消息:{},已成功同步给客服{}", data.getMessage(), servicerId);
                    }
                }, data);
            }
        }
        return true;
    }

    /**
     * 客服往微信推送消息
     */
    public void serviceSendChatMessageToWechat(SocketIOClient client, String fromUserName, String toUserName, String content) {
        try {
            // Drops the first WECHAT_TAG.length() characters, e.g. "3002_abc" becomes "abc". A
            // null toUserName throws a NullPointerException here, which the catch below does not
            // handle.
            String toUser = toUserName.substring(MarkUtils.WECHAT_TAG.length(), toUserName.length());
            WxMpKefuMessage message = WxMpKefuMessage.TEXT().toUser(toUser).content(content).build();
            wxService.getKefuService().sendKefuMessage(message);
            logger.info("成功将消息{}发送给用户{}", content, toUserName);
        }
        catch (WxErrorException e) {
            logger.info("推送消息到微信失败：{}", e.getMessage());
            // Only a WeChat API error reaches here; the rep's client, when given, gets a
            // SENDFAILED event naming the sender.
            if (client != null) {
                ChatMessageDTO chatObject = new ChatMessageDTO();
                chatObject.setFromUserName(fromUserName == null ? "" : fromUserName);
                chatObject.setMessage("消息发送失败");
                client.sendEvent(XMDataContext.MessageTypeEnum.SENDFAILED.toString(), chatObject);
            }
        }

    }

    /**
     * 客户已被分配，群发通知
     */
    public void broadCastCustomerDistributed(String customerId) {
        if (customerId == null) {
            return;
        }
        // Only the customer id is filled in, and reps receive it as fromUserName.
        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setFromUserName(customerId);
        serviceNamespace.getBroadcastOperations().sendEvent(XMDataContext.MessageTypeEnum.HAS_DISTRIBUTED.toString(), chatMessageDTO);
    }

    public void broadCastCustomerLeaveWithoutNofification(String customerId) {
        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setFromUserName(customerId);
        serviceNamespace.getBroadcastOperations().sendEvent(XMDataContext.MessageTypeEnum.USERLEAVE_WITHOUT_NOTIFICATION.toString(), chatMessageDTO);
    }

    public void broadCastCustomerAdd(CustomerManage customerManage) {
        // Broadcasts the whole customer record rather than a DTO.
        serviceNamespace.getBroadcastOperations().sendEvent(XMDataContext.MessageTypeEnum.ADDUSER.toString(), customerManage);
    }

    public void broadCastCustomerStatusChange(int toType, CustomerManage customerManage) {
        if (customerManage != null) {
            CustomerStatusDTO customerStatusDTO = new CustomerStatusDTO();
            customerStatusDTO.setStatus(toType);
            customerStatusDTO.setFromUserName(customerManage.getCustomerId());
            // Sends two payloads in one event: first the status DTO carrying toType and the
            // customer id, then the full customer record.
            serviceNamespace.getBroadcastOperations().sendEvent(XMDataContext.MessageTypeEnum.USER_TYPE_CHANGE.toString(), customerStatusDTO, customerManage);
        }
    }
}
