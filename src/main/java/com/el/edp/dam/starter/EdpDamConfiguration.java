/*
 * Wires the SQL rewrite: a tenant id resolver that another bean can replace, a column valuator
 * over it, a reformer factory over the JDBC template and the valuator, and a MyBatis interceptor.
 * The interceptor rewrites each statement's SQL through the reformer just before the JDBC
 * statement is prepared.
 */
package com.el.edp.dam.starter;

import com.el.edp.dam.support.EdpDamColumnValuator;
import com.el.edp.dam.support.EdpDamDmlReformerFactory;
import com.el.edp.dam.support.EdpDamSqlReformer;
import com.el.edp.dam.support.EdpDamTidResolver;

import java.sql.Connection;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Slf4j
@Configuration
public class EdpDamConfiguration {

    /**
     * The tenant id of the current HTTP request, from its {@link EdpDamTidResolver#TID_HEADER} header; none outside a
     * request.
     */
    @Bean
    @ConditionalOnMissingBean
    EdpDamTidResolver edpDamTidResolver() {
        log.info("[EDP-DAM] edpDamTidResolver: header {}", EdpDamTidResolver.TID_HEADER);
        // Reads the header on each call, so the tenant follows the request bound to the calling
        // thread; a thread outside a servlet request gets null.
        return () -> {
            RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
            return attributes instanceof ServletRequestAttributes
                    ? ((ServletRequestAttributes) attributes).getRequest().getHeader(EdpDamTidResolver.TID_HEADER)
                    : null;
        };
    }

    @Bean
    EdpDamColumnValuator edpDamColumnValuator(EdpDamTidResolver tidResolver) {
        log.info("[EDP-DAM] edpDamColumnValuator");
        return new EdpDamColumnValuator(tidResolver);
    }

    /**
     * Needs a NamedParameterJdbcTemplate bean in the context to start.
     */
    @Bean
    EdpDamDmlReformerFactory edpDamDmlReformerFactory(NamedParameterJdbcTemplate jdbcTemplate,
            EdpDamColumnValuator columnValuator) {
        log.info("[EDP-DAM] edpDamDmlReformerFactory");
        return new EdpDamDmlReformerFactory(jdbcTemplate, columnValuator);
    }

    /**
     * Picked up by the MyBatis auto-configuration: hands the SQL of every statement to the reformer before it runs.
     */
    @Bean
    Interceptor edpDamInterceptor(EdpDamSqlReformer reformer) {
        log.info("[EDP-DAM] edpDamInterceptor");
        return new EdpDamInterceptor(reformer);
    }

    /**
     * Hooks StatementHandler.prepare(Connection, Integer), which runs before the JDBC statement is
     * created from the bound SQL, so a change to that SQL is what the database receives.
     */
    @RequiredArgsConstructor
    @Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class}))
    static class EdpDamInterceptor implements Interceptor {

        private final EdpDamSqlReformer reformer;

        @Override
        public Object intercept(Invocation invocation) throws Throwable {
            StatementHandler handler = (StatementHandler) invocation.getTarget();
            BoundSql boundSql = handler.getBoundSql();
            // The handler MyBatis passes here is its routing handler; the path
            // delegate.mappedStatement reads the mapped statement held by the wrapped handler,
            // whose id names the statement.
            MappedStatement statement = (MappedStatement) SystemMetaObject.forObject(handler)
                    .getValue("delegate.mappedStatement");
            // BoundSql has no setter for its SQL, so the field is written through MyBatis
            // reflection; this has to happen before proceed, which prepares the statement from
            // that SQL.
            SystemMetaObject.forObject(boundSql).setValue("sql", reformer.reform(boundSql.getSql(), statement.getId()));
            return invocation.proceed();
        }
    }
}
