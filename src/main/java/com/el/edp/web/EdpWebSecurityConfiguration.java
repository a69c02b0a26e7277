/*
 * Spring MVC configuration that registers a CORS mapping when an allowed origin is configured. It
 * also supplies default security beans built from EdpWebSecurityProperties: an XSRF checker, a
 * captcha matcher, a request signer, a session command isolation strategy and a Redis-backed
 * session command isolator. Each bean method is conditional on no bean of that type existing, so
 * an application can replace any of them by declaring its own. The isolator bean receives
 * whichever isolation strategy bean ends up in the context.
 */
package com.el.edp.web;

import com.el.edp.EdpAppProperties;
import com.el.edp.iam.support.util.EdpIamUtil;
import com.el.edp.util.EdpWebUtil;
import com.el.edp.web.isolation.EdpWebDefaultSessionCommandIsolationStrategy;
import com.el.edp.web.isolation.EdpWebRedisSessionCommandIsolator;
import com.el.edp.web.isolation.EdpWebSessionCommandIsolationStrategy;
import com.el.edp.web.isolation.EdpWebSessionCommandIsolator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@AutoConfigureAfter(RedisAutoConfiguration.class)
@Configuration
@EnableConfigurationProperties(EdpWebSecurityProperties.class)
public class EdpWebSecurityConfiguration extends WebMvcConfigurerAdapter {
  private static final Logger log = LoggerFactory.getLogger(EdpWebSecurityConfiguration.class);

  private final EdpWebSecurityProperties securityProperties;

  /**
   * Optional; when present it replaces the built-in mapping entirely, but it is still called only
   * when an allowed origin has text.
   */
  @Autowired(required = false)
  private EdpWebCorsConfigurer webCorsConfigurer;

  public EdpWebSecurityConfiguration(final EdpWebSecurityProperties securityProperties) {
    this.securityProperties = securityProperties;
  }

  // cors configure
  @Override
  public void addCorsMappings(CorsRegistry registry) {
    final String allowedOrigin = securityProperties.allowedOrigin();
    // hasText is false for null, empty or blank values, in which case no CORS mapping is added at
    // all.
    if (StringUtils.hasText(allowedOrigin)) {
      log.info("[EDP-WEB] CORS enabled with {}", allowedOrigin);
      if (webCorsConfigurer != null) {
        webCorsConfigurer.config(registry, securityProperties);
      } else {
        // The default mapping covers every path for the single configured origin, allowing
        // credentials and any header and method. It exposes the result-code header so browser
        // scripts can read it.
        registry.addMapping("/**")
          .allowedOrigins(allowedOrigin)
          .allowCredentials(true)
          .allowedHeaders("*")
          .allowedMethods("*")
          .exposedHeaders(EdpWebUtil.HEADER_RESULT_CODE);
      }
    }
  }

  @Bean
  @ConditionalOnMissingBean
  EdpWebXsrfChecker edpWebXsrfChecker() {
    log.info("[EDP-WEB] edpWebXsrfChecker (enable: {})", securityProperties.xsrfEnabled());
    // xsrfEnabled is read on each call inside the lambda, so while it is disabled every request
    // passes without a token check.
    return (request) -> !securityProperties.xsrfEnabled() || EdpIamUtil.checkXsrfToken(request);
  }

  @Bean
  @ConditionalOnMissingBean
  EdpWebCaptchaMatcher edpWebCaptchaMatcher() {
    log.info("[EDP-WEB] edpWebCaptchaMatcher (enable: {})", securityProperties.captchaEnabled());
    // Unlike the XSRF checker, captchaEnabled is read only once, when the bean is created.
    return securityProperties.captchaEnabled()
      ? EdpWebCaptchaMatcher.DO_CHECK
      : EdpWebCaptchaMatcher.NO_CHECK;
  }

  @Bean
  @ConditionalOnMissingBean
  EdpWebSecuritySigner edpWebSecuritySigner() {
    log.info("[EDP-WEB] edpWebSecuritySigner ({})", securityProperties.getSign());
    return new EdpWebSecurityDefaultSigner(securityProperties.getSign());
  }

  @Bean
  @ConditionalOnMissingBean
  public EdpWebSessionCommandIsolationStrategy edpWebDefaultSessionCommandIsolationStrategy(
    EdpWebSecurityProperties securityProperties) {
    log.info("[EDP-WEB] edpWebDefaultSessionCommandIsolationStrategy (isolation timeout: {}s)",
      securityProperties.getIsolation());
    return new EdpWebDefaultSessionCommandIsolationStrategy(securityProperties);
  }

  /**
   * Requires a RedisTemplate<Object, Object> bean; the strategy argument is the one defined above
   * unless the application provides its own.
   */
  @Bean
  @ConditionalOnMissingBean
  public EdpWebSessionCommandIsolator edpWebRedisSessionCommandIsolator(
    EdpAppProperties appProperties,
    RedisTemplate<Object, Object> redisTemplate,
    EdpWebSessionCommandIsolationStrategy isolationStrategy) {
    log.info("[EDP-WEB] edpWebRedisSessionCommandIsolator");
    return new EdpWebRedisSessionCommandIsolator(
      appProperties, redisTemplate, isolationStrategy);
  }

}
