package com.ibm.xiaoM;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The whole app on a random web port and the socket port of the test settings, on the running
 * MariaDB, Redis and RabbitMQ. Every test class that extends it shares one started app.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AppTestBase {

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * A key no earlier run has used.
     */
    protected static String unique(String prefix) {
        return prefix + System.nanoTime();
    }
}
