/*
 * Resolves role codes to display names through the role mapper and caches each result in the role
 * name-source cache, keyed by the code. When a role change event arrives, the cache entry for that
 * event's change value is evicted.
 */
package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.EdpNameSource;
import com.el.edp.iam.spi.java.event.EdpIamRoleChangeEvent;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationListener;

@RequiredArgsConstructor
public class EdpIamRoleNameSource implements EdpNameSource, ApplicationListener<EdpIamRoleChangeEvent> {

    private static final Logger log = LoggerFactory.getLogger(EdpIamRoleNameSource.class);

    private final EdpIamRoleMapper roleMapper;

    @Override
    public EdpNameSourceMeta getSourceMeta() {
        return EdpNameSourceMeta.of(EdpIamSources.CNS_IAM_ROLE);
    }

    @Override
    @Cacheable(cacheNames = EdpIamSources.CNS_IAM_ROLE, key = "#p0")
    public String resolveName(String code) {
        // A role with no stored name resolves to its own code. For example, "admin" with no name
        // returns "admin". That fallback is cached like a real name until it is evicted.
        return Optional.ofNullable(roleMapper.getRoleName(code)).orElse(code);
    }

    /**
     * Eviction is keyed by the event's change value, so it must equal the code that was passed to
     * resolveName for the stale entry to be dropped. The body itself only logs.
     */
    @Override
    @CacheEvict(cacheNames = EdpIamSources.CNS_IAM_ROLE, key = "#p0.change")
    public void onApplicationEvent(EdpIamRoleChangeEvent event) {
        log.info("[EDP-CDS] role name in cache was EVICTED: {}", event.getChange());
    }
}
