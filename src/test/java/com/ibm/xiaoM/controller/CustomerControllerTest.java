/*
 * Loads the customer home page and checks that it lists the refreshed news titles and carries the
 * socket settings and the customer cookie.
 */
package com.ibm.xiaoM.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;

import java.io.File;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

public class CustomerControllerTest extends AppTestBase {

    @Test
    public void indexConnectsTheCustomerAndListsTheNewsSitesTitlesAfterARefresh() throws InterruptedException {
        String title = "一文读懂智能客服背后的语义理解";
        // Removes any news file left in the parent of the working directory, so the titles must
        // come from a new refresh.
        new File(System.getProperty("user.dir"), "../localnews.txt").delete();
        ResponseEntity<String> page = null;
        // Polls at most 50 times, 200 ms apart (about 10 s), until the title shows.
        for (int i = 0; i < 50 && (page == null || !page.getBody().contains(title)); i++) {
            Thread.sleep(200);
            page = rest.getForEntity("/", String.class);
        }
        // Slashes in the socket address are expected as \/ because the address sits in escaped
        // script text.
        assertThat(page.getBody()).contains(title, "智能客服走进银行网点，排队时间缩短一半").containsPattern("href=\"http://[^\"]+/a1/\"")
                .doesNotContain("人工坐席与机器人如何分工").doesNotContain("本周科技新闻回顾")
                .contains("http:\\/\\/localhost:9092", "thisisacustomertoken", "customerChat");
        assertThat(page.getHeaders().get(HttpHeaders.SET_COOKIE).toString()).contains("customerId=");
        assertThat(rest.getForObject("/socket.io.js", String.class)).contains("Socket.IO v2");
    }
}
