/*
 * Gives the integration tests an HTTP client bound to the app's random port, a JdbcTemplate to
 * seed and check rows, and helpers for unique keys and a logged-in servicer. Nothing is rolled
 * back, so rows written by one test stay for the rest. That is why keys come from unique.
 */
package com.ibm.xiaoM;

import com.ibm.xiaoM.model.CustServiceRep;
import com.ibm.xiaoM.utils.jwt.Jwt;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The whole app on a random web port and the socket port of the test settings, on the running
 * MariaDB, Redis and RabbitMQ. Every test class that extends it shares one started app.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AppTestBase {

    /**
     * Relative paths such as /service/index go to the random port. A 302 comes back as is, which
     * the redirect tests rely on.
     */
    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * A key no earlier run has used.
     */
    protected static String unique(String prefix) {
        // e.g. unique("c") gives c followed by the digits of the current nanoTime.
        return prefix + System.nanoTime();
    }

    /**
     * The cookies the login of the seeded servicer kf001 (id 1) sets.
     */
    protected static String servicerCookies() {
        // The token is signed with the app's own Audience settings, so no login request is needed.
        // tokenBuild reads only the id and the account number.
        CustServiceRep servicer = new CustServiceRep();
        servicer.setId(1L);
        servicer.setAcctNo("kf001");
        return "token=" + Jwt.tokenBuild(servicer) + "; servicerId=kf001; servicer_id=1";
    }

    protected ResponseEntity<String> get(String path, String cookies) {
        HttpHeaders headers = new HttpHeaders();
        // With null cookies no Cookie header is sent, which is the logged-out case.
        if (cookies != null) {
            headers.add(HttpHeaders.COOKIE, cookies);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }
}
