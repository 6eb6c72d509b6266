/*
 * Adds a text getter to HashMap that treats a missing key and a null value alike; for example, a
 * stored 42 gives "42".
 */
package com.ibm.callcenter.util;

import java.util.HashMap;

/**
 * The state kept in Redis for one customer, as a map.
 */
public class RedisSession<K, V> extends HashMap<K, V> {

    /**
     * The value as text, or null when there is none.
     */
    public String getAsString(K key) {
        V value = get(key);
        return value == null ? null : value.toString();
    }
}
