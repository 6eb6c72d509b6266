package com.ibm.xiaoM.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;

import java.io.File;

import org.junit.Test;

public class CustomerControllerTest extends AppTestBase {

    @Test
    public void indexListsTheNewsSitesTitlesAfterARefresh() throws InterruptedException {
        String title = "一文读懂智能客服背后的语义理解";
        new File(System.getProperty("user.dir"), "../localnews.txt").delete();
        String body = "";
        for (int i = 0; i < 50 && !body.contains(title); i++) {
            Thread.sleep(200);
            body = rest.getForObject("/", String.class);
        }
        assertThat(body).contains(title, "智能客服走进银行网点，排队时间缩短一半").containsPattern("href=\"http://[^\"]+/a1/\"")
                .doesNotContain("人工坐席与机器人如何分工")
                .doesNotContain("本周科技新闻回顾");
    }
}
