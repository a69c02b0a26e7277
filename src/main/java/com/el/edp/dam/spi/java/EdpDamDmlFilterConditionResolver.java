package com.el.edp.dam.spi.java;

import java.util.Optional;

/**
 * A filter condition on a table of a statement, written after the tenant one. An application adds its own as a bean.
 */
@FunctionalInterface
public interface EdpDamDmlFilterConditionResolver {

    /**
     * @param mid   the statement id
     * @param table the table name, upper-cased
     * @param ref   how the statement names the table: its alias when it has one
     * @return a condition that can be joined to others with AND (put an OR in parentheses), or empty for none
     */
    Optional<String> resolveCondition(String mid, String table, String ref);
}
