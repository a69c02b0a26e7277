package com.el.edp.iam.api.java;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamPwdResetEntity;

public interface EdpIamCredentialOpsService {

    /**
     * A reset of the password of the user with the email, valid for {@code expire} minutes.
     */
    EdpIamPwdResetEntity createPasswordReset(String email, String newPwd, long expire);

    void applyPasswordReset(long resetId);
}
