package com.el.core.jdbc;

import com.el.core.domain.Paging;

import org.apache.ibatis.jdbc.AbstractSQL;

public class Sql extends AbstractSQL<Sql> {

    @Override
    public Sql getSelf() {
        return this;
    }

    public String toPagingSql(Paging paging) {
        return LIMIT(String.valueOf(paging.getLimit())).OFFSET(paging.getOffset()).toString();
    }
}
