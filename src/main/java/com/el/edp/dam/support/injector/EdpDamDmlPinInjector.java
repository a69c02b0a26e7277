package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.List;
import java.util.function.Function;

/**
 * Writes SQL at the pins it supports.
 */
public interface EdpDamDmlPinInjector {

    boolean supports(EdpDamDmlPin pin, String mid);

    void buildSql(EdpDamSqlBuildContext context, EdpDamDmlPin pin);

    /**
     * For each column the statement doesn't name yet, appends ", COL" to a column list, ", value" to a values row,
     * or ", REF.COL = value" to a SET clause.
     */
    static void appendColumns(EdpDamSqlBuildContext context, EdpDamDmlPin pin, List<String> cols,
            Function<String, String> valuator) {
        for (String col : cols) {
            if (!pin.getCols().contains(col.toUpperCase())) {
                context.getBuf().append(", ").append(switch (pin.getKind()) {
                    case COLUMNS -> col;
                    case VALUES -> valuator.apply(col);
                    default -> pin.getTables().get(0).getRef() + "." + col + " = " + valuator.apply(col);
                });
            }
        }
    }
}
