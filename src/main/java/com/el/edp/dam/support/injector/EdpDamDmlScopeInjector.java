package com.el.edp.dam.support.injector;

import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionResolver;
import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Kind;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/**
 * Tenant scope: its columns are written on INSERT, and its conditions (through the filter injector) on the tables
 * read, updated and deleted.
 */
@RequiredArgsConstructor
public class EdpDamDmlScopeInjector implements EdpDamDmlPinInjector {

    private final List<String> cols;
    private final Function<String, String> valuator;
    /**
     * True for the tables to act on.
     */
    private final Predicate<String> controlled;

    /**
     * "REF.COL = value" for each column, on each controlled table; null when there are no columns.
     */
    public EdpDamDmlFilterConditionResolver getFilterConditionResolver() {
        return cols.isEmpty() ? null : (mid, table, ref) -> controlled.test(table)
                ? Optional.of(cols.stream().map(col -> ref + "." + col + " = " + valuator.apply(col))
                        .collect(Collectors.joining(" AND ")))
                : Optional.empty();
    }

    @Override
    public boolean supports(EdpDamDmlPin pin, String mid) {
        return (pin.getKind() == Kind.COLUMNS || pin.getKind() == Kind.VALUES)
                && controlled.test(pin.getTables().get(0).getName());
    }

    @Override
    public void buildSql(EdpDamSqlBuildContext context, EdpDamDmlPin pin) {
        EdpDamDmlPinInjector.appendColumns(context, pin, cols, valuator);
    }
}
