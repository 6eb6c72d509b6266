package com.ibm.xiaoM.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.utils.LocalNewsUtil;
import com.ibm.xiaoM.utils.jwt.Jwt;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.thymeleaf.spring4.view.ThymeleafViewResolver;

/**
 * Each page its controller names renders with that controller's model and holds what its job needs.
 */
public class PagesTest extends AppTestBase {

    @Autowired
    private ThymeleafViewResolver viewResolver;

    private ResponseEntity<String> get(String path, boolean loggedIn) {
        HttpHeaders headers = new HttpHeaders();
        if (loggedIn) {
            CustServiceRep servicer = new CustServiceRep();
            servicer.setId(7L);
            servicer.setAcctNo("kfpage");
            headers.add(HttpHeaders.COOKIE, "token=" + Jwt.tokenBuild(servicer) + "; servicerId=kfpage; servicer_id=7");
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    private String render(String view, String name, Object value) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        viewResolver.resolveViewName(view, Locale.CHINA)
                .render(Collections.singletonMap(name, value), new MockHttpServletRequest(), response);
        return response.getContentAsString();
    }

    @Test
    public void indexListsTheNewsAndConnectsAsTheCustomer() {
        ReflectionTestUtils.setField(LocalNewsUtil.class, "LOCAL_NEWS",
                new String[][] {{"http://news.test/1", "智能客服上新"}, {"http://news.test/2"}});
        ReflectionTestUtils.setField(LocalNewsUtil.class, "LOCAL_NEWS_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        ResponseEntity<String> page = get("/", false);
        assertThat(page.getBody()).contains("<a href=\"http://news.test/1\" target=\"_blank\">智能客服上新</a>")
                .doesNotContain("news.test/2").contains("http:\\/\\/localhost:9092", "thisisacustomertoken", "customerChat");
        assertThat(page.getHeaders().get(HttpHeaders.SET_COOKIE).toString()).contains("customerId=");
        assertThat(get("/socket.io.js", false).getBody()).contains("Socket.IO v2");
    }

    @Test
    public void loginPageShowsTheErrorMessage() {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", "");
        form.add("password", "x");
        String page = rest.postForObject("/service/login/check", form, String.class);
        assertThat(page).contains("action=\"/service/login/check\"", "name=\"password\"", "用户名不能为空");
    }

    @Test
    public void servicerPageHoldsTheBusinessLinesAndTheServiceNamespace() {
        String name = unique("售后");
        jdbc.update("INSERT INTO businessclass (name) VALUES (?)", name);
        Long id = jdbc.queryForObject("SELECT id FROM businessclass WHERE name = ?", Long.class, name);
        assertThat(get("/service/index", true).getBody()).contains("<option value=\"" + id + "\">" + name + "</option>",
                "\"kfpage\"", "\"\\/service\"", "xiaomservicetoken", "changeService");
    }

    @Test
    public void logoutClearsTheCookiesOfTheWholeSite() {
        ResponseEntity<String> page = get("/service/logout", true);
        assertThat(page.getBody()).contains("action=\"/service/login/check\"");
        assertThat(page.getHeaders().get(HttpHeaders.SET_COOKIE)).hasSize(3);
        for (String cookie : page.getHeaders().get(HttpHeaders.SET_COOKIE)) {
            assertThat(cookie).contains("Max-Age=0").contains("Path=/");
        }
    }

    @Test
    public void customerManagementPagesThroughTheUsers() {
        assertThat(get("/login/customer/list", true).getBody()).contains("/users/page?pageSize=10&pageNum=");
    }

    @Test
    public void workOrderPagesShowWhatTheBackOfficeGives() throws Exception {
        assertThat(get("/login/workorder/list", true).getBody()).contains("action=\"/login/workorder/detail\"");
        assertThat(get("/login/workorder/undolist", true).getBody()).contains("action=\"/login/workorder/detail\"");
        assertThat(render("servicer/order_details", "workOrderHistList",
                Collections.singletonList(Collections.singletonMap("remark", "已回访")))).contains("<td>已回访</td>");
        assertThat(render("servicer/my_center_setting", "servicer", Collections.singletonMap("acctNo", "kfpage")))
                .contains("<th>acctNo</th><td>kfpage</td>");
    }

    @Test
    public void pdfPagesOpenTheFileInTheBrowser() {
        assertThat(get("/login/pdf/view?filePath=/files/a.pdf", true).getBody()).contains("\"\\/files\\/a.pdf\"", "<iframe");
        assertThat(get("/login/pdf/view2", true).getBody()).contains("get('file')", "<iframe");
    }
}
