package com.el.edp.dam.support;

/**
 * What an injector sees while a statement is rebuilt.
 */
public interface EdpDamSqlBuildContext {

    void enableDebug();

    String getMid();

    /**
     * The rebuilt SQL so far: injectors append to it.
     */
    StringBuilder getBuf();

    /**
     * The original SQL in [base + from, base + to).
     */
    String getSqlPart(int base, int from, int to);
}
