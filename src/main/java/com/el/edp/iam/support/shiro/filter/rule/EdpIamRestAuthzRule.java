/*
 * Holds the name "restAuthz" under which the REST authorization rule is referred to.
 */
package com.el.edp.iam.support.shiro.filter.rule;

public abstract class EdpIamRestAuthzRule {

    public static final String NAME = "restAuthz";
}
