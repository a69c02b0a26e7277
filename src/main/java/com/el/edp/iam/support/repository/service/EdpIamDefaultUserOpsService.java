/*
 * Implements user administration on top of the user and role mappers. New and updated profiles are
 * checked for a parseable timezone and then by the user identifier, and passwords are always
 * stored as a hash with a per-user random salt from the credential service. Writes succeed only
 * when the mapper reports exactly one affected row, and only then publish a user create, change or
 * block event; otherwise they throw, rolling back the transaction. Reads attach roles by a second
 * role query keyed by user ids.
 */
package com.el.edp.iam.support.repository.service;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.iam.api.java.EdpIamNewUser;
import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.iam.api.java.EdpIamUserQuery;
import com.el.edp.iam.api.java.EdpIamUserWithRoles;
import com.el.edp.iam.spi.java.EdpIamUserIdentifier;
import com.el.edp.iam.spi.java.event.EdpIamUserChangeEvent;
import com.el.edp.iam.spi.java.event.EdpIamUserCreateEvent;
import com.el.edp.iam.support.repository.account.EdpIamCredentials;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;
import com.el.edp.iam.support.util.EdpIamOp;
import com.el.edp.util.EdpCrudOp;
import com.el.edp.util.EdpOpException;
import com.el.edp.util.EdpValidationError;
import com.el.edp.util.domain.EdpEntity;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@AllArgsConstructor
public class EdpIamDefaultUserOpsService implements EdpIamUserOpsService {

    private final ApplicationEventPublisher eventPublisher;
    private final EdpIamCredentialService credentialService;
    private final EdpIamUserIdentifier userIdentifier;
    private final EdpIamUserMapper userMapper;
    private final EdpIamRoleMapper roleMapper;

    @Override
    public List<EdpValidationError> validateNewUser(EdpIamNewUser newUser) {
        // The list is copied into a new ArrayList so the password error can be appended; a bad
        // timezone is not added as an error but throws from validateUser.
        List<EdpValidationError> errors = new ArrayList<>(validateUser(newUser));
        if (!credentialService.checkPasswordStrength(newUser.getPassword())) {
            errors.add(EdpValidationError.of("password", EdpIamOp.NG_POOR_PASSWORD));
        }
        return errors;
    }

    @Override
    @Transactional
    public long createUser(EdpIamNewUser newUser) {
        // The entity starts with the plain password taken from the new user; the next two steps
        // replace it with a hash using a freshly generated salt, so the salt must be set before
        // hashing.
        EdpIamUserEntity entity = EdpIamUserEntity.of(newUser);
        entity.setSalt(credentialService.generateRandomSalt());
        entity.setPassword(credentialService.hashCredentials(entity.getPassword(), entity.getSalt()));

        // The create event carries the entity and is published only after exactly one row was
        // inserted; the returned id is read from the entity after the insert.
        if (1 == userMapper.createUser(entity)) {
            log.info("[EDS-IAM] user-{} is created.", entity.getId());
            eventPublisher.publishEvent(new EdpIamUserCreateEvent(entity));
            return entity.getId();
        } else {
            throw new EdpOpException(EdpCrudOp.NG_CREATE);
        }
    }

    @Override
    public PagingResult<? extends EdpIamUserWithRoles> findUserWithRoles(EdpIamUserQuery query) {
        List<EdpIamUserEntity> users = userMapper.findUsers(query);
        if (!users.isEmpty()) {
            // get roles
            var userIds = users.stream().map(EdpEntity::getId).map(String::valueOf).collect(Collectors.joining(","));
            var roles = roleMapper.getRolesBy(userIds);
            users.forEach(u -> {
                // Each user gets the roles whose user id equals its own id; collecting to a set
                // drops duplicate roles. The total is read from the query after findUsers has run.
                u.setRoles(roles.stream().filter(r -> r.getUserId().equals(u.getId())).collect(Collectors.toSet()));
            });
        }
        return PagingResult.of(users, query.getTotal());
    }

    @Override
    public Optional<? extends EdpIamUser> getUser(long id) {
        // An id with no row gives an empty Optional.
        return Optional.ofNullable(userMapper.getUser(id));
    }

    @Override
    public Optional<? extends EdpIamUserWithRoles> getUserWithRoles(long id) {
        EdpIamUserEntity user = userMapper.getUser(id);
        if (user != null) {
            // get roles
            Set<EdpCdsDef> roles = roleMapper.getRolesBy(String.valueOf(id))
                    .stream().collect(Collectors.toSet());
            user.setRoles(roles);
        }
        return Optional.ofNullable(user);
    }

    @Override
    public List<EdpValidationError> validateUser(EdpIamUser user) {
        // The timezone check runs first and throws IllegalArgumentException, so identifier
        // validation is never reached for a bad timezone.
        checkTimezone(user.getTimezone());
        return userIdentifier.validateUser(user);
    }

    private void checkTimezone(String timezone) {
        try {
            // Any zone id that ZoneId accepts passes, such as "UTC" or "Asia/Shanghai"; a null
            // timezone is not caught here, since ZoneId.of throws NullPointerException for it.
            ZoneId.of(timezone);
        } catch (DateTimeException e) {
            throw new IllegalArgumentException("[EDP-IAM] Invalid timezone: " + timezone);
        }
    }

    @Override
    @Transactional
    public void updateUser(EdpIamUserInfo user) {
        checkTimezone(user.getTimezone());
        // The login is resolved before validation, so the login that is validated is the one
        // written by updateUserProfile. A profile with validation errors is not written.
        user.setLogin(userIdentifier.resolveLoginNo(user));
        // Any validation error aborts the update with NG_UPDATE without telling which field
        // failed.
        if (!userIdentifier.validateUser(user).isEmpty()) {
            throw new EdpOpException(EdpCrudOp.NG_UPDATE);
        }

        if (1 == userMapper.updateUserProfile(user)) {
            log.info("[EDS-IAM] user-{} is updated.", user.getId());
            // The change event is published only when exactly one profile row was updated.
            eventPublisher.publishEvent(EdpIamUserChangeEvent.userChangeEvent(user.getId()));
        } else {
            throw new EdpOpException(EdpCrudOp.NG_UPDATE);
        }
    }

    @Override
    @Transactional
    public void blockUser(long id) {
        if (1 == userMapper.blockUser(id)) {
            log.info("[EDS-IAM] user-{} is blocked.", id);
            // Blocking publishes a block event, while unblocking below publishes no event at all.
            eventPublisher.publishEvent(EdpIamUserChangeEvent.userBlockEvent(id));
        } else {
            throw new EdpOpException(EdpCrudOp.NG_UPDATE);
        }
    }

    @Override
    @Transactional
    public void unblockUser(long id) {
        if (1 == userMapper.unblockUser(id)) {
            log.info("[EDS-IAM] user-{} is unblocked.", id);
        } else {
            throw new EdpOpException(EdpCrudOp.NG_UPDATE);
        }
    }

    @Override
    @Transactional
    public void updatePassword(long id, String oldPwd, String newPwd) {
        // Strength is checked before the old password, so a weak new password is rejected without
        // comparing the old one.
        checkPasswordStrength(newPwd);
        checkOldPassword(id, oldPwd);
        var newSalt = credentialService.generateRandomSalt();
        var newPwdHashed = credentialService.hashCredentials(newPwd, newSalt);
        // A new salt is generated on each change and stored together with the new hash.
        if (1 == userMapper.updateUserCredentials(id, EdpIamCredentials.of(newPwdHashed, newSalt))) {
            log.info("[EDS-IAM] user-{}'s password is updated.", id);
        } else {
            throw new EdpOpException(EdpCrudOp.NG_UPDATE);
        }
    }

    private void checkPasswordStrength(String newPwd) {
        if (!credentialService.checkPasswordStrength(newPwd)) {
            throw new EdpOpException(EdpIamOp.NG_POOR_PASSWORD);
        }
    }

    private void checkOldPassword(long userId, String oldPwd) {
        var credentials = userMapper.getUserCredentials(userId);
        // A missing user fails with IllegalArgumentException rather than an EdpOpException.
        if (credentials == null) {
            throw new IllegalArgumentException("[EDP-IAM] Invalid user-" + userId);
        }
        // The supplied old password is hashed with the stored salt; it matches only if that hash
        // equals the stored hashed credentials.
        var oldPwdHashed = credentialService.hashCredentials(oldPwd, credentials.getHashSalt());
        if (!oldPwdHashed.equals(credentials.getHashedCredentials())) {
            throw new EdpOpException(EdpIamOp.NG_OLD_PASSWORD);
        }
    }
}
