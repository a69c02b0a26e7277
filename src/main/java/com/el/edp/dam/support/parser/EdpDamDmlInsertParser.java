/*
 * Pins an INSERT block so that injectors can add columns and values. parse skips INSERT and its
 * modifiers, reads the target table, and goes on only when a parenthesised column list follows,
 * recording the columns it names. With VALUES it pins before the closing parenthesis of the list
 * and of each row. With SELECT it pins the list and the end of the select list, then passes the
 * FROM tables to the shared filter parsing.
 */
package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.cursor.EdpDamSqlToken;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Kind;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Table;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * INSERT with a column list: columns added to the list and values to each VALUES row (or to the select list of an
 * INSERT ... SELECT, whose FROM tables get conditions as a SELECT's do). One without a column list is left alone.
 */
public class EdpDamDmlInsertParser extends EdpDamDmlParser {

    public EdpDamDmlInsertParser() {
        super(EdpDamDmlType.INSERT);
    }

    @Override
    public void parse(EdpDamSqlBlockCursor cursor) {
        // Consumes the leading INSERT word.
        cursor.next();
        while (cursor.peek().is("LOW_PRIORITY", "DELAYED", "HIGH_PRIORITY", "IGNORE", "INTO")) {
            cursor.next();
        }
        EdpDamSqlToken name = cursor.next();
        // A target that is not a word, or no group after it (INSERT t SET ..., or VALUES with no
        // column list), leaves the statement unpinned.
        if (!name.isWord() || cursor.peek().getGroup() == null) {
            return;
        }
        Table table = Table.of(name.name(), cursor.original(name));
        EdpDamSqlToken list = cursor.next();
        Set<String> cols = list.getGroup().getTokens().stream()
                .filter(EdpDamSqlToken::isWord)
                .map(EdpDamSqlToken::name)
                .collect(Collectors.toSet());
        if (cursor.peek().is("VALUES", "VALUE")) {
            cursor.pin(list.getGroup().getCloseAt(), EdpDamDmlPin.columns(Kind.COLUMNS, table, cols));
            cursor.next();
            // Commas between rows are skipped, and the loop stops at the first token that is
            // neither a row nor a comma.
            while (cursor.peek().getGroup() != null || cursor.peek().is(",")) {
                EdpDamSqlToken row = cursor.next();
                if (row.getGroup() != null) {
                    cursor.pin(row.getGroup().getCloseAt(), EdpDamDmlPin.columns(Kind.VALUES, table, cols));
                }
            }
        } else if (cursor.peek().is("SELECT")) {
            cursor.pin(list.getGroup().getCloseAt(), EdpDamDmlPin.columns(Kind.COLUMNS, table, cols));
            boolean from = cursor.skipTo("FROM");
            // The select list ends where the skip toward FROM stopped, or at the end of the block
            // when there is no FROM.
            cursor.pin(cursor.getLastEnd(), EdpDamDmlPin.columns(Kind.VALUES, table, cols));
            if (from) {
                cursor.next();
                parseFilter(cursor, parseTables(cursor, CLAUSE_ENDS));
            }
        }
    }
}
