package com.el.edp.iam.spi.java.realm.form;

import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.support.util.captcha.EdpIamCaptcha;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;

/**
 * A sign-in form: its captcha answer and the one its session expects.
 */
@Getter
public class EdpIamFormToken extends EdpIamToken {

    private final EdpIamCaptcha captcha;

    public EdpIamFormToken(HttpServletRequest request) {
        this.captcha = new EdpIamCaptcha(request);
    }
}
