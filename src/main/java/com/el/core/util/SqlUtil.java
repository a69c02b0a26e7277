package com.el.core.util;

public abstract class SqlUtil {

    /**
     * A quoted LIKE literal that contains the keyword: {@code a_b} gives {@code '%a\_b%'}.
     */
    public static String toSqlLikeString(String keyword) {
        String escaped = keyword.replace("\\", "\\\\\\\\")
                .replace("'", "''")
                .replace("%", "\\%")
                .replace("_", "\\_");
        return "'%" + escaped + "%'";
    }
}
