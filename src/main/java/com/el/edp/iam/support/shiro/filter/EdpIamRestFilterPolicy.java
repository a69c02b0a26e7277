/*
 * Builds the filter setup for one REST resource. The resource path is the path pattern, and the
 * rule chain applies anticsrf, then the authentication rule, then the REST authorisation rule with
 * the resource code as its argument.
 */
package com.el.edp.iam.support.shiro.filter;

import com.el.edp.iam.spi.java.EdpIamFilterPolicy;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamAuthcRule;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamRestAuthzRule;

import org.springframework.util.StringUtils;

public class EdpIamRestFilterPolicy implements EdpIamFilterPolicy {

    private final String resPath;
    private final String resCode;

    protected EdpIamRestFilterPolicy(String resPath, String resCode) {
        this.resPath = resPath;
        this.resCode = resCode;
    }

    @Override
    public boolean valid() {
        // Both path and code must contain non-whitespace text, otherwise the policy reports itself
        // invalid.
        return StringUtils.hasText(resPath) && StringUtils.hasText(resCode);
    }

    @Override
    public String getPathPattern() {
        return resPath;
    }

    @Override
    public String getFilterRules() {
        // The rule order is fixed, and the code sits in brackets after the authorisation rule
        // name. For example, code "user:read" ends the chain with "[user:read]".
        return "anticsrf"
                + "," + EdpIamAuthcRule.NAME
                + "," + EdpIamRestAuthzRule.NAME + "[" + resCode + "]";
    }

    public static EdpIamRestFilterPolicy of(EdpIamResource iamResource) {
        return new EdpIamRestFilterPolicy(iamResource.getPath(), iamResource.getCode());
    }

    public String getResPath() {
        return resPath;
    }

    public String getResCode() {
        return resCode;
    }
}
