package com.el.edp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The started program, one context for every test class that extends this; CORS, XSRF and captcha are on.
 */
@SpringBootTest(properties = {"edp.web.security.allowed-origin=" + EdpTestBase.ORIGIN,
        "edp.web.security.xsrf-enabled=true", "edp.web.security.captcha-enabled=true"})
@AutoConfigureMockMvc
public abstract class EdpTestBase {

    protected static final String ORIGIN = "http://client.test";

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;
}
