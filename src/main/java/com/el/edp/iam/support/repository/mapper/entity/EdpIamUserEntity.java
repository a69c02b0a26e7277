/*
 * User row as read and written by the user mapper, also exposed as a user with roles through
 * EdpIamUserWithRoles. The factory copies a new user's login, name, email, timezone and password,
 * but leaves id, salt, blocked and roles unset for the caller to fill before the row is inserted.
 */
package com.el.edp.iam.support.repository.mapper.entity;

import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.iam.api.java.EdpIamNewUser;
import com.el.edp.iam.api.java.EdpIamUserWithRoles;
import com.el.edp.util.domain.EdpEntity;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EdpIamUserEntity extends EdpEntity implements EdpIamUserWithRoles {

    private String login;

    private String name;

    private String email;

    private String timezone;

    private String password;

    private String salt;

    private boolean blocked;

    private Set<EdpCdsDef> roles;

    public static EdpIamUserEntity of(EdpIamNewUser newUser) {
        var entity = new EdpIamUserEntity();
        entity.setLogin(newUser.getLogin());
        entity.setName(newUser.getName());
        entity.setEmail(newUser.getEmail());
        entity.setTimezone(newUser.getTimezone());
        // The password is copied exactly as the new user holds it; nothing is done to it here.
        entity.setPassword(newUser.getPassword());
        return entity;
    }
}
