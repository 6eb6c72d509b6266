/*
 * Loads and stores a RedisSession as the plain Redis value under a customer id. getSession never
 * returns null, but a new session is kept only after setSession is called with it.
 */
package com.ibm.callcenter.util;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Reads and writes the RedisSession of a customer id.
 */
@Component
public class RedisSessionUtil {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    /**
     * The stored session, or a new empty one when Redis holds none.
     */
    @SuppressWarnings("unchecked")
    public <K, V> RedisSession<K, V> getSession(String id) {
        Object session = redisTemplate.opsForValue().get(id);
        // The instanceof check also covers a missing key, for which Redis gives null.
        return session instanceof RedisSession ? (RedisSession<K, V>) session : new RedisSession<K, V>();
    }

    /**
     * Stores the session for the given number of seconds.
     */
    public void setSession(String id, RedisSession<?, ?> session, long seconds) {
        redisTemplate.opsForValue().set(id, session, seconds, TimeUnit.SECONDS);
    }

    /**
     * Stores the session and keeps the time it had left.
     */
    public void setSession(String id, RedisSession<?, ?> session) {
        // A plain set would clear the key's time to live, so the remaining seconds are read and
        // applied again: a key with 120 seconds left is stored for 120 more. A missing key, or one
        // without expiry, gives no positive value and is stored with no time limit.
        Long seconds = redisTemplate.getExpire(id, TimeUnit.SECONDS);
        if (seconds != null && seconds > 0) {
            setSession(id, session, seconds);
        } else {
            redisTemplate.opsForValue().set(id, session);
        }
    }

    public void remove(String id) {
        redisTemplate.delete(id);
    }
}
