/*
 * Exposes users grouped under roles as an organisation tree. The role level lists every role, and
 * a role's children are its users. The type argument selects the level, and a user code resolves
 * to just its own id.
 */
package com.el.edp.iam.support.repository.source;

import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.cds.spi.java.org.EdpOrgSource;
import com.el.edp.cds.spi.java.org.EdpOrgSourceMeta;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpIamUserOrgSource implements EdpOrgSource {

    private final EdpIamRoleMapper roleMapper;
    private final EdpIamUserMapper userMapper;

    @Override
    public EdpOrgSourceMeta getSourceMeta() {
        return EdpOrgSourceMeta.of(EdpIamSources.ORG_IAM_USER, "iam:role", "iam:user");
    }

    @Override
    public List<? extends EdpOrgNodeDef> expandNodes(String pcode, String type) {
        // For type "iam:role" only the root, with a null pcode, has content. Asking for role nodes
        // under a parent returns an empty list.
        if ("iam:role".equals(type)) {
            if (pcode == null) {
                return roleMapper.getRoles().stream()
                        .map(EdpIamOrgNode::of)
                        .collect(Collectors.toList());
            } else {
                return Collections.emptyList();
            }

        } else {
            // Any other type is treated as the user level, which needs a role code to read users
            // from. Without one the result is empty.
            if (pcode != null) {
                return userMapper.getRoleUsers(pcode).stream()
                        .map(u -> EdpIamOrgNode.of(pcode, u))
                        .collect(Collectors.toList());
            } else {
                return Collections.emptyList();
            }
        }
    }

    @Override
    public Set<Long> resolveUsers(String code) {
        // The code is parsed as the user's id, so "42" gives {42}. A non-numeric code throws
        // NumberFormatException.
        return Collections.singleton(Long.parseLong(code));
    }

}
