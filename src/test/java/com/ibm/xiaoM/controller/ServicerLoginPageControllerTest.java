package com.ibm.xiaoM.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.utils.jwt.Jwt;

import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

public class ServicerLoginPageControllerTest extends AppTestBase {

    @Test
    public void workOrderDetailShowsTheOrderAndItsHistoryFromTheBackOffice() {
        CustServiceRep servicer = new CustServiceRep();
        servicer.setId(1L);
        servicer.setAcctNo("kf001");
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, "token=" + Jwt.tokenBuild(servicer) + "; servicer_id=1");
        String body = rest.exchange("/login/workorder/detail?id=1", HttpMethod.GET, new HttpEntity<>(headers), String.class)
                .getBody();
        assertThat(body).contains("信用卡年费退还", "已受理，提交财务审核", "财务已退还年费").doesNotContain("已受理，等待客户确认");
    }
}
