package com.el.edp.iam.support.repository.mapper.entity;

import com.el.edp.cds.spi.java.EdpCdsDef;

import lombok.Data;

/**
 * A role that a user has.
 */
@Data
public class EdpIamUserRole implements EdpCdsDef {

    private Long userId;

    private String code;

    private String name;
}
