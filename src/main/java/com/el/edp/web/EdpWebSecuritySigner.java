package com.el.edp.web;

/**
 * Signs what the service sends to other services.
 */
public interface EdpWebSecuritySigner {
}
