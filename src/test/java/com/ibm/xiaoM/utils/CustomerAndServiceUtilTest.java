/*
 * Tests how CustomerAndServiceUtil keeps a servicer's processing count in Redis. The servicer's
 * CustServiceRep sits in a hash keyed by its business line id, 990 here, and the
 * SendMessageUtil.BUSINESS hash maps the servicer id to that line, so both entries are written
 * before the calls.
 */
package com.ibm.xiaoM.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.service.RedisService;
import com.ibm.xiaoM.AppTestBase;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.model.CustomerManage;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CustomerAndServiceUtilTest extends AppTestBase {

    @Autowired
    private CustomerAndServiceUtil customerAndServiceUtil;

    @Autowired
    private RedisService redisService;

    @Test
    public void onlyRecommendedAndTakenOverCustomersCountForTheirServicer() {
        String servicerId = unique("kf");
        CustServiceRep rep = new CustServiceRep();
        rep.setAcctNo(servicerId);
        rep.setCurrentProcessingCount(2);
        redisService.hmPut("990", servicerId, rep);
        redisService.hmPut(SendMessageUtil.BUSINESS, servicerId, 990);
        CustomerManage customer = new CustomerManage("3001_x", "x", "3001_", "ip");
        customer.setServicerId(servicerId);

        // With the default type this call leaves the servicerId and the count as they were.
        customerAndServiceUtil.subServicerProcessingNum(customer);
        assertThat(customer.getServicerId()).isEqualTo(servicerId);
        customer.setType(2);
        customerAndServiceUtil.subServicerProcessingNum(customer);
        customerAndServiceUtil.subServicerProcessingNum(customer);
        assertThat(customer.getServicerId()).isEmpty();
        assertThat(((CustServiceRep) redisService.hmGet("990", servicerId)).getCurrentProcessingCount()).isEqualTo(1);
        customerAndServiceUtil.addServicerProcessiongNum(servicerId);
        assertThat(((CustServiceRep) redisService.hmGet("990", servicerId)).getCurrentProcessingCount()).isEqualTo(2);

        // removeService deletes both the line entry and the BUSINESS mapping.
        customerAndServiceUtil.removeService(servicerId);
        assertThat(redisService.hmGet("990", servicerId)).isNull();
        assertThat(redisService.hmGet(SendMessageUtil.BUSINESS, servicerId)).isNull();
    }

    @Test
    public void aServicerWhoseRecordHasExpiredHasNoCountToChange() {
        String servicerId = unique("kf");
        redisService.hmPut(SendMessageUtil.BUSINESS, servicerId, 990);
        CustomerManage customer = new CustomerManage("3001_x", "x", "3001_", "ip");
        customer.setType(1);
        customer.setServicerId(servicerId);

        customerAndServiceUtil.subServicerProcessingNum(customer);
        customerAndServiceUtil.addServicerProcessiongNum(servicerId);
        assertThat(customer.getServicerId()).isEmpty();
        assertThat(redisService.hmGet("990", servicerId)).isNull();
        customerAndServiceUtil.removeService(servicerId);
    }
}
