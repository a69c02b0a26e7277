/*
 * Adds a captcha check to form-based realms. Subclasses pass their form token class up to the base
 * realm, and checkToken rejects a token with NG_CAPTCHA unless the injected matcher accepts its
 * captcha; otherwise the same token is returned unchanged.
 */
package com.el.edp.iam.spi.java.realm.form;

import com.el.edp.iam.spi.java.realm.EdpIamRealm;
import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.support.util.EdpIamOp;
import com.el.edp.util.EdpOpException;
import com.el.edp.web.EdpWebCaptchaMatcher;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public abstract class EdpIamFormRealm extends EdpIamRealm {

    @Autowired private EdpWebCaptchaMatcher captchaMatcher;

    protected EdpIamFormRealm(Class<? extends EdpIamFormToken> tokenClass) {
        super(tokenClass);
    }

    @Override
    protected EdpIamToken checkToken(HttpServletRequest request, EdpIamToken token) throws EdpOpException {
        // The cast holds only for form tokens; any other token type fails here with
        // ClassCastException before the captcha is checked.
        var formToken = (EdpIamFormToken) token;
        if (!captchaMatcher.matches(formToken.getCaptcha())) {
            throw new EdpOpException(EdpIamOp.NG_CAPTCHA);
        }
        return token;
    }
}
