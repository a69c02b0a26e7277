package com.el.edp.iam.api.rest;

/**
 * Marks this package for the component scan of the IAM REST services.
 */
public abstract class EdpIamUserOps {
}
