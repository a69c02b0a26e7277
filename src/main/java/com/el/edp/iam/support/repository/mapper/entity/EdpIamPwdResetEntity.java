package com.el.edp.iam.support.repository.mapper.entity;

import com.el.edp.util.domain.EdpEntity;

import java.time.Instant;

import lombok.Builder;
import lombok.Getter;

/**
 * A new password, hashed under its salt, waiting to replace the user's until it expires.
 */
@Getter
@Builder
public class EdpIamPwdResetEntity extends EdpEntity {

    private final Long userId;

    private final String salt;

    private final String password;

    private final Instant expireTime;
}
