/*
 * Isolator holding the app settings, a Redis template and an isolation strategy; Lombok's
 * constructor takes them in declared order.
 */
package com.el.edp.web.isolation;

import com.el.edp.EdpAppProperties;

import lombok.RequiredArgsConstructor;
import org.springframework.data.redis.core.RedisTemplate;

@RequiredArgsConstructor
public class EdpWebRedisSessionCommandIsolator implements EdpWebSessionCommandIsolator {

    private final EdpAppProperties appProperties;

    private final RedisTemplate<Object, Object> redisTemplate;

    private final EdpWebSessionCommandIsolationStrategy isolationStrategy;
}
