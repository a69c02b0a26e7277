/*
 * Captures a request's captcha answer from the captcha parameter, and the expected answer from the
 * EDP_CAPTCHA session attribute, when it is constructed. check later compares the two.
 */
package com.el.edp.iam.support.util.captcha;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The captcha answer that a request carries and the one kept for it in its HTTP session.
 */
public class EdpIamCaptcha {

    public static final String PARAM_CAPTCHA = "captcha";
    public static final String SESSION_CAPTCHA = "EDP_CAPTCHA";

    private final String answer;
    private final String expected;

    public EdpIamCaptcha(HttpServletRequest request) {
        // Passing false keeps a request without a session from creating one; the expected answer
        // is then null.
        HttpSession session = request.getSession(false);
        this.answer = request.getParameter(PARAM_CAPTCHA);
        this.expected = session == null ? null : (String) session.getAttribute(SESSION_CAPTCHA);
    }

    public boolean check(boolean caseSensitive) {
        // A missing answer or a missing session value always fails, so no answer passes when the
        // session holds no captcha.
        if (answer == null || expected == null) {
            return false;
        }
        // With expected "aB3x", the answer "ab3x" passes only when caseSensitive is false.
        return caseSensitive ? expected.equals(answer) : expected.equalsIgnoreCase(answer);
    }
}
