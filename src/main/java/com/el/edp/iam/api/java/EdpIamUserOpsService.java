/*
 * User administration contract. Both validate methods return lists of validation errors. Lookups
 * by id return an Optional, and findUserWithRoles pages over an EdpIamUserQuery and returns users
 * carrying their roles.
 */
package com.el.edp.iam.api.java;

import com.el.core.domain.PagingResult;
import com.el.edp.util.EdpValidationError;

import java.util.List;
import java.util.Optional;

public interface EdpIamUserOpsService {

    List<EdpValidationError> validateNewUser(EdpIamNewUser newUser);

    long createUser(EdpIamNewUser newUser);

    PagingResult<? extends EdpIamUserWithRoles> findUserWithRoles(EdpIamUserQuery query);

    Optional<? extends EdpIamUser> getUser(long id);

    Optional<? extends EdpIamUserWithRoles> getUserWithRoles(long id);

    List<EdpValidationError> validateUser(EdpIamUser user);

    void updateUser(EdpIamUserInfo user);

    void blockUser(long id);

    void unblockUser(long id);

    void updatePassword(long id, String oldPwd, String newPwd);
}
