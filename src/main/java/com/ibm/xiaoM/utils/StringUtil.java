/*
 * Keeps text storable in a column that holds at most three bytes per UTF-8 character.
 */
package com.ibm.xiaoM.utils;

public class StringUtil {

    /**
     * Drops the characters that take four bytes in UTF-8 (emoji and the like), which a utf8
     * column can't hold. Null gives null.
     */
    public static String filterOffUtf8Mb4_2(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Code points above 0xFFFF are exactly the ones that take four bytes in UTF-8. For
        // example, a, U+1F600, b gives "ab".
        s.codePoints().filter(c -> c <= 0xFFFF).forEach(sb::appendCodePoint);
        return sb.toString();
    }
}
