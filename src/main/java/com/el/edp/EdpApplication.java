/*
 * Starts the Spring Boot application, which also binds the edp.app properties into an
 * EdpAppProperties bean.
 */
package com.el.edp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

@SpringBootApplication
@EnableConfigurationProperties(EdpAppProperties.class)
public class EdpApplication {

    public static void main(String[] args) {
        SpringApplication.run(EdpApplication.class, args);
    }
}
