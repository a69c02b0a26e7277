package com.el.edp.iam.spi.java;

/**
 * The filter rules that guard the paths matching a pattern.
 */
public interface EdpIamFilterPolicy {

    boolean valid();

    String getPathPattern();

    String getFilterRules();
}
