package com.el.core.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A page: skip {@code offset} rows, take at most {@code limit}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class Paging {

    private long offset;

    private long limit;
}
