/*
 * Combines several filter-condition resolvers into one resolver.
 */
package com.el.edp.dam.spi.java;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/**
 * Asks each resolver in order and joins their conditions with AND.
 */
@RequiredArgsConstructor(staticName = "of")
public class EdpDamDmlFilterConditionDelegate implements EdpDamDmlFilterConditionResolver {

    private final List<EdpDamDmlFilterConditionResolver> resolvers;

    @Override
    public Optional<String> resolveCondition(String mid, String table, String ref) {
        // Empty results are dropped, so resolvers giving "A.X = 1", nothing and "A.Y = 2" yield
        // "A.X = 1 AND A.Y = 2".
        String condition = resolvers.stream()
                .map(resolver -> resolver.resolveCondition(mid, table, ref))
                .flatMap(Optional::stream)
                .collect(Collectors.joining(" AND "));
        // No resolvers, or none giving a condition, join to an empty string, which becomes an
        // empty result.
        return condition.isEmpty() ? Optional.empty() : Optional.of(condition);
    }
}
