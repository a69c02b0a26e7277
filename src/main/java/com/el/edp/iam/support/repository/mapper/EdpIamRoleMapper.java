/*
 * MyBatis mapper for the role table and the links between users and roles. It offers paged and
 * full listings, lookups by code, existence and usage checks, and create, rename, block, unblock
 * and delete by code.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserRole;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface EdpIamRoleMapper {

    /**
     * Shared select whose column aliases match the entity properties; callers append an ordering
     * or a WHERE.
     */
    String ROLE_COLUMNS = "select CODE code, ROLE_NAME name, IS_BUILT_IN builtIn, IS_BLOCKED blocked from PS_IAM_ROLE";

    /**
     * The script adds LIMIT and OFFSET only when limit is positive, so limit 20 with offset 40
     * returns roles 41 to 60 in code order.
     */
    @Select({"<script>", ROLE_COLUMNS, " order by CODE", "<if test='limit > 0'> limit #{limit} offset #{offset}</if></script>"})
    List<EdpIamRoleEntity> findRoles(EdpIamRoleSqlCriteria criteria);

    @Select("select count(*) from PS_IAM_ROLE")
    long findRoleCount(EdpIamRoleSqlCriteria criteria);

    @Select({ROLE_COLUMNS, " order by CODE"})
    List<EdpIamRoleEntity> getRoles();

    /**
     * MyBatis returns null when no row has the code.
     */
    @Select({ROLE_COLUMNS, " where CODE = #{code}"})
    EdpIamRoleEntity getRole(String code);

    @Select("select ROLE_NAME from PS_IAM_ROLE where CODE = #{code}")
    String getRoleName(String code);

    /**
     * The codes of the stored roles with the entity's code.
     */
    @Select("select CODE from PS_IAM_ROLE where CODE = #{code}")
    List<String> existsByCode(EdpIamRoleEntity entity);

    /**
     * The roles of the users whose ids the comma-separated list holds.
     */
    @Select({
            "select ur.USER_ID userId, r.CODE code, r.ROLE_NAME name from PS_IAM_USER_ROLE ur",
            " join PS_IAM_ROLE r on r.CODE = ur.ROLE_CODE where find_in_set(ur.USER_ID, #{userIds})"
    })
    List<EdpIamUserRole> getRolesBy(String userIds);

    /**
     * 1 when a user has the role, else 0.
     */
    @Select("select exists (select 1 from PS_IAM_USER_ROLE where ROLE_CODE = #{code})")
    int isRoleInUse(String code);

    @Insert("insert into PS_IAM_ROLE (CODE, ROLE_NAME) values (#{code}, #{name})")
    int createRole(EdpIamRoleEntity entity);

    @Update("update PS_IAM_ROLE set ROLE_NAME = #{name} where CODE = #{code}")
    int updateRole(EdpIamRoleEntity entity);

    /**
     * Blocking only sets the flag to 1 and keeps the row and its user links.
     */
    @Update("update PS_IAM_ROLE set IS_BLOCKED = 1 where CODE = #{code}")
    int blockRole(String code);

    @Update("update PS_IAM_ROLE set IS_BLOCKED = 0 where CODE = #{code}")
    int unblockRole(String code);

    /**
     * Removes only the role row; isRoleInUse reports whether any user still has the role.
     */
    @Delete("delete from PS_IAM_ROLE where CODE = #{code}")
    int deleteRole(String code);
}
