package com.el.edp.iam.spi.java;

import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.util.EdpValidationError;

import java.util.List;

public interface EdpIamUserIdentifier {

    /**
     * Errors for a login or email that another user already has.
     */
    List<EdpValidationError> validateUser(EdpIamUser user);

    String resolveLoginNo(EdpIamUserInfo user);
}
