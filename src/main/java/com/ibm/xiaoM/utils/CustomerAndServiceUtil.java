/*
 * Keeps the Redis records and socket clients of customer service reps in step with customers. A
 * rep is found in two hops. First, the hash named by SendMessageUtil.BUSINESS maps a servicer id
 * to a business id. Then the hash named by that business id, as a string, maps the servicer id to
 * its CustServiceRep, which holds the current-processing count and the two halves of the rep's
 * socket UUID. The count methods read that record, change it and write it back with KFRedisTime;
 * getServicerClient turns the stored halves into a live client, and removeService deletes both
 * hash entries.
 */
package com.ibm.xiaoM.utils;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.ibm.callcenter.service.RedisService;
import com.ibm.callcenter.util.RedisSession;
import com.ibm.callcenter.util.RedisSessionUtil;
import com.ibm.xiaoM.core.XMDataContext;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.CustServiceRepService;
import com.ibm.xiaoM.service.CustomerManageService;

import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Description 关于客户和客服的一个工具类
 */
@Component
public class CustomerAndServiceUtil {
    private static final Logger logger = LoggerFactory.getLogger(CustomerAndServiceUtil.class);
    @Value("${ibm.xiaom.redis.timeout.kefu}")
    private long KFRedisTime;

    @Value("${ibm.xiaom.redis.timeout.client}")
    private long ClientRedisTime;

    @Autowired
    private RedisSessionUtil redisSessionUtil;
    @Autowired
    private CustomerManageService customerManageService;
    @Resource(name = "serviceNamespace")
    private SocketIONamespace serviceNamespace;
    @Autowired
    private SocketIOServer server;
    @Autowired
    private RedisService redisService;
    @Autowired
    private CustServiceRepService custServiceRepService;


    /**
     * 当前有多的客户服务完成后，servicerProcessingNum减1
     */
    public void subServicerProcessingNum(CustomerManage customer) {
        if (customer == null) {
            return;
        }
        // Only taken-over or recommended customers hold a rep slot; any other type returns without
        // touching Redis or the customer.
        if (customer.getType() == XMDataContext.UserType.TAKE_OVER || customer.getType() == XMDataContext.UserType.RECOMMEND) {
            String servicerId = customer.getServicerId();
            if (servicerId != null && !servicerId.equals("")) {
                // First hop. When the business id is missing the count is left alone, but the
                // customer's servicer id is still cleared below.
                Integer businessId = (Integer) redisService.hmGet(SendMessageUtil.BUSINESS, servicerId);
                if (businessId != null) {
                    CustServiceRep custServiceRep = (CustServiceRep) redisService.hmGet(businessId.toString(), servicerId);
                    // A servicer whose record has expired has no count to change.
                    if (custServiceRep != null) {
                        custServiceRep.subCurProcessing();
                        // The changed object is written back whole; without this put the decrement
                        // would exist only in the local copy.
                        redisService.hmPut(businessId.toString(), servicerId, custServiceRep, KFRedisTime);
                    }
                }
                // Clearing the id makes a second call for the same customer a no-op, because the
                // empty-id check above then skips it.
                customer.setServicerId("");
            }
        }
    }

    /**
     * Same two-step lookup as subServicerProcessingNum, but with no customer-type check. Nothing
     * changes when the servicer has no business id or no record.
     */
    public void addServicerProcessiongNum(String servicerId) {
        if (servicerId != null && !servicerId.equals("")) {
            Integer businessId = (Integer) redisService.hmGet(SendMessageUtil.BUSINESS, servicerId);
            if (businessId != null) {
                CustServiceRep custServiceRep = (CustServiceRep) redisService.hmGet(businessId.toString(), servicerId);
                if (custServiceRep != null) {
                    custServiceRep.addCurProcessing();
                    redisService.hmPut(businessId.toString(), servicerId, custServiceRep, KFRedisTime);
                }
            }
        }
    }

    /**
     * 根据客户id,获得redis中的信息，redis中没有时查数据库
     */
    public CustomerManage getCustomerInRedisAndSql(RedisSession<String, Object> userMap, String customerId) {
        // A caller that already holds the session passes it to save a Redis read; null means load
        // it by customer id.
        RedisSession<String, Object> userMapTemp = userMap;
        if (userMapTemp == null) {
            userMapTemp = redisSessionUtil.getSession(customerId);
        }
        CustomerManage customer = null;
        // Falls back to the database both when no session exists and when the session has no
        // customer entry.
        if (userMapTemp != null && userMapTemp.containsKey(SendMessageUtil.CUSTOMER)) {
            customer = (CustomerManage) userMapTemp.get(SendMessageUtil.CUSTOMER);
        }
        else {
            customer = customerManageService.selectByCustomerId(customerId);
        }
        return customer;
    }

    public SocketIOClient getCustomerClient(RedisSession<String, Object> redisSession, String customerId) {
        RedisSession<String, Object> redisMap = redisSession;
        if (redisMap == null) {
            redisMap = redisSessionUtil.getSession(customerId);
        }
        // The customer's socket UUID is stored in the session as two Long halves, and both must be
        // present to rebuild it.
        Long msb = (Long) redisMap.get(SendMessageUtil.MSB);
        Long lsb = (Long) redisMap.get(SendMessageUtil.LSB);
        if (msb != null && lsb != null) {
            // Customers are looked up on the whole server, while reps are looked up only in
            // serviceNamespace.
            return server.getClient(new UUID(msb, lsb));
        }
        return null;
    }

    /**
     * 检查客服上线状态
     */
    public boolean checkServiceOnline(String serviceId) {
        SocketIOClient serviceClient = getServicerClient(serviceId);
        // Online means a client was found and its channel reports open; failing either gives
        // false.
        if (serviceClient != null && serviceClient.isChannelOpen()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 获得一个客服的客户端
     */
    public SocketIOClient getServicerClient(String servicerId) {
        SocketIOClient serviceClient;
        if (servicerId == null) {
            return null;
        }
        Integer businessId = (Integer) redisService.hmGet(SendMessageUtil.BUSINESS, servicerId);
        if (businessId == null) {
            return null;
        }
        // Second hop: the per-business hash, keyed by the business id as decimal text, e.g. 7
        // becomes "7".
        CustServiceRep custServiceRep = (CustServiceRep) redisService.hmGet(String.valueOf(businessId), servicerId);
        if (custServiceRep != null) {
            Long lsb = custServiceRep.getLeastSigBits();
            Long msb = custServiceRep.getMostSigBits();
            if (lsb != null && msb != null) {
                // Returns whatever the namespace holds for this UUID, which is null when no such
                // client is connected.
                serviceClient = serviceNamespace.getClient(new UUID(msb, lsb));
            }
            else {
                serviceClient = null;
            }
        }
        else {
            serviceClient = null;
        }
        return serviceClient;
    }

    /**
     * 移除一个客服,表示他离线了
     */
    public void removeService(String servicerId) {
        if (servicerId == null) {
            return;
        }
        try {
            // Records the rep's status in the database first; if this throws, the catch below
            // skips the Redis deletes as well.
            custServiceRepService.updateCustStatus(0, servicerId);

            // The business id must be read before its map entry is deleted, because it names the
            // hash that holds the rep record.
            Integer businessId = (Integer) redisService.hmGet(SendMessageUtil.BUSINESS, servicerId);
            redisService.hmDelete(SendMessageUtil.BUSINESS, servicerId);
            if (businessId != null) {
                redisService.hmDelete(String.valueOf(businessId), servicerId);
            }
        }
        catch (Exception e) {
            // Failures are only logged at info level and never reach the caller.
            logger.info(e.toString());
        }
    }

}
