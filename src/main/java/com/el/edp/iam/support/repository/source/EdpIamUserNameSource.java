/*
 * Resolves user ids, given as strings, to user names through the user mapper. Each result is
 * cached under the raw string, and the entry for a user change event's change value is evicted
 * when that event arrives.
 */
package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.EdpNameSource;
import com.el.edp.iam.spi.java.event.EdpIamUserChangeEvent;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationListener;

@RequiredArgsConstructor
public class EdpIamUserNameSource implements EdpNameSource, ApplicationListener<EdpIamUserChangeEvent> {

    private static final Logger log = LoggerFactory.getLogger(EdpIamUserNameSource.class);

    private final EdpIamUserMapper userMapper;

    @Override
    public EdpNameSourceMeta getSourceMeta() {
        return EdpNameSourceMeta.of(EdpIamSources.CNS_IAM_USER);
    }

    @Override
    @Cacheable(cacheNames = EdpIamSources.CNS_IAM_USER, key = "#p0")
    public String resolveName(String code) {
        // The code must parse as a decimal long. Anything else, such as "abc", throws
        // NumberFormatException before the mapper is queried, so no cache entry is written.
        long id = Long.parseLong(code);
        // An id with no stored name falls back to the original string, so "42" stays "42".
        return Optional.ofNullable(userMapper.getUserName(id)).orElse(code);
    }

    /**
     * The cache key is the raw string rather than the parsed id. That means "042" and "42" are
     * separate entries, and the event's change value must match the exact string that was cached.
     */
    @Override
    @CacheEvict(cacheNames = EdpIamSources.CNS_IAM_USER, key = "#p0.change")
    public void onApplicationEvent(EdpIamUserChangeEvent event) {
        log.info("[EDP-CDS] user name in cache was EVICTED: {}", event.getChange());
    }
}
