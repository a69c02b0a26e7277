/*
 * Decides whether a captcha built from a request passes: DO_CHECK delegates to the captcha's own
 * check, case-insensitive by default, and NO_CHECK accepts everything.
 */
package com.el.edp.web;

import com.el.edp.iam.support.util.captcha.EdpIamCaptcha;

import javax.servlet.http.HttpServletRequest;

@FunctionalInterface
public interface EdpWebCaptchaMatcher {

  EdpWebCaptchaMatcher DO_CHECK = new EdpWebCaptchaMatcher() {
    @Override
    public boolean matches(EdpIamCaptcha captcha) {
      return captcha.check(caseSensitive());
    }
  };

  EdpWebCaptchaMatcher NO_CHECK = (captcha) -> true;

  default boolean caseSensitive() {
    return false;
  }

  boolean matches(EdpIamCaptcha captcha);

  default boolean matches(final HttpServletRequest request) {
    return matches(new EdpIamCaptcha(request));
  }

}
