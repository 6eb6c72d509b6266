/*
 * Passes ChatMessage inserts, updates and lookups straight to ChatMessageMapper inside a
 * class-level transaction. The lookups fetch a customer's messages up to a count, or the latest
 * message of a given type.
 */
package com.ibm.xiaoM.service.impl;

import com.ibm.xiaoM.mapper.ChatMessageMapper;
import com.ibm.xiaoM.model.ChatMessage;
import com.ibm.xiaoM.service.ChatMessageService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ChatMessageServiceImpl implements ChatMessageService {
    @Autowired
    private ChatMessageMapper chatMessageDao;

    public void insertMessage(ChatMessage record) {
        chatMessageDao.insertMessage(record);
    }

    @Override
    public List<ChatMessage> selectByCustomerLimit(String customerName,int number) {
        return chatMessageDao.selectByCustomerLimit(customerName,number);
    }

    public ChatMessage selectByCustomerLatestMsg(String customerId,int type) {
        return chatMessageDao.selectByCustomerLatestMsg(customerId,type);
    }

    public void updateById(ChatMessage chatMessage) {
        chatMessageDao.updateById(chatMessage);
    }
}
