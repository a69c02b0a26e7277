package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Table;

import java.util.List;

/**
 * DELETE: conditions on its tables (the USING list of a multi-table one), in the WHERE clause (on a LEFT JOIN
 * table, in its ON clause).
 */
public class EdpDamDmlDeleteParser extends EdpDamDmlParser {

    public EdpDamDmlDeleteParser() {
        super(EdpDamDmlType.DELETE);
    }

    @Override
    public void parse(EdpDamSqlBlockCursor cursor) {
        if (cursor.skipTo("FROM")) {
            cursor.next();
            List<Table> tables = parseTables(cursor, "USING", "WHERE", "ORDER", "LIMIT", "RETURNING", ";");
            if (cursor.peek().is("USING")) {
                cursor.next();
                tables = parseTables(cursor, CLAUSE_ENDS);
            }
            parseFilter(cursor, tables);
        }
    }
}
