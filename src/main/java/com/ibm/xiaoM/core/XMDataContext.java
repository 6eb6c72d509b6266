/*
 * Keeps the Spring ApplicationContext in a static field so that code outside injection can reach
 * it, and groups the app's int code constants and message event names. The static field is only
 * filled once Spring calls setApplicationContext on an instance. Any getApplicationContext call
 * before that throws IllegalStateException instead of returning null.
 */
package com.ibm.xiaoM.core;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Lazy;

/**
 * 描述 ： 应用中上下文,包含应用中的常量等
 */
@Lazy(false)
public class XMDataContext implements ApplicationContextAware {
    /**
     * Shared by every instance and every static caller. It stays null until setApplicationContext
     * has run at least once.
     */
    private static ApplicationContext applicationContext = null;

    public static enum MessageTypeEnum {
        CHATEVENT,ADDUSER, USERLEAVE , USERLEAVE_WITHOUT_NOTIFICATION,ROBOTEVENT, SENDFAILED, USERARRIVAL,PAGECHANGE ,ADD_REC_USER
        ,SERVERERROR,ADD_TAKEOVER_USER,HAS_DISTRIBUTED,USER_TYPE_CHANGE,MUST_LEAVE,JUDGE_SERVICE,USER_TAKEOVER_BACK, WARNING;
        @Override
        public String toString() {
            // Event names are lowercase, so USERLEAVE_WITHOUT_NOTIFICATION prints as
            // "userleave_without_notification". name() and valueOf still use the uppercase
            // constant.
            return super.toString().toLowerCase();
        }
    }

    /**
     * These code groups are plain ints, so nothing stops one group's value being used for another.
     * For example, UserType.RECOMMEND and UserStatus.TAKE_OVER_ALREADY are both 1.
     */
    public static class UserType {
        public static final int NORMAL = 0;
        public static final int RECOMMEND = 1;
        public static final int TAKE_OVER = 2;
        public static final int BLACK_LIST = 3;
        public static final int DOUBTFUL = 4;
    }

    public static class UserStatus {
        public static final int TAKE_OVER_NO = 0;
        public static final int TAKE_OVER_ALREADY = 1;
        public static final int TAKE_OVER_WAIT = 2;
        public static final int TAKE_OVER_NOT_HANDLE = 3;
    }

    public static class ChatMessageType {
        /**
         * Robot messages take the only negative code, -1, and the other chat message types count
         * up from 0.
         */
        public static final int ROBOT_MESSAGE = -1;
        public static final int SERVICE_MESSAGE = 0;
        public static final int USER_MESSAGE = 1;
        public static final int TRANSFER_MESSAGE = 2;
    }

    public static class ChatMessageStatus {
        public static final int ROBOT_CAN_RESOLVE = 0;
        public static final int SERVICE_CAN_RESOLVE = 1;
        public static final int CANNOT_RESOLVE = 2;
        public static final int OTHER = 3;
    }

    public static class NLPMessageBackStatus {
        public static final int CAN_RESOLVE = 0;
        public static final int ALREADY_TAKE_OVER = 1;
        public static final int CANNOT_RESOLVE = 2;
        public static final int TAKE_OVER = 3;
    }

    public static class NLPMessageSendStatus {
        public static final int NOT_TAKE_OVER = 0;
        public static final int TAKE_OVER = 1;
    }
    //judge_service

    public static class judeServiceType{
        public static final int VERY_GOOD = 0;
        public static final int GOOD = 1;
        public static final int POOR = 2;
    }
    //judge_message
    public static class judeMessageType{
        public static final int GOOD = 0;
        public static final int POOR = 1;
    }

    public static ApplicationContext getApplicationContext() {
        checkApplicationContext();
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        // A static field is written from an instance method, so a later call with another context
        // replaces the earlier one for all callers.
        XMDataContext.applicationContext = applicationContext;
    }

    private static void checkApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("applicaitonContext未注入");
        }
    }
}
