/*
 * MyBatis mapper that reads the resource table and a role's resource and navigation codes, with
 * each code list sorted.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.edp.iam.support.shiro.filter.EdpIamResource;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface EdpIamAuthzOpsMapper {

    /**
     * The aliases path and code map the columns onto EdpIamResource properties.
     */
    @Select("select RES_PATH path, RES_CODE code from PS_IAM_RES")
    List<EdpIamResource> getResources();

    @Select("select RES_CODE from PS_IAM_ROLE_RES where ROLE_CODE = #{code} order by RES_CODE")
    List<String> getRoleRaabs(String code);

    @Select("select NAV_CODE from PS_IAM_ROLE_NAV where ROLE_CODE = #{code} order by NAV_CODE")
    List<String> getRoleNavCodes(String code);
}
