/*
 * Single-method check on a servlet request, usable as a lambda.
 */
package com.el.edp.web;

import javax.servlet.http.HttpServletRequest;

@FunctionalInterface
public interface EdpWebXsrfChecker {

    boolean check(HttpServletRequest request);
}
