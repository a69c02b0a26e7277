package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;

/**
 * SELECT: conditions on the FROM tables, in the WHERE clause; on a LEFT JOIN table, in its ON clause.
 */
public class EdpDamDmlSelectParser extends EdpDamDmlParser {

    public EdpDamDmlSelectParser() {
        super(EdpDamDmlType.SELECT);
    }

    @Override
    public void parse(EdpDamSqlBlockCursor cursor) {
        if (cursor.skipTo("FROM")) {
            cursor.next();
            parseFilter(cursor, parseTables(cursor, CLAUSE_ENDS));
        }
    }
}
