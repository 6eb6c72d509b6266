/*
 * Posts the back-office login form, then checks the redirect and cookies on success and the
 * message shown for each refusal.
 */
package com.ibm.xiaoM.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ServicerControllerTest extends AppTestBase {

    private ResponseEntity<String> login(String username, String password) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", username);
        form.add("password", password);
        // A MultiValueMap of strings is sent as application/x-www-form-urlencoded, like the HTML
        // form.
        return rest.postForEntity("/service/login/check", form, String.class);
    }

    @Test
    public void loginThroughTheBackOfficeSetsTheCookiesOrShowsWhyNot() {
        ResponseEntity<String> ok = login("kf001", "123456");
        assertThat(ok.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        // startsWith leaves room for a query string after the path.
        assertThat(ok.getHeaders().getLocation().getPath()).startsWith("/service/index");
        Long id = jdbc.queryForObject("SELECT id FROM custservicerep WHERE acctNo = 'kf001'", Long.class);
        // Each cookie arrives in its own Set-Cookie header, so the headers are joined before the
        // search.
        assertThat(String.join("\n", ok.getHeaders().get(HttpHeaders.SET_COOKIE)))
                .contains("token=bearer", "servicerId=kf001;", "servicer_id=" + id + ";");
        // Each refusal renders a page with its own message: empty user name, empty password, wrong
        // password.
        assertThat(login("", "123456").getBody()).contains("用户名不能为空");
        assertThat(login("kf001", "").getBody()).contains("密码不能为空");
        assertThat(login("kf001", "654321").getBody()).contains("密码不正确");
    }
}
