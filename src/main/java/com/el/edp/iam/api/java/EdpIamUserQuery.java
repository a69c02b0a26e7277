package com.el.edp.iam.api.java;

import lombok.Data;

/**
 * Users whose login, name or email contains the keyword (all when none); {@code limit} > 0 takes
 * one page from {@code offset}. The search sets {@code total} to the count of all matches.
 */
@Data
public class EdpIamUserQuery {

    private String keyword;

    private long offset;

    private long limit;

    private long total;
}
