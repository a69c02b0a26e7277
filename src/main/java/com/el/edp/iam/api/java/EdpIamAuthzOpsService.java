/*
 * Declares no members, so it serves only as a type.
 */
package com.el.edp.iam.api.java;

public interface EdpIamAuthzOpsService {
}
