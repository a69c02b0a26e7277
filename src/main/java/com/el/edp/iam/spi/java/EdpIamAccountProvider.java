/*
 * Declares no methods; it works purely as a type.
 */
package com.el.edp.iam.spi.java;

public interface EdpIamAccountProvider {
}
