/*
 * Performs one blocking HTTP GET with a query string built from key=value params and returns the
 * response body as text.
 */
package com.ibm.xiaoM.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.util.StreamUtils;

public class HttpUtil {

    /**
     * GETs url with the "key=value" params (values URL-encoded) and the given headers (may be
     * null), and returns the body as UTF-8 text.
     */
    public static String SendGet(String url, Map<String, String> headers, String[] params) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (String param : params) {
                int eq = param.indexOf('=');
                // Only the value after the first '=' is encoded, so {"q=a b","n=1"} gives
                // "?q=a+b&n=1"; a param without '=' is encoded whole.
                query.append(query.length() == 0 ? "?" : "&").append(param, 0, eq + 1)
                        .append(URLEncoder.encode(param.substring(eq + 1), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        // Each limit is 5000 ms, one for connecting and one for waiting on reads.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        // getInputStream throws IOException for error statuses and timeouts, and disconnect runs
        // either way.
        try (InputStream in = connection.getInputStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
