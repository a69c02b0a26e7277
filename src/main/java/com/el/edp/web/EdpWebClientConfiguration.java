/*
 * Registers the edp.web.client properties and supplies a RestTemplate built from Spring Boot's
 * RestTemplateBuilder.
 */
package com.el.edp.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
@EnableConfigurationProperties(EdpWebClientProperties.class)
public class EdpWebClientConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpWebClientConfiguration.class);

    @Bean
    @ConditionalOnMissingBean
    RestTemplate restTemplate(RestTemplateBuilder builder) {
        log.info("[EDP-WEB] restTemplate");
        return builder.build();
    }
}
