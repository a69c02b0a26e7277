package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;

/**
 * Places pins in the block a cursor is bound to.
 */
public interface EdpDamSqlBlockParser {

    void parse(EdpDamSqlBlockCursor cursor);
}
