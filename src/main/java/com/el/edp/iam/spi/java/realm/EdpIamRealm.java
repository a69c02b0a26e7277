package com.el.edp.iam.spi.java.realm;

import com.el.edp.util.EdpOpException;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;

/**
 * Signs in the requests that present its kind of token.
 */
public abstract class EdpIamRealm {

    @Getter
    private final Class<? extends EdpIamToken> tokenClass;

    protected EdpIamRealm(Class<? extends EdpIamToken> tokenClass) {
        this.tokenClass = tokenClass;
    }

    /**
     * The token to go on with; fails with the op that rejects it.
     */
    protected EdpIamToken checkToken(HttpServletRequest request, EdpIamToken token) throws EdpOpException {
        return token;
    }
}
