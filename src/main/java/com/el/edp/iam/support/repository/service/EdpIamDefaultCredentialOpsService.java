/*
 * Runs a two-step password reset: createPasswordReset finds the user by email, checks the new
 * password's strength, hashes it with a fresh salt and stores it as a pending reset with an
 * expiry; applyPasswordReset later commits that pending reset by id and deletes its row. Both
 * steps are transactional, and any failure is raised as an EdpOpException.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamCredentialOpsService;
import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.iam.support.repository.mapper.EdpIamPasswordResetMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamPwdResetEntity;
import com.el.edp.iam.support.util.EdpIamOp;
import com.el.edp.util.EdpCrudOp;
import com.el.edp.util.EdpOpException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@AllArgsConstructor
public class EdpIamDefaultCredentialOpsService implements EdpIamCredentialOpsService {

    private final EdpIamCredentialService credentialService;
    private final EdpIamUserMapper userMapper;
    private final EdpIamPasswordResetMapper passwordResetMapper;

    @Override
    @Transactional
    public EdpIamPwdResetEntity createPasswordReset(String email, String newPwd, long expire) {
        // An unknown email fails with NG_NOT_EXISTS before the password is even checked.
        var userId = userMapper.getUserIdByEmail(email);
        if (userId == null) {
            throw new EdpOpException(EdpCrudOp.NG_NOT_EXISTS);
        }

        if (!credentialService.checkPasswordStrength(newPwd)) {
            throw new EdpOpException(EdpIamOp.NG_POOR_PASSWORD);
        }

        // A new salt per reset means the same password gives a different stored hash each time.
        var salt = credentialService.generateRandomSalt();
        var password = credentialService.hashCredentials(newPwd, salt);
        // expire is given in minutes
        var expireTime = Instant.now().plus(expire, ChronoUnit.MINUTES);
        var entity = EdpIamPwdResetEntity.builder()
                .userId(userId)
                .salt(salt)
                .password(password)
                .expireTime(expireTime)
                .build();
        // The mapper returns the number of inserted rows; anything other than exactly one rolls
        // the transaction back through the unchecked exception. The id logged is read from the
        // entity after the insert.
        if (1 == passwordResetMapper.createPasswordReset(entity)) {
            log.info("[EDS-IAM] pwd-reset-{} is created.", entity.getId());
            return entity;
        } else {
            throw new EdpOpException(EdpCrudOp.NG_CREATE);
        }

    }

    @Override
    @Transactional
    public void applyPasswordReset(long resetId) {
        // The pending row is removed only after the commit touched exactly one row; otherwise
        // nothing is deleted and the transaction rolls back.
        if (1 == passwordResetMapper.commitPasswordReset(resetId)) {
            log.info("[EDS-IAM] pwd-reset-{} is committed.", resetId);
            passwordResetMapper.removePasswordReset(resetId);
        } else {
            throw new EdpOpException(EdpCrudOp.NG_UPDATE);
        }
    }
}
