/*
 * Names shared by the IAM name and organisation sources, with the name-source constants also used
 * as Spring cache names.
 */
package com.el.edp.iam.support.repository.source;

public abstract class EdpIamSources {

    public static final String CNS_IAM_USER = "edp.cns.iam.user";
    public static final String CNS_IAM_ROLE = "edp.cns.iam.role";

    public static final String ORG_IAM_USER = "edp.org.iam.user";
    public static final String ORG_IAM_ROLE = "edp.org.iam.role";

}
