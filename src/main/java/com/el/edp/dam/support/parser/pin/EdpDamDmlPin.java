package com.el.edp.dam.support.parser.pin;

import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.Value;

/**
 * A place in a fragment where injectors may write, and what they need to know there.
 */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EdpDamDmlPin {

    public enum Kind {
        /**
         * Start of a WHERE or ON condition holding an OR: "(" goes here when conditions are added.
         */
        FILTER_OPEN,
        /**
         * End of the FROM tables (no WHERE), of the WHERE condition, or of the ON condition of a LEFT JOIN table:
         * conditions on the tables go here.
         */
        FILTER,
        /**
         * Before the ")" of an INSERT column list.
         */
        COLUMNS,
        /**
         * Before the ")" of an INSERT values row, or at the end of the select list of an INSERT ... SELECT.
         */
        VALUES,
        /**
         * End of the SET clause of an UPDATE.
         */
        SET
    }

    /**
     * A table of the statement: its upper-cased name, and how the statement names it (its alias when it has one).
     */
    @Value(staticConstructor = "of")
    public static class Table {
        String name;
        String ref;
    }

    /**
     * The position, relative to the origin of the fragment holding the pin.
     */
    @Setter
    private int at;
    private final Kind kind;
    /**
     * FILTER: the tables to put conditions on; COLUMNS, VALUES, SET: the one table written to.
     */
    private final List<Table> tables;
    /**
     * FILTER: the clause has a WHERE (or ON) condition already.
     */
    private final boolean where;
    /**
     * FILTER: the WHERE or ON condition holds an OR, and goes in parentheses when conditions are added.
     */
    private final boolean wrap;
    /**
     * COLUMNS, VALUES, SET: the columns the statement names already, upper-cased.
     */
    private final Set<String> cols;

    public static EdpDamDmlPin filter(Kind kind, List<Table> tables, boolean where, boolean wrap) {
        return new EdpDamDmlPin(kind, tables, where, wrap, Set.of());
    }

    public static EdpDamDmlPin columns(Kind kind, Table table, Set<String> cols) {
        return new EdpDamDmlPin(kind, List.of(table), false, false, cols);
    }

    @Override
    public String toString() {
        return kind + "@" + at + tables;
    }
}
