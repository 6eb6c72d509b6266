package com.ibm.xiaoM.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;
import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.utils.jwt.Jwt;

import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class ServerSecurityInterceptorTest extends AppTestBase {

    private ResponseEntity<String> get(String path, String token) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.add(HttpHeaders.COOKIE, "token=" + token);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    @Test
    public void protectedPagesRedirectToLoginWithoutAValidToken() {
        for (String path : new String[] {"/service/index", "/login/workorder/list"}) {
            ResponseEntity<String> response = get(path, null);
            assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FOUND);
            assertThat(response.getHeaders().getLocation().getPath()).isEqualTo("/service/login");
        }
        CustServiceRep servicer = new CustServiceRep();
        servicer.setId(1L);
        servicer.setAcctNo("kf001");
        String token = Jwt.tokenBuild(servicer);
        String forged = token.substring(0, token.length() - 2) + (token.endsWith("AA") ? "BB" : "AA");
        assertThat(get("/service/index", forged).getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(get("/service/index", "xx").getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(get("/service/nothing", token).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(get("/service/login", null).getStatusCode()).isNotEqualTo(HttpStatus.FOUND);
    }
}
