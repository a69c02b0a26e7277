/*
 * Registers a name-source manager and an org-source manager, each only when the context has no
 * bean of that type yet, and turns on Spring's caching support.
 */
package com.el.edp.cds.starter;

import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.org.EdpOrgSourceManager;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@EnableCaching
@Configuration
public class EdpCdsConfiguration {

    /**
     * The manager starts with no sources; they are added through its registerSource.
     */
    @Bean
    @ConditionalOnMissingBean
    EdpNameSourceManager edpNameSourceManager() {
        log.info("[EDP-CDS] edpNameSourceManager");
        return new EdpNameSourceManager();
    }

    @Bean
    @ConditionalOnMissingBean
    EdpOrgSourceManager edpOrgSourceManager() {
        log.info("[EDP-CDS] edpOrgSourceManager");
        return new EdpOrgSourceManager();
    }
}
