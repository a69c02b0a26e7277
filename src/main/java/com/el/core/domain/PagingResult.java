package com.el.core.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One page of rows and the count of all rows that matched.
 */
@Getter
@ToString
@AllArgsConstructor(staticName = "of")
public class PagingResult<T> {

    private final List<T> rows;

    private final long total;
}
