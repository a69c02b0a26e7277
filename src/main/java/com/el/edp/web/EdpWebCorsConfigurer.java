package com.el.edp.web;

import org.springframework.web.servlet.config.annotation.CorsRegistry;

/**
 * An application's own CORS mappings, in place of the default one.
 */
@FunctionalInterface
public interface EdpWebCorsConfigurer {

    void config(CorsRegistry registry, EdpWebSecurityProperties securityProperties);
}
