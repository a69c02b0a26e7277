/*
 * Wires the database-backed defaults of the IAM module: mapper interfaces are found by package
 * scan, and each service bean is built from them and from other beans here. Most service beans are
 * conditional, so an application can replace one by declaring its own bean of that type, and the
 * defaults that depend on it (user identifier, credential service, authz service) then receive the
 * replacement. The four name and org source beans are always created and register themselves with
 * their manager as a side effect of creation.
 */
package com.el.edp.iam.support.repository;

import com.el.edp.cds.starter.EdpCdsConfiguration;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.org.EdpOrgSourceManager;
import com.el.edp.dam.starter.EdpDamConfiguration;
import com.el.edp.iam.api.java.EdpIamAuthzOpsService;
import com.el.edp.iam.api.java.EdpIamAuthzService;
import com.el.edp.iam.api.java.EdpIamCredentialOpsService;
import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.iam.api.rest.EdpIamUserOps;
import com.el.edp.iam.spi.java.EdpIamAccountProvider;
import com.el.edp.iam.spi.java.EdpIamFilterPolicyProvider;
import com.el.edp.iam.spi.java.EdpIamUserIdentifier;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzOpsMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamOidcMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamPasswordResetMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.service.EdpIamDefaultAccountProvider;
import com.el.edp.iam.support.repository.service.EdpIamDefaultAuthzOpsService;
import com.el.edp.iam.support.repository.service.EdpIamDefaultAuthzService;
import com.el.edp.iam.support.repository.service.EdpIamDefaultCredentialOpsService;
import com.el.edp.iam.support.repository.service.EdpIamDefaultCredentialService;
import com.el.edp.iam.support.repository.service.EdpIamDefaultUserIdentifier;
import com.el.edp.iam.support.repository.service.EdpIamDefaultUserOpsService;
import com.el.edp.iam.support.repository.source.EdpIamRoleNameSource;
import com.el.edp.iam.support.repository.source.EdpIamRoleOrgSource;
import com.el.edp.iam.support.repository.source.EdpIamUserNameSource;
import com.el.edp.iam.support.repository.source.EdpIamUserOrgSource;
import com.el.edp.iam.support.shiro.filter.EdpIamRestFilterPolicy;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The auto-configure ordering only applies when this class is loaded as auto-configuration; it
 * places it after the DAM and CDS configurations so their beans already exist.
 */
@Slf4j
@AutoConfigureAfter({EdpDamConfiguration.class, EdpCdsConfiguration.class})
@MapperScan(basePackageClasses = EdpIamUserMapper.class)
@ComponentScan(basePackageClasses = EdpIamUserOps.class)
@Configuration
public class EdpIamRepositoryConfiguration {

    // Injected once through the constructor and shared by several beans below; the other mappers
    // are taken as bean method parameters instead.
    private final EdpIamUserMapper userMapper;
    private final EdpIamRoleMapper roleMapper;

    @Bean
    @ConditionalOnMissingBean
    EdpIamFilterPolicyProvider edpIamFilterPolicyProvider(EdpIamAuthzOpsMapper authzOpsMapper) {
        log.info("[EDP-IAM] edpIamFilterPolicyProvider");
        // The provider is a lambda, so the resource query runs each time the provider is invoked,
        // not once at startup, and every call returns a fresh list with one policy per resource
        // row.
        return () -> {
            List<EdpIamRestFilterPolicy> filterPolicies = authzOpsMapper.getResources()
                    .stream()
                    .map(EdpIamRestFilterPolicy::of)
                    .collect(Collectors.toList());
            log.debug("[EDP-IAM] filterPolicies: {}", filterPolicies);
            return filterPolicies;
        };
    }

    @Bean
    @ConditionalOnMissingBean
    EdpIamUserIdentifier edpIamDefaultUserIdentifier() {
        log.info("[EDP-IAM] edpIamDefaultUserIdentifier");
        return new EdpIamDefaultUserIdentifier(userMapper);
    }

    @Bean
    @ConditionalOnMissingBean
    EdpIamAuthzService edpIamDefaultAuthzService(EdpIamAuthzMapper authzMapper) {
        log.info("[EDP-IAM] edpIamDefaultAuthzService");
        return new EdpIamDefaultAuthzService(authzMapper);
    }

    // The user identifier and authz service passed here are whichever beans won the conditional
    // definitions above, default or application-supplied.
    @Bean
    @ConditionalOnMissingBean
    EdpIamAccountProvider edpIamDefaultAccountProvider(
            EdpIamUserIdentifier userIdentifier, EdpIamUserMapper userMapper, EdpIamOidcMapper oidcMapper,
            EdpIamAuthzService authzService) {
        log.info("[EDP-IAM] edpIamDefaultAccountProvider");
        return new EdpIamDefaultAccountProvider(userIdentifier, userMapper, oidcMapper, authzService);
    }

    // Depends on the credential service for hashing and the identifier for validation, plus the
    // shared user and role mappers from the fields.
    @Bean
    @ConditionalOnMissingBean
    EdpIamUserOpsService edpIamDefaultUserOpsService(
            ApplicationEventPublisher eventPublisher, EdpIamCredentialService credentialService,
            EdpIamUserIdentifier userIdentifier) {
        log.info("[EDS-IAM] edpIamDefaultUserOpsService");
        return new EdpIamDefaultUserOpsService(
                eventPublisher, credentialService, userIdentifier, userMapper, roleMapper);
    }

    @Bean
    @ConditionalOnMissingBean
    EdpIamCredentialService edpIamDefaultCredentialService() {
        log.info("[EDP-IAM] edpIamDefaultCredentialService");
        return new EdpIamDefaultCredentialService();
    }

    @Bean
    @ConditionalOnMissingBean
    EdpIamCredentialOpsService edpIamDefaultCredentialOpsService(
            EdpIamCredentialService credentialService, EdpIamPasswordResetMapper passwordResetMapper) {
        log.info("[EDP-IAM] edpIamDefaultCredentialOpsService");
        return new EdpIamDefaultCredentialOpsService(credentialService, userMapper, passwordResetMapper);
    }

    @Bean
    @ConditionalOnMissingBean
    EdpIamAuthzOpsService edpIamDefaultAuthzOpsService(EdpIamAuthzOpsMapper authzOpsMapper) {
        log.info("[EDS-IAM] edpIamDefaultAuthzOpsService");
        return new EdpIamDefaultAuthzOpsService(authzOpsMapper);
    }

    // Registration is skipped when no name source manager is supplied; the source is still
    // returned and exposed as a bean either way.
    @Bean
    EdpIamUserNameSource edpIamUserNameSource(EdpNameSourceManager nameSourceManager) {
        var source = new EdpIamUserNameSource(userMapper);
        log.info("[EDS-IAM] edpIamUserNameSource: {}", source.getSourceMeta());
        if (nameSourceManager != null) {
            nameSourceManager.registerSource(source);
        }
        return source;
    }

    @Bean
    EdpIamRoleNameSource edpIamRoleNameSource(EdpNameSourceManager nameSourceManager) {
        var source = new EdpIamRoleNameSource(roleMapper);
        log.info("[EDS-IAM] edpIamRoleNameSource: {}", source.getSourceMeta());
        if (nameSourceManager != null) {
            nameSourceManager.registerSource(source);
        }
        return source;
    }

    // The user org source reads through both the role and user mappers; registration with the org
    // manager is skipped when no manager is supplied.
    @Bean
    EdpIamUserOrgSource edpIamUserOrgSource(EdpOrgSourceManager orgSourceManager) {
        var source = new EdpIamUserOrgSource(roleMapper, userMapper);
        log.info("[EDS-IAM] edpIamUserOrgSource: {}", source.getSourceMeta());
        if (orgSourceManager != null) {
            orgSourceManager.registerSource(source);
        }
        return source;
    }

    @Bean
    EdpIamRoleOrgSource edpIamRoleOrgSource(EdpOrgSourceManager orgSourceManager) {
        var source = new EdpIamRoleOrgSource(roleMapper, userMapper);
        log.info("[EDS-IAM] edpIamRoleOrgSource: {}", source.getSourceMeta());
        if (orgSourceManager != null) {
            orgSourceManager.registerSource(source);
        }
        return source;
    }

    // Spring calls this constructor with the mapper beans created by the mapper scan above.
    public EdpIamRepositoryConfiguration(final EdpIamUserMapper userMapper, final EdpIamRoleMapper roleMapper) {
        this.userMapper = userMapper;
        this.roleMapper = roleMapper;
    }
}
