package com.el.edp.dam.support;

/**
 * Rewrites the SQL of a statement before it runs.
 */
public interface EdpDamSqlReformer {

    /**
     * @param sql the statement's SQL
     * @param mid the statement id
     */
    String reform(String sql, String mid);
}
