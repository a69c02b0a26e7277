package com.el.edp;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("edp.app")
public class EdpAppProperties {

    /**
     * The application's code, e.g. the prefix of its keys in Redis.
     */
    private String code = "edp";
}
