/*
 * Checks that the private static getNewsFromHttp crawl ends within ten seconds when http.proxyPort
 * is set to 1. The crawl writes to a temporary file through LOCAL_NEWS_PATH, and the finally block
 * puts back the field and the property and deletes the file.
 */
package com.ibm.xiaoM.utils;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.ReflectionUtils;

public class LocalNewsUtilTest {

    @Test
    public void aCrawlOfAnUnreachableSiteEnds() throws Exception {
        Object path = ReflectionTestUtils.getField(LocalNewsUtil.class, "LOCAL_NEWS_PATH");
        String port = System.getProperty("http.proxyPort");
        File file = File.createTempFile("localnews", ".txt");
        ReflectionTestUtils.setField(LocalNewsUtil.class, "LOCAL_NEWS_PATH", file.getPath());
        System.setProperty("http.proxyPort", "1");
        try {
            Method crawl = LocalNewsUtil.class.getDeclaredMethod("getNewsFromHttp");
            crawl.setAccessible(true);
            // A separate thread means a crawl that hangs fails the isAlive assertion instead of
            // blocking the test; invokeMethod gets null as its target because the method is
            // static.
            Thread thread = new Thread(() -> ReflectionUtils.invokeMethod(crawl, null));
            thread.start();
            thread.join(10000);
            assertThat(thread.isAlive()).isFalse();
        } finally {
            ReflectionTestUtils.setField(LocalNewsUtil.class, "LOCAL_NEWS_PATH", path);
            // A property that was unset before is cleared, since System.setProperty rejects a null
            // value.
            if (port == null) {
                System.clearProperty("http.proxyPort");
            } else {
                System.setProperty("http.proxyPort", port);
            }
            file.delete();
        }
    }
}
