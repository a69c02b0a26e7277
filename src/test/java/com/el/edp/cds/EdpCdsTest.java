/*
 * Checks in the started context that the IAM user and role name source beans are AOP proxies, that
 * the org source manager finds sources by name and answers an unknown name with empty, and that
 * names resolve through a registered source both directly and through an org crowd.
 */
package com.el.edp.cds;

import com.el.edp.EdpTestBase;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.org.EdpOrgCrowd;
import com.el.edp.cds.support.org.EdpOrgSourceManager;
import com.el.edp.cds.support.udc.EdpIsoLangSource;
import com.el.edp.iam.support.repository.source.EdpIamSources;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.val;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

class EdpCdsTest extends EdpTestBase {

    @Autowired
    ApplicationContext context;

    @Autowired
    EdpNameSourceManager nameSourceManager;

    @Autowired
    EdpOrgSourceManager orgSourceManager;

    @Test
    void cachingProxiesTheIamNameSources() {
        // Only proxying is asserted here; the bean names must match those the context registers.
        assertThat(AopUtils.isAopProxy(context.getBean("edpIamUserNameSource"))).isTrue();
        assertThat(AopUtils.isAopProxy(context.getBean("edpIamRoleNameSource"))).isTrue();
    }

    @Test
    void orgSourcesAreKeptByName() {
        assertThat(orgSourceManager.getSource(EdpIamSources.ORG_IAM_USER)).get()
                .satisfies(source -> assertThat(source.getSourceMeta().getType()).isEqualTo("iam:user"));
        assertThat(orgSourceManager.getSource(EdpIamSources.ORG_IAM_ROLE)).get()
                .satisfies(source -> assertThat(source.getSourceMeta().getType()).isEqualTo("iam:role"));
        assertThat(orgSourceManager.getSource("test.cds.none")).isEmpty();
    }

    @Test
    void namesResolveThroughTheRegisteredSource() {
        // The expected name comes from the JVM's Locale with its default display locale, so the
        // expectation follows that locale instead of a fixed string.
        val german = new Locale("de").getDisplayLanguage();
        // A code the source does not know comes back mapped to itself, as test-none shows, while
        // an unregistered source name gives an empty map.
        assertThat(nameSourceManager.resolveNames(EdpIsoLangSource.SOURCE_NAME, Set.of("de", "test-none")))
                .isEqualTo(Map.of("de", german, "test-none", "test-none"));
        assertThat(nameSourceManager.resolveNames("test.cds.none", Set.of("de"))).isEmpty();

        val crowd = EdpOrgCrowd.of(EdpIsoLangSource.SOURCE_NAME, Set.of("de"));
        // resolveNames fills the crowd's member names in place; the crowd is only read after it.
        crowd.resolveNames(nameSourceManager);
        assertThat(crowd.getMemberNames()).isEqualTo(Map.of("de", german));
    }
}
