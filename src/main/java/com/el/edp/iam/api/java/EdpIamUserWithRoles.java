/*
 * A user profile that also carries its set of role definitions.
 */
package com.el.edp.iam.api.java;

import com.el.edp.cds.spi.java.EdpCdsDef;

import java.util.Set;

public interface EdpIamUserWithRoles extends EdpIamUser {

    Set<EdpCdsDef> getRoles();
}
