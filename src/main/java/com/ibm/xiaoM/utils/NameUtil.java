/*
 * Builds display names for customers and strips text down to letters and digits for sensitive-word
 * matching.
 */
package com.ibm.xiaoM.utils;

public class NameUtil {

    /**
     * The display name of a new customer: "访客" and the last six characters of its id.
     */
    public static String makeName(String customerId) {
        String id = customerId == null ? "" : customerId;
        // "abc1234567" gives "访客234567", a shorter id is kept whole, and null gives "访客" alone.
        return "访客" + id.substring(Math.max(0, id.length() - 6));
    }

    /**
     * The text that sensitive words are matched on: its letters and digits (CJK included), with
     * everything else dropped. Null gives "".
     */
    public static String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Working on code points keeps characters outside the BMP whole: "a-b 1!" gives "ab1".
        text.codePoints().filter(Character::isLetterOrDigit).forEach(sb::appendCodePoint);
        return sb.toString();
    }
}
