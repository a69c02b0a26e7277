package com.el.edp.dam.support.parser;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.cursor.EdpDamSqlToken;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Kind;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The parser of one DML type, with the clauses the types share: table lists and WHERE.
 */
@Getter
@RequiredArgsConstructor
public abstract class EdpDamDmlParser implements EdpDamSqlBlockParser {

    /**
     * Words that end a table list or a WHERE condition.
     */
    static final String[] CLAUSE_ENDS = {"WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "FOR", "LOCK", "INTO",
            "WINDOW", "PROCEDURE", "RETURNING", ";"};
    /**
     * Words that follow a table but are not its alias: the join words, SET, and the clause ends.
     */
    private static final String[] NOT_ALIAS = Stream.concat(Stream.of("AS", "ON", "USING", "LEFT", "RIGHT", "INNER",
            "OUTER", "CROSS", "NATURAL", "JOIN", "STRAIGHT_JOIN", "USE", "IGNORE", "FORCE", "PARTITION", "SET"),
            Stream.of(CLAUSE_ENDS)).toArray(String[]::new);
    /**
     * Words that end the ON condition of a join: a comma, and the words that are not an alias.
     */
    private static final String[] ON_ENDS = Stream.concat(Stream.of(","), Stream.of(NOT_ALIAS)).toArray(String[]::new);

    private final EdpDamDmlType type;

    /**
     * Reads a table list (tables, joins, derived tables) up to the first of the given words at its level. A table
     * brought in by LEFT [OUTER] JOIN ... ON gets its conditions pinned after its ON condition; the others are
     * returned.
     */
    static List<Table> parseTables(EdpDamSqlBlockCursor cursor, String... ends) {
        List<Table> tables = new ArrayList<>();
        boolean expectTable = true;
        boolean left = false;
        boolean leftJoin = false;
        while (cursor.hasNext() && !cursor.peek().is(ends)) {
            EdpDamSqlToken token = cursor.next();
            if (token.is(",", "JOIN", "STRAIGHT_JOIN")) {
                expectTable = true;
                leftJoin = left && token.is("JOIN");
            } else if (expectTable) {
                expectTable = false;
                if (cursor.peek().is("AS")) {
                    cursor.next();
                }
                EdpDamSqlToken alias = cursor.peek().isWord() && !cursor.peek().is(NOT_ALIAS) ? cursor.next() : token;
                if (token.isWord() && !token.is("DUAL")) {
                    Table table = Table.of(token.name(), cursor.original(alias));
                    if (leftJoin && cursor.peek().is("ON")) {
                        cursor.next();
                        parseCondition(cursor, List.of(table), ON_ENDS);
                    } else {
                        tables.add(table);
                    }
                }
            }
            left = token.is("LEFT") || left && token.is("OUTER");
        }
        return tables;
    }

    /**
     * Reads an optional WHERE condition, pinning where conditions on the tables go: after the condition, or after
     * what came before when there is no WHERE.
     */
    static void parseFilter(EdpDamSqlBlockCursor cursor, List<Table> tables) {
        if (!cursor.peek().is("WHERE")) {
            if (!tables.isEmpty()) {
                cursor.pin(cursor.getLastEnd(), EdpDamDmlPin.filter(Kind.FILTER, tables, false, false));
            }
            return;
        }
        cursor.next();
        parseCondition(cursor, tables, CLAUSE_ENDS);
    }

    /**
     * Reads a condition up to the first of the given words, pinning conditions on the tables after it, with the
     * condition in parentheses when it holds an OR.
     */
    private static void parseCondition(EdpDamSqlBlockCursor cursor, List<Table> tables, String... ends) {
        int start = cursor.peek().getStart();
        boolean wrap = false;
        while (cursor.hasNext() && !cursor.peek().is(ends)) {
            wrap |= cursor.next().is("OR", "XOR", "|");
        }
        if (!tables.isEmpty()) {
            if (wrap) {
                cursor.pin(start, EdpDamDmlPin.filter(Kind.FILTER_OPEN, tables, true, true));
            }
            cursor.pin(cursor.getLastEnd(), EdpDamDmlPin.filter(Kind.FILTER, tables, true, wrap));
        }
    }
}
