package com.el.edp.web;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Setter
@ConfigurationProperties("edp.web.security")
public class EdpWebSecurityProperties {

    /**
     * The one origin that CORS allows; none when empty.
     */
    private String allowedOrigin;

    private boolean xsrfEnabled;

    private boolean captchaEnabled;

    /**
     * The key of the default signer.
     */
    @Getter
    private String sign;

    /**
     * Seconds that a session command is isolated.
     */
    @Getter
    private int isolation = 3;

    public String allowedOrigin() {
        return allowedOrigin;
    }

    public boolean xsrfEnabled() {
        return xsrfEnabled;
    }

    public boolean captchaEnabled() {
        return captchaEnabled;
    }
}
