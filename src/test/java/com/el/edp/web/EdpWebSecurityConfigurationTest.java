/*
 * Exercises the web security beans built from EdpWebSecurityConfiguration: CORS rules checked
 * through the inherited MockMvc against the base class's ORIGIN, an XSRF checker that wants a
 * matching cookie and header, and a captcha matcher that compares a request parameter with a
 * session value. Each feature is checked on the autowired, enabled beans and again on instances
 * built from default EdpWebSecurityProperties, which register no CORS mappings and accept requests
 * the enabled beans reject.
 */
package com.el.edp.web;

import com.el.edp.EdpTestBase;

import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class EdpWebSecurityConfigurationTest extends EdpTestBase {

    @Autowired
    EdpWebXsrfChecker xsrfChecker;

    @Autowired
    EdpWebCaptchaMatcher captchaMatcher;

    @Test
    void corsAllowsTheConfiguredOriginOnly() throws Exception {
        // A preflight from the configured origin is answered 200 and allows credentials, so
        // browsers may send cookies cross-origin.
        mvc.perform(options("/eds/ops/iam/roles").header("Origin", ORIGIN)
                        .header("Access-Control-Request-Method", "GET"))
                .andExpect(status().isOk())
                .andExpect(header().string("Access-Control-Allow-Origin", ORIGIN))
                .andExpect(header().string("Access-Control-Allow-Credentials", "true"));
        // Actual requests must expose the el-result-code header so scripts on the allowed origin
        // can read it.
        mvc.perform(get("/eds/ops/iam/roles").header("Origin", ORIGIN))
                .andExpect(header().string("Access-Control-Expose-Headers", "el-result-code"));
        // Any origin other than ORIGIN is refused at preflight with 403.
        mvc.perform(options("/eds/ops/iam/roles").header("Origin", "http://other.test")
                        .header("Access-Control-Request-Method", "GET"))
                .andExpect(status().isForbidden());

        // getCorsConfigurations is protected, so an anonymous CorsRegistry subclass reads back
        // what addCorsMappings registered with default properties.
        Map<String, CorsConfiguration> mappings = new CorsRegistry() {
            Map<String, CorsConfiguration> mapped() {
                new EdpWebSecurityConfiguration(new EdpWebSecurityProperties()).addCorsMappings(this);
                return getCorsConfigurations();
            }
        }.mapped();
        assertThat(mappings).isEmpty();
    }

    @Test
    void xsrfCheckerComparesCookieAndHeaderWhenEnabled() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // A request with neither the XSRF-TOKEN cookie nor the X-XSRF-TOKEN header fails the
        // check.
        assertThat(xsrfChecker.check(request)).isFalse();
        request.setCookies(new Cookie("XSRF-TOKEN", "t1"));
        request.addHeader("X-XSRF-TOKEN", "t2");
        assertThat(xsrfChecker.check(request)).isFalse();
        MockHttpServletRequest matching = new MockHttpServletRequest();
        matching.setCookies(new Cookie("XSRF-TOKEN", "t1"));
        matching.addHeader("X-XSRF-TOKEN", "t1");
        assertThat(xsrfChecker.check(matching)).isTrue();

        // With default properties the checker passes even the request whose cookie t1 and header
        // t2 differ.
        EdpWebXsrfChecker off = new EdpWebSecurityConfiguration(new EdpWebSecurityProperties()).edpWebXsrfChecker();
        assertThat(off.check(request)).isTrue();
    }

    @Test
    void captchaMatcherComparesWithTheSessionCaseInsensitively() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("captcha", "abc");
        // Without an EDP_CAPTCHA session attribute there is nothing to match, so even a supplied
        // captcha fails.
        assertThat(captchaMatcher.matches(request)).isFalse();
        request.getSession().setAttribute("EDP_CAPTCHA", "AbC");
        assertThat(captchaMatcher.matches(request)).isTrue();
        request.setParameter("captcha", "abd");
        assertThat(captchaMatcher.matches(request)).isFalse();

        // The default-properties matcher accepts this request although its captcha abd differs
        // from the stored AbC.
        EdpWebCaptchaMatcher off = new EdpWebSecurityConfiguration(new EdpWebSecurityProperties()).edpWebCaptchaMatcher();
        assertThat(off.matches(request)).isTrue();
    }
}
