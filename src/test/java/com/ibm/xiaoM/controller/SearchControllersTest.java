/*
 * Exercises the JSON search endpoints for customers and questions, and the sensitive-word reload.
 * Each test works on a row with a unique key, so exactly one match is expected.
 */
package com.ibm.xiaoM.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.CustomerManageService;
import com.ibm.xiaoM.utils.MessageUtil;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class SearchControllersTest extends AppTestBase {

    @Autowired
    private CustomerManageService customerManageService;

    @Autowired
    private MessageUtil messageUtil;

    @Test
    public void usersPageFindsAStoredCustomerByKey() {
        String id = unique("3001_page");
        customerManageService.insert(new CustomerManage(id, "访客" + id, "3001_", "127.0.0.1"));
        // substring(5) drops the 3001_ prefix, so the search key is page plus digits, still unique
        // enough to give total 1.
        String body = rest.getForObject("/users/page?search={s}&pageSize=10&pageNum=1", String.class, id.substring(5));
        assertThat(body).contains("\"result\":1").contains("\"total\":1").contains("\"customerId\":\"" + id + "\"");
    }

    @Test
    public void questionPageFindsAStoredQuestion() {
        String question = unique("怎么退货");
        jdbc.update("INSERT INTO question (question, answer) VALUES (?, ?)", question, "七天内可退");
        String body = rest.getForObject("/question/page?search={s}&pageSize=10&pageNum=1", String.class, question);
        assertThat(body).contains("\"total\":1").contains("\"question\":\"" + question + "\"").contains("七天内可退");
    }

    @Test
    public void sensitiveReloadPicksUpANewWord() {
        String word = unique("违禁词");
        // null means no sensitive word was found; a hit gives the word followed by a space.
        assertThat(messageUtil.getSensitiveWords("请看" + word)).isNull();
        jdbc.update("INSERT INTO sensitiveword (word) VALUES (?)", word);
        // The reload runs between the insert and the second check, so that check covers a word
        // added while the app runs.
        assertThat(rest.getForObject("/sensitive/reload", String.class)).contains("\"result\":1");
        assertThat(messageUtil.getSensitiveWords("请看" + word)).isEqualTo(word + " ");
    }
}
