/*
 * Persistence contract for chat messages: insert, update by id, a customer's recent messages up to
 * a count, and the latest message of a type.
 */
package com.ibm.xiaoM.service;

import com.ibm.xiaoM.model.ChatMessage;

import java.util.List;

public interface ChatMessageService {
    public void insertMessage(ChatMessage chatMessage);
    public List<ChatMessage> selectByCustomerLimit(String customerId,int number);
    public ChatMessage selectByCustomerLatestMsg(String customerId,int type);
    public void updateById(ChatMessage chatMessage);
}
