package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;

import lombok.Value;

/**
 * A role at the top of the IAM org tree, or a user under one of its roles (code = user id).
 */
@Value
public class EdpIamOrgNode implements EdpOrgNodeDef {

    String code;

    String name;

    String type;

    String pcode;

    public static EdpIamOrgNode of(EdpIamRoleEntity role) {
        return new EdpIamOrgNode(role.getCode(), role.getName(), "iam:role", null);
    }

    public static EdpIamOrgNode of(String roleCode, EdpIamUserEntity user) {
        return new EdpIamOrgNode(String.valueOf(user.getId()), user.getName(), "iam:user", roleCode);
    }
}
