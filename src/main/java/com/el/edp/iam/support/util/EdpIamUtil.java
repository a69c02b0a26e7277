/*
 * Checks the double-submit XSRF token. A request passes only when its X-XSRF-TOKEN header has text
 * and equals the value of a cookie named XSRF-TOKEN.
 */
package com.el.edp.iam.support.util;

import java.util.stream.Stream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

public abstract class EdpIamUtil {

    public static final String XSRF_COOKIE = "XSRF-TOKEN";
    public static final String XSRF_HEADER = "X-XSRF-TOKEN";

    /**
     * Passes when the request's XSRF header holds the token of its XSRF cookie.
     */
    public static boolean checkXsrfToken(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        String header = request.getHeader(XSRF_HEADER);
        // No cookies, or a blank header, fails at once; with several cookies of that name, any one
        // matching the header is enough.
        return cookies != null && StringUtils.hasText(header) && Stream.of(cookies)
                .anyMatch(cookie -> XSRF_COOKIE.equals(cookie.getName()) && header.equals(cookie.getValue()));
    }
}
