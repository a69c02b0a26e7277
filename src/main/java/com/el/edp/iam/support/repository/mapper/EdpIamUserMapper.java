/*
 * MyBatis mapper for the PS_IAM_USER table. It creates users, pages and counts them by an optional
 * keyword, and reads single users, names, ids and credentials. It also checks whether a login or
 * email is taken and updates the profile, block flag and credentials. USER_COLUMNS and USER_FILTER
 * are shared SQL fragments joined into several statements, so changing an alias or condition there
 * changes every query that uses them. findUsers runs the count and then the page query on the same
 * query object.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.iam.api.java.EdpIamUserQuery;
import com.el.edp.iam.support.repository.account.EdpIamCredentials;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface EdpIamUserMapper {

    /**
     * The aliases map columns onto entity properties; password and salt are not selected, so
     * entities read through this fragment carry neither.
     */
    String USER_COLUMNS = "select u.ID id, u.LOGIN login, u.USER_NAME name, u.EMAIL email"
            + ", u.TIMEZONE timezone, u.IS_BLOCKED blocked from PS_IAM_USER u";

    /**
     * Inside a script the where tag drops the whole clause when keyword is null, so every user
     * matches; the three likes are joined by or, so a match in any one column is enough.
     */
    String USER_FILTER = "<where><if test='keyword != null'>u.LOGIN like concat('%', #{keyword}, '%')"
            + " or u.USER_NAME like concat('%', #{keyword}, '%') or u.EMAIL like concat('%', #{keyword}, '%')"
            + "</if></where>";

    /**
     * useGeneratedKeys writes the new row's id back into the entity's id property, while the
     * returned int is the row count; IS_BLOCKED is not in the insert, so it takes the column's
     * default.
     */
    @Insert({
            "insert into PS_IAM_USER (LOGIN, USER_NAME, EMAIL, TIMEZONE, PASSWORD, SALT)",
            " values (#{login}, #{name}, #{email}, #{timezone}, #{password}, #{salt})"
    })
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int createUser(EdpIamUserEntity entity);

    /**
     * The page of users that the query asks for; sets the query's total to the count of all matches.
     */
    default List<EdpIamUserEntity> findUsers(EdpIamUserQuery query) {
        // The total covers all matches, not just the page: 25 matches with limit 10 and offset 20
        // give total 25 and a list of 5.
        query.setTotal(countUsers(query));
        return findUserPage(query);
    }

    /**
     * Ordering by id keeps pages stable between calls; a limit of 0 or less leaves out the limit
     * clause and returns every match.
     */
    @Select({
            "<script>", USER_COLUMNS, USER_FILTER, " order by u.ID",
            "<if test='limit > 0'> limit #{limit} offset #{offset}</if></script>"
    })
    List<EdpIamUserEntity> findUserPage(EdpIamUserQuery query);

    @Select({"<script>select count(*) from PS_IAM_USER u", USER_FILTER, "</script>"})
    long countUsers(EdpIamUserQuery query);

    @Select({USER_COLUMNS, " where u.ID = #{id}"})
    EdpIamUserEntity getUser(long id);

    @Select("select USER_NAME from PS_IAM_USER where ID = #{id}")
    String getUserName(long id);

    @Select("select ID from PS_IAM_USER where EMAIL = #{email}")
    Long getUserIdByEmail(String email);

    @Select({USER_COLUMNS, " join PS_IAM_USER_ROLE r on r.USER_ID = u.ID where r.ROLE_CODE = #{roleCode}"})
    List<EdpIamUserEntity> getRoleUsers(String roleCode);

    /**
     * A null id counts every row with this login, as for a new user; a given id leaves the user's
     * own row out, so keeping one's own login is no clash.
     */
    @Select("select count(*) from PS_IAM_USER where LOGIN = #{login} and (#{id} is null or ID <> #{id})")
    int countLoginTaken(@Param("login") String login, @Param("id") Long id);

    @Select("select count(*) from PS_IAM_USER where EMAIL = #{email} and (#{id} is null or ID <> #{id})")
    int countEmailTaken(@Param("email") String email, @Param("id") Long id);

    @Update({
            "update PS_IAM_USER set LOGIN = #{login}, USER_NAME = #{name}, EMAIL = #{email}",
            ", TIMEZONE = #{timezone} where ID = #{id}"
    })
    int updateUserProfile(EdpIamUserInfo user);

    /**
     * Returns the rows changed, so 0 means no user has this id.
     */
    @Update("update PS_IAM_USER set IS_BLOCKED = 1 where ID = #{id}")
    int blockUser(long id);

    @Update("update PS_IAM_USER set IS_BLOCKED = 0 where ID = #{id}")
    int unblockUser(long id);

    /**
     * The aliases match the EdpIamCredentials properties, so the stored hash and salt fill that
     * object directly.
     */
    @Select("select PASSWORD hashedCredentials, SALT hashSalt from PS_IAM_USER where ID = #{id}")
    EdpIamCredentials getUserCredentials(long id);

    @Update("update PS_IAM_USER set PASSWORD = #{c.hashedCredentials}, SALT = #{c.hashSalt} where ID = #{id}")
    int updateUserCredentials(@Param("id") long id, @Param("c") EdpIamCredentials credentials);
}
