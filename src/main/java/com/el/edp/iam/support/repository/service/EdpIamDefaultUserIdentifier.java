/*
 * Checks a user's login and email against the stored users, and resolves a login, both through the
 * user mapper. A null id marks a new user. That sets the operation code carried by each error. It
 * also makes the taken-checks count every row instead of every row but the user's own.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.iam.spi.java.EdpIamUserIdentifier;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;
import com.el.edp.util.EdpCrudOp;
import com.el.edp.util.EdpValidationError;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.springframework.util.StringUtils;

@RequiredArgsConstructor
public class EdpIamDefaultUserIdentifier implements EdpIamUserIdentifier {

    private final EdpIamUserMapper userMapper;

    @Override
    public List<EdpValidationError> validateUser(EdpIamUser user) {
        // NG_CREATE for a user without an id, NG_UPDATE otherwise; each error carries it.
        var op = user.getId() == null ? EdpCrudOp.NG_CREATE : EdpCrudOp.NG_UPDATE;
        List<EdpValidationError> errors = new ArrayList<>();
        // The login is always checked, the email only when given; both errors can come back
        // together, and an empty list means the user is valid.
        if (userMapper.countLoginTaken(user.getLogin(), user.getId()) > 0) {
            errors.add(EdpValidationError.of("login", op));
        }
        if (user.getEmail() != null && userMapper.countEmailTaken(user.getEmail(), user.getId()) > 0) {
            errors.add(EdpValidationError.of("email", op));
        }
        return errors;
    }

    /**
     * The login given, else the one stored.
     */
    @Override
    public String resolveLoginNo(EdpIamUserInfo user) {
        if (StringUtils.hasText(user.getLogin())) {
            return user.getLogin();
        }
        // With a blank or missing login, the stored login of the user with this id is returned, or
        // null when no such user exists.
        return Optional.ofNullable(userMapper.getUser(user.getId())).map(EdpIamUserEntity::getLogin).orElse(null);
    }
}
