/*
 * Checks that the form realm compares the captcha request parameter with the EDP_CAPTCHA session
 * attribute. The check fails with NG_CAPTCHA when the attribute is absent or holds a different
 * value. It passes, returning the same token, when the two differ only in letter case.
 */
package com.el.edp.iam.spi.java.realm.form;

import com.el.edp.EdpTestBase;
import com.el.edp.util.EdpOpException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class EdpIamFormRealmTest extends EdpTestBase {

    @Autowired ApplicationContext context;

    @Test
    void checksCaptchaParameterAgainstSession() {
        var realm = new EdpIamFormRealm(EdpIamFormToken.class) {};
        // The realm is created here rather than by the context, so its dependencies are injected
        // by hand before it is used.
        context.getAutowireCapableBeanFactory().autowireBean(realm);
        var request = new MockHttpServletRequest();
        request.setParameter("captcha", "AbC7");
        Runnable check = () -> realm.checkToken(request, new EdpIamFormToken(request));
        assertThatThrownBy(check::run).isInstanceOf(EdpOpException.class).hasMessage("NG_CAPTCHA");
        request.getSession().setAttribute("EDP_CAPTCHA", "aBc8");
        assertThatThrownBy(check::run).isInstanceOf(EdpOpException.class).hasMessage("NG_CAPTCHA");
        request.getSession().setAttribute("EDP_CAPTCHA", "aBc7");
        var token = new EdpIamFormToken(request);
        // "AbC7" against "aBc7" passes, while "aBc8" failed above, so only letter case is ignored.
        assertThat(realm.checkToken(request, token)).isSameAs(token);
    }
}
