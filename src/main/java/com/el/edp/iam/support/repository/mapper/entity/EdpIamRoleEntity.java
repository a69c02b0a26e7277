package com.el.edp.iam.support.repository.mapper.entity;

import com.el.edp.cds.spi.java.EdpCdsDef;

import java.util.List;

import lombok.Data;

@Data
public class EdpIamRoleEntity implements EdpCdsDef {

    private String code;

    private String name;

    private boolean builtIn;

    private boolean blocked;

    /**
     * The codes of the resources the role may access.
     */
    private List<String> raabs;

    /**
     * The codes of the navigation entries the role shows.
     */
    private List<String> navs;
}
