/*
 * Hashes a string into a 32-character lowercase hex MD5 digest; a null string throws
 * NullPointerException.
 */
package com.ibm.xiaoM.utils;

import org.springframework.util.DigestUtils;

import java.nio.charset.StandardCharsets;

public class MD5Utils {

    /**
     * The MD5 digest of s (UTF-8) as lowercase hex.
     */
    public static String getMD5(String s) {
        return DigestUtils.md5DigestAsHex(s.getBytes(StandardCharsets.UTF_8));
    }
}
