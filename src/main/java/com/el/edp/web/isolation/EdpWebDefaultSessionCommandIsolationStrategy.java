/*
 * Isolation strategy built over the security settings, whose isolation field holds seconds and
 * defaults to 3.
 */
package com.el.edp.web.isolation;

import com.el.edp.web.EdpWebSecurityProperties;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpWebDefaultSessionCommandIsolationStrategy implements EdpWebSessionCommandIsolationStrategy {

    private final EdpWebSecurityProperties securityProperties;
}
