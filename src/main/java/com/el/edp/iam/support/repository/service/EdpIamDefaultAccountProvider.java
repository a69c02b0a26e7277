/*
 * Account provider holding its four collaborators: the user identifier, the user and OIDC mappers
 * and the authorization service, all passed in once through the Lombok-generated constructor.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamAuthzService;
import com.el.edp.iam.spi.java.EdpIamAccountProvider;
import com.el.edp.iam.spi.java.EdpIamUserIdentifier;
import com.el.edp.iam.support.repository.mapper.EdpIamOidcMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;

import lombok.RequiredArgsConstructor;

/**
 * Lombok's constructor takes the final fields in declaration order, so reordering the fields
 * changes the constructor's parameter order.
 */
@RequiredArgsConstructor
public class EdpIamDefaultAccountProvider implements EdpIamAccountProvider {

    private final EdpIamUserIdentifier userIdentifier;
    private final EdpIamUserMapper userMapper;
    private final EdpIamOidcMapper oidcMapper;
    private final EdpIamAuthzService authzService;
}
