package com.el.edp.sfs.starter;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("edp.sfs")
public class EdpSfsProperties {

    /**
     * Root of the temp items, one directory per temp key.
     */
    private String tempRootPath;

    /**
     * Root of the repositories, one directory per repo code.
     */
    private String repoRootPath;

    /**
     * Seconds a pack id stays valid.
     */
    private int packIdDuration = 600;
}
