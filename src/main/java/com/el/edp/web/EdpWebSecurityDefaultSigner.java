/*
 * Signer holding one sign string, set through its generated constructor.
 */
package com.el.edp.web;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpWebSecurityDefaultSigner implements EdpWebSecuritySigner {

    private final String sign;
}
