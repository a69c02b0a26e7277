package com.el.edp.dam.support;

import lombok.RequiredArgsConstructor;

/**
 * The SQL value of a control column, by its VAL_TYPE.
 */
@RequiredArgsConstructor
public class EdpDamColumnValuator {

    /**
     * The current tenant id, as a quoted literal (NULL when there is none).
     */
    public static final String VAL_TYPE_TID = "tid";
    /**
     * The current time.
     */
    public static final String VAL_TYPE_NOW = "now";

    private final EdpDamTidResolver tidResolver;

    public String resolve(EdpDamColumn column) {
        if (VAL_TYPE_TID.equalsIgnoreCase(column.getValType())) {
            String tid = tidResolver.resolveTid();
            return tid == null ? "NULL" : "'" + tid.replace("\\", "\\\\").replace("'", "''") + "'";
        }
        if (VAL_TYPE_NOW.equalsIgnoreCase(column.getValType())) {
            return "NOW()";
        }
        throw new IllegalStateException("[EDP-DAM] unknown VAL_TYPE of " + column);
    }
}
