package com.el.edp.iam.support.repository.mapper;

import lombok.Data;

/**
 * A page of roles: {@code limit} > 0 takes at most {@code limit} roles from {@code offset}.
 */
@Data
public class EdpIamRoleSqlCriteria {

    private long offset;

    private long limit;

    public boolean notPaging() {
        return limit <= 0;
    }
}
