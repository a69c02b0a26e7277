package com.el.edp.sfs.support.service.model;

import lombok.Data;

@Data
public class EdpSfsRepo {

    private String repoCode;

    private String repoName;

    /**
     * Largest size of an uploaded file in bytes; 0 for no limit.
     */
    private long maxSize;
}
