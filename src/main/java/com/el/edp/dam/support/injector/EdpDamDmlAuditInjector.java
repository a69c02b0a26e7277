/*
 * Writes audit columns into INSERT and UPDATE statements. supports takes every non-filter pin
 * (COLUMNS, VALUES, SET) whose first table the predicate accepts. buildSql passes appendColumns
 * the update list for a SET pin and the create list otherwise, and the valuator makes each
 * column's value.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Kind;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.RequiredArgsConstructor;

/**
 * Audit: the ON_CREATE columns are written on INSERT, the ON_UPDATE ones on UPDATE.
 */
@RequiredArgsConstructor
public class EdpDamDmlAuditInjector implements EdpDamDmlPinInjector {

    private final List<String> colsOnCreate;
    private final List<String> colsOnUpdate;
    private final Function<String, String> valuator;
    /**
     * True for the tables to act on.
     */
    private final Predicate<String> controlled;

    @Override
    public boolean supports(EdpDamDmlPin pin, String mid) {
        // Filter pins belong to the filter injector, and the mid argument plays no part in the
        // choice.
        return pin.getKind() != Kind.FILTER && pin.getKind() != Kind.FILTER_OPEN
                && controlled.test(pin.getTables().get(0).getName());
    }

    @Override
    public void buildSql(EdpDamSqlBuildContext context, EdpDamDmlPin pin) {
        EdpDamDmlPinInjector.appendColumns(context, pin, pin.getKind() == Kind.SET ? colsOnUpdate : colsOnCreate,
                valuator);
    }
}
