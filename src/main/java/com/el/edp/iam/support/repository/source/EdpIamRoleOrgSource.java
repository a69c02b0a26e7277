/*
 * Exposes roles as a two-level organisation tree. With no parent code it lists every role as a
 * node, and under a role code it lists that role's users. Resolving a role code yields the ids of
 * the users who hold it, read through the user mapper.
 */
package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.cds.spi.java.org.EdpOrgSource;
import com.el.edp.cds.spi.java.org.EdpOrgSourceMeta;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.util.domain.EdpEntity;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpIamRoleOrgSource implements EdpOrgSource {

    private final EdpIamRoleMapper roleMapper;
    private final EdpIamUserMapper userMapper;

    @Override
    public EdpOrgSourceMeta getSourceMeta() {
        return EdpOrgSourceMeta.of(EdpIamSources.ORG_IAM_ROLE, null, "iam:role");
    }

    @Override
    public List<? extends EdpOrgNodeDef> expandNodes(String pcode, String type) {
        // The type argument is not consulted here, so only a null or non-null pcode decides which
        // level is returned.
        if (pcode == null) {
            return roleMapper.getRoles().stream()
                    .map(EdpIamOrgNode::of)
                    .collect(Collectors.toList());
        } else {
            return userMapper.getRoleUsers(pcode).stream()
                    .map(u -> EdpIamOrgNode.of(pcode, u))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public Set<Long> resolveUsers(String code) {
        // Ids are collected into a set, so a user listed twice for the role counts once. A role
        // with no users gives an empty set.
        return userMapper.getRoleUsers(code).stream()
                .map(EdpEntity::getId)
                .collect(Collectors.toSet());
    }

}
