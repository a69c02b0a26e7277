/*
 * Splits an upper-cased SQL into tokens, skipping whitespace and comments, then builds a block
 * tree over them in one recursive pass. A parenthesized group becomes a sub-block plus, in its
 * parent, one "(" token spanning the group and pointing at it; UNION, INTERSECT and EXCEPT split a
 * block into parts under a wrapper. Each block is finished after its sub-blocks.
 */
package com.el.edp.dam.support.cursor;

import com.el.edp.dam.support.parser.EdpDamDmlType;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * A block with the DML type of its first word and its own tokens. Literals, quoted names and comments are single
 * tokens (or skipped), so a parenthesis or keyword inside them counts for nothing.
 */
@Slf4j
@Getter
public class EdpDamDmlBlock extends EdpDamSqlBlock {

    private EdpDamDmlBlock parent;
    private EdpDamDmlType dmlType = EdpDamDmlType.NONE;
    private final List<EdpDamSqlToken> tokens = new ArrayList<>();

    private EdpDamDmlBlock(int openAt) {
        super(openAt);
    }

    /**
     * The block tree of an upper-cased SQL: each pair of parentheses is a sub-block, and a block holding a UNION
     * gets one sub-block for each of its parts.
     */
    public static EdpDamDmlBlock resolve(String upperSql) {
        // The index sits in a one-element array so nested calls advance it for the caller; at the
        // root a stray ")" is kept as an ordinary token.
        return build(upperSql.length(), lex(upperSql), new int[]{0}, 0, true);
    }

    public boolean rootBlock() {
        return parent == null;
    }

    public void debug(String indent) {
        log.debug("[EDP-DAM] {}{} [{}, {}) {}", indent, dmlType, getOpenAt(), getCloseAt(), getFragments());
        getSubBlocks().forEach(sub -> ((EdpDamDmlBlock) sub).debug(indent + "  "));
    }

    private static EdpDamDmlBlock build(int length, List<EdpDamSqlToken> tokens, int[] next, int openAt,
            boolean root) {
        List<EdpDamDmlBlock> parts = new ArrayList<>();
        EdpDamDmlBlock part = new EdpDamDmlBlock(openAt);
        // Stays at the SQL's length when no closing parenthesis comes, so an unclosed group runs
        // to the end.
        int closeAt = length;
        while (next[0] < tokens.size()) {
            EdpDamSqlToken token = tokens.get(next[0]++);
            if (token.is("(")) {
                EdpDamDmlBlock sub = build(length, tokens, next, token.getEnd(), false);
                part.getSubBlocks().add(sub);
                // The token spans from "(" to just past its ")": "(A)" at 0 gives [0, 3); the min
                // keeps an unclosed group's span within the SQL.
                part.tokens.add(new EdpDamSqlToken(token.getStart(), Math.min(sub.getCloseAt() + 1, length), "(", sub));
            } else if (token.is(")") && !root) {
                closeAt = token.getStart();
                break;
            } else if (token.is("UNION", "INTERSECT", "EXCEPT")) {
                parts.add(part.finish(token.getStart()));
                // ALL or DISTINCT is taken with the operator, so in "SELECT A UNION ALL SELECT B"
                // the parts are [0, 9) and [18, 27).
                if (next[0] < tokens.size() && tokens.get(next[0]).is("ALL", "DISTINCT")) {
                    token = tokens.get(next[0]++);
                }
                part = new EdpDamDmlBlock(token.getEnd());
            } else {
                part.tokens.add(token);
            }
        }
        if (parts.isEmpty()) {
            return part.finish(closeAt);
        }
        parts.add(part.finish(closeAt));
        // The wrapper has no own tokens, so its type stays NONE; for the example above its
        // fragments are empty, "UNION ALL" and empty.
        EdpDamDmlBlock union = new EdpDamDmlBlock(openAt);
        union.getSubBlocks().addAll(parts);
        return union.finish(closeAt);
    }

    private EdpDamDmlBlock finish(int closeAt) {
        close(closeAt);
        getSubBlocks().forEach(sub -> ((EdpDamDmlBlock) sub).parent = this);
        if (!tokens.isEmpty()) {
            EdpDamSqlToken first = tokens.get(0);
            // A block whose first token is a parenthesized group, and a union wrapper, stay NONE;
            // REPLACE counts as INSERT.
            dmlType = first.is("SELECT") ? EdpDamDmlType.SELECT
                    : first.is("INSERT", "REPLACE") ? EdpDamDmlType.INSERT
                    : first.is("UPDATE") ? EdpDamDmlType.UPDATE
                    : first.is("DELETE") ? EdpDamDmlType.DELETE : EdpDamDmlType.NONE;
        }
        return this;
    }

    static boolean isWordChar(char c) {
        // The dot keeps T.COL one token, and a backtick switches to quoted scanning, so `A B`.C is
        // one token too.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '@' || c == '.' || c == '`';
    }

    private static List<EdpDamSqlToken> lex(String sql) {
        List<EdpDamSqlToken> tokens = new ArrayList<>();
        int length = sql.length();
        int at = 0;
        while (at < length) {
            char c = sql.charAt(at);
            int start = at;
            if (Character.isWhitespace(c)) {
                at++;
                continue;
            }
            // A "--" starts a comment only before whitespace or the end; the newline itself is
            // left and then skipped as whitespace.
            if (c == '#' || sql.startsWith("--", at) && (at + 2 == length || Character.isWhitespace(sql.charAt(at + 2)))) {
                int eol = sql.indexOf('\n', at);
                at = eol < 0 ? length : eol;
                continue;
            }
            if (sql.startsWith("/*", at)) {
                int end = sql.indexOf("*/", at + 2);
                at = end < 0 ? length : end + 2;
                continue;
            }
            if (c == '\'' || c == '"') {
                at = skipQuoted(sql, at, c);
            } else if (isWordChar(c)) {
                while (at < length && isWordChar(sql.charAt(at))) {
                    at = sql.charAt(at) == '`' ? skipQuoted(sql, at, '`') : at + 1;
                }
            } else {
                // Any other character is its own token, so "<=" gives two.
                at++;
            }
            tokens.add(new EdpDamSqlToken(start, at, sql.substring(start, at), null));
        }
        return tokens;
    }

    /**
     * The position after the quoted text opening at the given one: a doubled quote stays inside, and so does a
     * backslash-escaped one in a literal.
     */
    private static int skipQuoted(String sql, int at, char quote) {
        for (at++; at < sql.length(); at++) {
            char c = sql.charAt(at);
            if (c == '\\' && quote != '`') {
                at++;
            } else if (c == quote) {
                if (at + 1 < sql.length() && sql.charAt(at + 1) == quote) {
                    at++;
                } else {
                    return at + 1;
                }
            }
        }
        // An unclosed quote runs to the end of the SQL.
        return sql.length();
    }
}
