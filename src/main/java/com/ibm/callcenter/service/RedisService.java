/*
 * Wraps the hash operations of the injected RedisTemplate to put, get and delete fields, and to
 * list the values of a hash stored under a key.
 */
package com.ibm.callcenter.service;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Hash operations on Redis: a hash named key holds values under fields.
 */
@Service
public class RedisService {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    public void hmPut(String key, Object field, Object value) {
        redisTemplate.opsForHash().put(key, field, value);
    }

    /**
     * Puts the value and lets the whole hash expire after the given number of seconds.
     */
    public void hmPut(String key, Object field, Object value, long seconds) {
        hmPut(key, field, value);
        // The expiry applies to the whole hash key, so each timed put restarts the countdown for
        // every field, including fields put without a time.
        redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
    }

    public Object hmGet(String key, Object field) {
        return redisTemplate.opsForHash().get(key, field);
    }

    public void hmDelete(String key, Object field) {
        redisTemplate.opsForHash().delete(key, field);
    }

    /**
     * Every value of the hash; none when it doesn't exist.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> hmValues(String key) {
        // The cast is unchecked, so an element of another type fails only where the caller uses
        // it.
        return (List<T>) redisTemplate.opsForHash().values(key);
    }
}
