/*
 * Opens the work-order and servicer pages as kf001 and checks that they show the seeded records.
 */
package com.ibm.xiaoM.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;

import org.junit.Test;

public class ServicerLoginPageControllerTest extends AppTestBase {

    @Test
    public void workOrderAndSettingPagesShowWhatTheBackOfficeGives() {
        String body = get("/login/workorder/detail?id=1", servicerCookies()).getBody();
        // Work order 1's title and two of its steps must show, while one other step text must not.
        assertThat(body).contains("信用卡年费退还", "已受理，提交财务审核", "财务已退还年费").doesNotContain("已受理，等待客户确认");
        assertThat(get("/login/servicer/repwd?id=2", servicerCookies()).getBody()).contains("<th>acctNo</th><td>kf002</td>");
        for (String list : new String[] {"/login/workorder/list", "/login/workorder/undolist"}) {
            assertThat(get(list, servicerCookies()).getBody()).contains("action=\"/login/workorder/detail\"");
        }
    }
}
