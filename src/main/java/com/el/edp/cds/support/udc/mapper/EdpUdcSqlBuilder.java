/*
 * Builds the SELECT over PS_CDS_UDC_VAL that backs the mapper's findUdcVals, with optional keyword
 * filtering and paging.
 */
package com.el.edp.cds.support.udc.mapper;

import com.el.core.jdbc.Sql;
import com.el.core.util.SqlUtil;
import com.el.edp.cds.spi.java.udc.EdpUdcQuery;
import lombok.val;

public class EdpUdcSqlBuilder extends Sql {

    /**
     * Referenced by the mapper's SelectProvider annotation, so it must equal the method name
     * below.
     */
    final static String findUdcVals = "findUdcVals";

    public String findUdcVals(EdpUdcQuery query) {

        SELECT("UDC_DEF_ID udcDefId, UDC_VAL udcVal, UDC_TXT udcTxt, UDC_SEQ udcSeq");
        FROM("PS_CDS_UDC_VAL");

        // #{source} binds to the query's source property at execution.
        WHERE("UDC_DEF_ID = #{source}");

        query.getKeyword().ifPresent(keyword -> {

            // SqlUtil turns the keyword into a like literal inlined into the SQL, matched against
            // both value and text.
            val keywordLikeSql = SqlUtil.toSqlLikeString(keyword);
            WHERE("UDC_VAL like " + keywordLikeSql + " or UDC_TXT like " + keywordLikeSql);
        });

        ORDER_BY("UDC_SEQ");

        // Without paging the plain statement is returned.
        return query.getPaging().map(this::toPagingSql).orElse(toString());
    }
}
