/*
 * Pins an UPDATE block. parse skips UPDATE and its modifiers, reads the table list up to SET, and
 * collects the columns the SET clause assigns. It pins the end of SET for the first table, then
 * lets the shared filter parsing pin the WHERE.
 */
package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.cursor.EdpDamSqlToken;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Kind;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Table;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * UPDATE: audit columns at the end of SET (on its first table), conditions on its tables in the WHERE clause (on a
 * LEFT JOIN table, in its ON clause).
 */
public class EdpDamDmlUpdateParser extends EdpDamDmlParser {

    public EdpDamDmlUpdateParser() {
        super(EdpDamDmlType.UPDATE);
    }

    @Override
    public void parse(EdpDamSqlBlockCursor cursor) {
        cursor.next();
        while (cursor.peek().is("LOW_PRIORITY", "IGNORE")) {
            cursor.next();
        }
        List<Table> tables = parseTables(cursor, "SET");
        // The table list ran to the end without reaching SET, so there is nothing to pin.
        if (!cursor.hasNext()) {
            return;
        }
        cursor.next();
        Set<String> cols = new HashSet<>();
        boolean assignmentStart = true;
        while (cursor.hasNext() && !cursor.peek().is(CLAUSE_ENDS)) {
            EdpDamSqlToken token = cursor.next();
            // A column is a word at the start of an assignment that is followed by "=", so SET t.a
            // = b + 1, c = 2 collects A and C.
            if (assignmentStart && token.isWord() && cursor.peek().is("=")) {
                cols.add(token.name());
            }
            assignmentStart = token.is(",");
        }
        // When the table list yields no plain table, SET gets no pin.
        if (!tables.isEmpty()) {
            cursor.pin(cursor.getLastEnd(), EdpDamDmlPin.columns(Kind.SET, tables.get(0), cols));
        }
        parseFilter(cursor, tables);
    }
}
