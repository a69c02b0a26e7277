/*
 * Holds the state of one reform call: the original SQL, the statement id, an output buffer that
 * starts empty, and a block cursor built over the same SQL.
 */
package com.el.edp.dam.support;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The state of one reform call.
 */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EdpDamDmlReformContext implements EdpDamSqlBuildContext {

    private final String sql;
    private final String mid;
    private final StringBuilder buf = new StringBuilder();
    private final EdpDamSqlBlockCursor cursor;

    public static EdpDamDmlReformContext of(String sql, String mid) {
        return new EdpDamDmlReformContext(sql, mid, new EdpDamSqlBlockCursor(sql));
    }

    @Override
    public void enableDebug() {
        cursor.enableDebug();
    }

    @Override
    public String getSqlPart(int base, int from, int to) {
        // Offsets are relative to base: base 10, from 2 and to 5 give sql.substring(12, 15).
        return sql.substring(base + from, base + to);
    }
}
