/*
 * Exercises the user operations service, the credential services and the name and org sources
 * directly as beans, checking their effects with JDBC reads. Published application events are
 * recorded per test, so create and change events can be counted. Test users have logins starting
 * with tiam- and the test role is T-IAM-UR. Cleanup deletes, in order, the password resets joined
 * to those users, the role links, the role, and then the users.
 */
package com.el.edp.iam;

import com.el.edp.EdpTestBase;
import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.org.EdpOrgSourceManager;
import com.el.edp.iam.api.java.*;
import com.el.edp.iam.spi.java.event.EdpIamUserChangeEvent;
import com.el.edp.iam.spi.java.event.EdpIamUserCreateEvent;
import com.el.edp.iam.support.repository.source.EdpIamSources;
import com.el.edp.iam.support.repository.source.EdpIamUserNameSource;
import com.el.edp.util.EdpOpException;
import com.el.edp.util.EdpValidationError;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;

import static org.assertj.core.api.Assertions.*;

/**
 * Makes ApplicationEvents injectable and records the events each test publishes, so earlier tests
 * do not add to the counts.
 */
@RecordApplicationEvents
class EdpIamUserOpsTest extends EdpTestBase {

    @Autowired EdpIamUserOpsService userOps;
    @Autowired EdpIamCredentialOpsService credentialOps;
    @Autowired EdpIamCredentialService credentialService;
    @Autowired EdpIamUserNameSource userNameSource;
    @Autowired EdpNameSourceManager nameSourceManager;
    @Autowired EdpOrgSourceManager orgSourceManager;
    @Autowired ApplicationEvents events;

    @AfterEach
    void cleanUp() {
        // Reset rows carry only USER_ID, so they are found by joining on the user's login. This
        // has to happen before the users are deleted, or the join would match nothing.
        jdbc.update("delete r from PS_IAM_PWD_RESET r join PS_IAM_USER u on u.ID = r.USER_ID where u.LOGIN like 'tiam-%'");
        jdbc.update("delete from PS_IAM_USER_ROLE where ROLE_CODE = 'T-IAM-UR'");
        jdbc.update("delete from PS_IAM_ROLE where CODE = 'T-IAM-UR'");
        jdbc.update("delete from PS_IAM_USER where LOGIN like 'tiam-%'");
    }

    /**
     * The email is derived from the login, so a second user with the same login also repeats the
     * email.
     */
    private static EdpIamNewUser newUser(String login, String password) {
        var user = new EdpIamNewUser();
        user.setLogin(login);
        user.setName("Name " + login);
        user.setEmail(login + "@iam.test");
        user.setTimezone("Asia/Shanghai");
        user.setPassword(password);
        return user;
    }

    private long createUser(String login) {
        return userOps.createUser(newUser(login, "secret123"));
    }

    /**
     * The expected hash is recomputed from the plain password and the salt stored in the row, so
     * the check holds whatever salt was generated.
     */
    private void assertPassword(long id, String password) {
        var row = jdbc.queryForMap("select PASSWORD, SALT from PS_IAM_USER where ID = ?", id);
        assertThat(row.get("PASSWORD")).isEqualTo(credentialService.hashCredentials(password, (String) row.get("SALT")));
    }

    /**
     * The operation code is carried as the exception message.
     */
    private static void assertFails(Runnable call, String op) {
        assertThatThrownBy(call::run).isInstanceOf(EdpOpException.class).hasMessage(op);
    }

    @Test
    void validateAndCreateUser() {
        // An empty error list means the new user is valid.
        assertThat(userOps.validateNewUser(newUser("tiam-a", "secret123"))).isEmpty();
        long id = createUser("tiam-a");
        assertPassword(id, "secret123");
        assertThat(events.stream(EdpIamUserCreateEvent.class)).hasSize(1);

        var taken = newUser("tiam-a", "weakpassword");
        // The reused login also reuses the email, and "weakpassword" fails the password rule.
        // containsExactly also fixes the order: login, email, password.
        assertThat(userOps.validateNewUser(taken)).extracting(EdpValidationError::getField)
                .containsExactly("login", "email", "password");
        taken.setTimezone("Mars/Base");
        // An unknown timezone is not reported as a field error; validation throws
        // IllegalArgumentException instead.
        assertThatIllegalArgumentException().isThrownBy(() -> userOps.validateNewUser(taken));
    }

    @Test
    void findUsersWithRolesAndOrgSources() {
        long a = createUser("tiam-a");
        long b = createUser("tiam-b");
        jdbc.update("insert into PS_IAM_ROLE (CODE, ROLE_NAME) values ('T-IAM-UR', 'UR')");
        jdbc.update("insert into PS_IAM_USER_ROLE (USER_ID, ROLE_CODE) values (?, 'T-IAM-UR'), (?, 'T-IAM-UR')", a, b);

        var query = new EdpIamUserQuery();
        query.setKeyword("tiam-");
        // With limit 1 only one row is returned, but total still counts both matching users. The
        // test expects that row to be a, the user created first.
        query.setLimit(1);
        var page = userOps.findUserWithRoles(query);
        assertThat(page.getTotal()).isEqualTo(2);
        assertThat(page.getRows()).singleElement().extracting(EdpIamUser::getId).isEqualTo(a);
        assertThat(page.getRows().get(0).getRoles()).extracting(EdpCdsDef::getCode).containsExactly("T-IAM-UR");
        assertThat(userOps.getUserWithRoles(b).orElseThrow().getRoles()).extracting(EdpCdsDef::getName).containsExactly("UR");

        // Users are named in the name source by their numeric ID as a string.
        String code = String.valueOf(a);
        assertThat(nameSourceManager.resolveNames(EdpIamSources.CNS_IAM_USER, Set.of(code))).isEqualTo(Map.of(code, "Name tiam-a"));
        var roleSource = orgSourceManager.getSource(EdpIamSources.ORG_IAM_ROLE).orElseThrow();
        // Expanding the role node lists each of its users as a child node whose parent code is the
        // role code.
        assertThat(roleSource.expandNodes("T-IAM-UR", null)).extracting(EdpOrgNodeDef::getCode, EdpOrgNodeDef::getPcode)
                .containsExactlyInAnyOrder(tuple(code, "T-IAM-UR"), tuple(String.valueOf(b), "T-IAM-UR"));
        assertThat(roleSource.resolveUsers("T-IAM-UR")).containsExactlyInAnyOrder(a, b);
        // Expanding the user org source with no node code and type "iam:role" includes the test
        // role among the results.
        assertThat(orgSourceManager.getSource(EdpIamSources.ORG_IAM_USER).orElseThrow().expandNodes(null, "iam:role"))
                .extracting(EdpOrgNodeDef::getCode).contains("T-IAM-UR");
    }

    @Test
    void updateBlockAndChangePassword() {
        long id = createUser("tiam-a");
        // The name is looked up once before the update, so the later lookup shows the update
        // replacing the earlier answer.
        assertThat(userNameSource.resolveName(String.valueOf(id))).isEqualTo("Name tiam-a");
        var info = new EdpIamUserInfo();
        info.setId(id);
        info.setName("Renamed");
        info.setTimezone("UTC");
        userOps.updateUser(info);
        assertThat(userNameSource.resolveName(String.valueOf(id))).isEqualTo("Renamed");
        // The update carried no login, and the stored login stays as it was.
        assertThat(userOps.getUser(id).orElseThrow().getLogin()).isEqualTo("tiam-a");
        // A second user asking for tiam-a's login fails with NG_UPDATE.
        var taken = new EdpIamUserInfo();
        taken.setId(createUser("tiam-b"));
        taken.setLogin("tiam-a");
        taken.setTimezone("UTC");
        assertFails(() -> userOps.updateUser(taken), "NG_UPDATE");

        userOps.blockUser(id);
        // There are exactly two change events, from the successful update (not blocked) and from
        // blockUser (blocked). The failed update added none, and creations are recorded as a
        // separate event type.
        assertThat(events.stream(EdpIamUserChangeEvent.class)).extracting(EdpIamUserChangeEvent::isBlocked)
                .containsExactly(false, true);
        userOps.unblockUser(id);
        assertThat(jdbc.queryForObject("select IS_BLOCKED from PS_IAM_USER where ID = ?", Integer.class, id)).isZero();

        // Neither failed call changes the password: first the old password is wrong, then "short1"
        // is too weak. Only the third call takes effect.
        assertFails(() -> userOps.updatePassword(id, "wrong1234", "newpass123"), "NG_OLD_PASSWORD");
        assertFails(() -> userOps.updatePassword(id, "secret123", "short1"), "NG_POOR_PASSWORD");
        userOps.updatePassword(id, "secret123", "newpass123");
        assertPassword(id, "newpass123");
    }

    @Test
    void passwordResetAppliesOnlyBeforeItExpires() {
        long id = createUser("tiam-a");
        // A validity of -1 makes the reset expired on creation, so applying it fails with
        // NG_UPDATE, as does an ID that does not exist.
        var expired = credentialOps.createPasswordReset("tiam-a@iam.test", "expired123", -1);
        assertFails(() -> credentialOps.applyPasswordReset(expired.getId()), "NG_UPDATE");
        assertFails(() -> credentialOps.applyPasswordReset(-1), "NG_UPDATE");
        assertPassword(id, "secret123");

        var reset = credentialOps.createPasswordReset("tiam-a@iam.test", "reset1234", 30);
        credentialOps.applyPasswordReset(reset.getId());
        assertPassword(id, "reset1234");
        // The applied reset's row is removed, while the expired one stays until cleanup.
        assertThat(jdbc.queryForList("select ID from PS_IAM_PWD_RESET where USER_ID = ?", Long.class, id))
                .containsExactly(expired.getId());
    }
}
