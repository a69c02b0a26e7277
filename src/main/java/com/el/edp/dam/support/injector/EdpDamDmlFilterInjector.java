/*
 * Adds the delegate's conditions to WHERE and ON clauses at the filter pins. buildSql asks the
 * delegate for one condition per pin table and drops the tables it gives nothing for. It writes
 * nothing when none remain. Otherwise a FILTER_OPEN pin writes an opening parenthesis, and a
 * FILTER pin closes it when wrapped and then appends the conditions with AND, or as a new WHERE.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionDelegate;
import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin.Kind;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/**
 * Filter: the delegate's conditions on each table, joined to the WHERE or ON condition with AND, or as a new WHERE.
 */
@RequiredArgsConstructor
public class EdpDamDmlFilterInjector implements EdpDamDmlPinInjector {

    private final EdpDamDmlFilterConditionDelegate delegate;

    @Override
    public boolean supports(EdpDamDmlPin pin, String mid) {
        return pin.getKind() == Kind.FILTER || pin.getKind() == Kind.FILTER_OPEN;
    }

    @Override
    public void buildSql(EdpDamSqlBuildContext context, EdpDamDmlPin pin) {
        List<String> conditions = pin.getTables().stream()
                .map(table -> delegate.resolveCondition(context.getMid(), table.getName(), table.getRef()))
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
        if (conditions.isEmpty()) {
            return;
        }
        StringBuilder buf = context.getBuf();
        if (pin.getKind() == Kind.FILTER_OPEN) {
            buf.append('(');
            return;
        }
        // For example, where and wrap both true give ") AND c1 AND c2", while where false gives "
        // WHERE c1 AND c2".
        buf.append(pin.isWrap() ? ")" : "").append(pin.isWhere() ? " AND " : " WHERE ")
                .append(String.join(" AND ", conditions));
    }
}
