/*
 * MyBatis mapper for chat message rows: it inserts a message, updates one by its id, and reads a
 * customer's messages either capped at a count or as the single latest of one type.
 */
package com.ibm.xiaoM.mapper;

import com.ibm.xiaoM.model.ChatMessage;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

// chat_message
@Mapper
public interface ChatMessageMapper {

    void insertMessage(ChatMessage chatMessage);

    List<ChatMessage> selectByCustomerLimit(@Param("customerId") String customerId, @Param("limitNumber") int limitNumber);

    ChatMessage selectByCustomerLatestMsg(@Param("customerId") String customerId, @Param("type") int type);

    void updateById(ChatMessage chatMessage);


}
