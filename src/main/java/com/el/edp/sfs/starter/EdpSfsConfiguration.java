/*
 * Registers the SFS services as Spring beans. A client for calling the service, a repo and a file
 * service that the main service combines, a directory service rooted at the configured temp and
 * repo paths, a temp cleaner, a network service over RestTemplate, and a pack-id service backed by
 * Redis. Several beans take beans built earlier in this class as parameters, and Spring resolves
 * that order from the parameters. Each factory method logs one info line when it runs.
 */
package com.el.edp.sfs.starter;

import com.el.edp.EdpAppProperties;
import com.el.edp.dam.starter.EdpDamConfiguration;
import com.el.edp.dam.support.EdpDamTidResolver;
import com.el.edp.sfs.api.java.EdpSfsClient;
import com.el.edp.sfs.api.rest.EdpSfsApi;
import com.el.edp.sfs.support.mapper.EdpSfsMapper;
import com.el.edp.sfs.support.service.EdpSfsDirectoryService;
import com.el.edp.sfs.support.service.EdpSfsDirectoryServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsFileService;
import com.el.edp.sfs.support.service.EdpSfsFileServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsNetworkService;
import com.el.edp.sfs.support.service.EdpSfsNetworkServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsPackIdService;
import com.el.edp.sfs.support.service.EdpSfsPackIdServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsRepoService;
import com.el.edp.sfs.support.service.EdpSfsRepoServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsService;
import com.el.edp.sfs.support.service.EdpSfsServiceImpl;
import com.el.edp.sfs.support.service.EdpSfsTempCleaner;
import com.el.edp.sfs.support.service.client.EdpSfsClientImpl;
import com.el.edp.web.EdpWebClientConfiguration;
import com.el.edp.web.EdpWebClientProperties;
import com.el.edp.web.EdpWebSecurityConfiguration;
import com.el.edp.web.EdpWebSecuritySigner;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Running after these three configurations lets the beans they contribute exist before the
 * parameters below are resolved. The mapper scan registers the MyBatis mappers the repo service is
 * built from. The component scan picks up the REST API package.
 */
@AutoConfigureAfter({EdpDamConfiguration.class, EdpWebClientConfiguration.class, EdpWebSecurityConfiguration.class})
@MapperScan(basePackageClasses = EdpSfsMapper.class)
@ComponentScan(basePackageClasses = EdpSfsApi.class)
@Configuration
@EnableConfigurationProperties(EdpSfsProperties.class)
public class EdpSfsConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpSfsConfiguration.class);

    // The client gets its five collaborators from the context. The logged line shows whatever the
    // properties object's toString renders.
    @Bean
    EdpSfsClient edpSfsClient(EdpWebClientProperties webClientProperties,
                              EdpDamTidResolver tidResolver,
                              EdpSfsProperties sfsProperties,
                              RestTemplate restTemplate,
                              EdpWebSecuritySigner securitySigner) {
        log.info("[EDS-SFS] edpSfsClient: {}", sfsProperties);
        return new EdpSfsClientImpl(webClientProperties, tidResolver, sfsProperties, restTemplate, securitySigner);
    }

    // Each bean name comes from its method name, so renaming a method changes the name the bean
    // can be injected by.
    @Bean
    EdpSfsRepoService edsSfsRepoService(EdpSfsMapper sfsMapper) {
        log.info("[EDS-SFS] edsSfsRepoService");
        return new EdpSfsRepoServiceImpl(sfsMapper);
    }

    @Bean
    EdpSfsFileService edsSfsFileService() {
        log.info("[EDS-SFS] edsSfsFileService");
        return new EdpSfsFileServiceImpl();
    }

    @Bean
    EdpSfsService edsSfsService(EdpSfsRepoService repoService, EdpSfsFileService fileService) {
        log.info("[EDS-SFS] edsSfsService");
        return new EdpSfsServiceImpl(repoService, fileService);
    }

    @Bean
    EdpSfsDirectoryService edsSfsDirectoryService(EdpSfsProperties sfsProperties) {
        log.info("[EDS-SFS] edsSfsDirectoryService: {}", sfsProperties);
        // Both root paths are read from the properties once, when this bean is built.
        return new EdpSfsDirectoryServiceImpl(sfsProperties.getTempRootPath(), sfsProperties.getRepoRootPath());
    }

    @Bean
    EdpSfsTempCleaner edsSfsTempCleaner(JdbcTemplate jdbcTemplate, EdpSfsDirectoryService directoryService) {
        log.info("[EDS-SFS] edsSfsTempCleaner");
        // The temp root comes from the directory service rather than straight from the properties,
        // so the cleaner works on the same directory that service was given.
        return new EdpSfsTempCleaner(jdbcTemplate, directoryService.getTempRootPath());
    }

    @Bean
    EdpSfsNetworkService edsSfsTokenService(RestTemplate restTemplate) {
        log.info("[EDS-SFS] edsSfsTokenService");
        return new EdpSfsNetworkServiceImpl(restTemplate);
    }

    @Bean
    EdpSfsPackIdService edsSfsPackIdService(EdpSfsProperties sfsProperties, EdpAppProperties appProperties,
                                            RedisTemplate<Object, Object> redisTemplate) {
        // The log line reads this value as seconds before it is handed to the pack-id service.
        final int duration = sfsProperties.getPackIdDuration();
        log.info("[EDS-SFS] edsSfsPackIdService (timeout: {} s)", duration);
        return new EdpSfsPackIdServiceImpl(duration, appProperties, redisTemplate);
    }

}
