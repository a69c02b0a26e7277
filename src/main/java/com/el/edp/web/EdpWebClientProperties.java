package com.el.edp.web;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the web client, under {@code edp.web.client}.
 */
@ConfigurationProperties("edp.web.client")
public class EdpWebClientProperties {
}
