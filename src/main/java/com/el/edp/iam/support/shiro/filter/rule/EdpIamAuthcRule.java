/*
 * Holds the name "authc" under which the authentication rule is referred to.
 */
package com.el.edp.iam.support.shiro.filter.rule;

public abstract class EdpIamAuthcRule {

    public static final String NAME = "authc";
}
