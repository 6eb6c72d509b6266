/*
 * Renders the back-office pages as servicer kf001 and checks each body for the values its scripts
 * and forms need. Where a page lists business lines, the test first seeds one.
 */
package com.ibm.xiaoM.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

/**
 * Each page its controller names renders with that controller's model and holds what its scripts and forms use.
 */
public class PagesTest extends AppTestBase {

    @Test
    public void servicerPageHoldsTheBusinessLinesAndTheServiceNamespace() {
        String name = unique("售后");
        jdbc.update("INSERT INTO businessclass (name) VALUES (?)", name);
        // The table generates the id, so it is read back by the unique name.
        Long id = jdbc.queryForObject("SELECT id FROM businessclass WHERE name = ?", Long.class, name);
        // Values that sit inside script text are expected with escaped slashes, e.g. \/service.
        assertThat(get("/service/index", servicerCookies()).getBody()).contains("<option value=\"" + id + "\">" + name + "</option>",
                "\"kf001\"", "\"\\/service\"", "xiaomservicetoken", "changeService");
    }

    @Test
    public void logoutClearsTheCookiesOfTheWholeSite() {
        ResponseEntity<String> page = get("/service/logout", servicerCookies());
        assertThat(page.getBody()).contains("action=\"/service/login/check\"");
        // Max-Age=0 makes the browser drop each cookie, and Path=/ matches cookies that were set
        // for the whole site.
        assertThat(page.getHeaders().get(HttpHeaders.SET_COOKIE)).hasSize(3);
        for (String cookie : page.getHeaders().get(HttpHeaders.SET_COOKIE)) {
            assertThat(cookie).contains("Max-Age=0").contains("Path=/");
        }
    }

    @Test
    public void customerManagementPagesThroughTheUsers() {
        assertThat(get("/login/customer/list", servicerCookies()).getBody()).contains("/users/page?pageSize=10&pageNum=");
    }

    @Test
    public void pdfPagesOpenTheFileInTheBrowser() {
        // The filePath parameter comes back with escaped slashes inside the page's script.
        assertThat(get("/login/pdf/view?filePath=/files/a.pdf", servicerCookies()).getBody()).contains("\"\\/files\\/a.pdf\"", "<iframe");
        assertThat(get("/login/pdf/view2", servicerCookies()).getBody()).contains("get('file')", "<iframe");
    }
}
