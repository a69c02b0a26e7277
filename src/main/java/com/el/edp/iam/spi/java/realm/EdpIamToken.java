package com.el.edp.iam.spi.java.realm;

/**
 * What a request presents to a realm to sign in.
 */
public abstract class EdpIamToken {
}
