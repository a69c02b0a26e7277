/*
 * Supplier of filter policies with a single method, so a lambda can implement it.
 */
package com.el.edp.iam.spi.java;

import java.util.List;

@FunctionalInterface
public interface EdpIamFilterPolicyProvider {

    List<? extends EdpIamFilterPolicy> getFilterPolicies();
}
