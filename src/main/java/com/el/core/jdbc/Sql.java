package com.el.core.jdbc;

import com.el.core.domain.Paging;

import org.apache.ibatis.jdbc.AbstractSQL;

public class Sql extends AbstractSQL<Sql> {

    @Override
    public Sql getSelf() {
        return this;
    }

    /**
     * Each condition goes in parentheses, so an OR in one stays inside it when the conditions are joined with AND.
     */
    @Override
    public Sql WHERE(String conditions) {
        return super.WHERE("(" + conditions + ")");
    }

    public String toPagingSql(Paging paging) {
        return LIMIT(String.valueOf(paging.getLimit())).OFFSET(paging.getOffset()).toString();
    }
}
