/*
 * MyBatis mapper for password resets. Inserting a reset writes its generated key back into id.
 * Committing copies the reset's password and salt onto its user only before the expiry time, and a
 * reset is removed by id.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamPwdResetEntity;

import java.time.Instant;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

public interface EdpIamPasswordResetMapper {

    @Insert({
            "insert into PS_IAM_PWD_RESET (USER_ID, SALT, PASSWORD, EXPIRE_TIME)",
            " values (#{userId}, #{salt}, #{password}, #{expireTime})"
    })
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int createPasswordReset(EdpIamPwdResetEntity entity);

    /**
     * Sets the user's password and salt to the reset's unless it has expired; 1 when it was set.
     */
    default int commitPasswordReset(long resetId) {
        // Passes the application's current instant, so the expiry check follows the application
        // clock.
        return commitPasswordResetAt(resetId, Instant.now());
    }

    /**
     * The join confines the update to the reset's own user, and an unknown or expired reset
     * matches no row, which gives 0.
     */
    @Update({
            "update PS_IAM_USER u join PS_IAM_PWD_RESET r on r.USER_ID = u.ID",
            " set u.PASSWORD = r.PASSWORD, u.SALT = r.SALT where r.ID = #{id} and r.EXPIRE_TIME > #{now}"
    })
    int commitPasswordResetAt(@Param("id") long resetId, @Param("now") Instant now);

    @Delete("delete from PS_IAM_PWD_RESET where ID = #{id}")
    int removePasswordReset(long resetId);
}
