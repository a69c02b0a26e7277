/*
 * MyBatis mapper over the UDC definition table PS_CDS_UDC_DEF and value table PS_CDS_UDC_VAL.
 * Column aliases match entity property names so rows map onto EdpUdcDef and EdpUdcVal.
 */
package com.el.edp.cds.support.udc.mapper;

import com.el.edp.cds.spi.java.udc.EdpUdcQuery;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcDef;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

public interface EdpUdcMapper {

    @Select({
            "select d.DCODE, d.DEF_ID defId, d.DEF_NAME defName",
            ", d.IS_BUILT_IN isBuiltIn from PS_CDS_UDC_DEF d"
    })
    List<EdpUdcDef> getUdcDefs();

    /**
     * Yields null when no definition has this id.
     */
    @Select({
            "select DCODE, DEF_ID defId, DEF_NAME defName",
            ", IS_BUILT_IN isBuiltIn from PS_CDS_UDC_DEF",
            " where DEF_ID = #{defId}"
    })
    EdpUdcDef getUdcDef(@Param("defId") String defId);

    /**
     * Values come back ordered by UDC_SEQ.
     */
    @Select({
            "select UDC_DEF_ID udcDefId, UDC_VAL udcVal, UDC_TXT udcTxt",
            ", UDC_SEQ udcSeq from PS_CDS_UDC_VAL",
            " where UDC_DEF_ID = #{defId} order by UDC_SEQ"
    })
    List<EdpUdcVal> getUdcVals(@Param("defId") String defId);

    /**
     * SQL is generated per call by EdpUdcSqlBuilder, which adds optional keyword filtering and
     * paging.
     */
    @SelectProvider(type = EdpUdcSqlBuilder.class, method = EdpUdcSqlBuilder.findUdcVals)
    List<EdpUdcVal> findUdcVals(EdpUdcQuery query);
}
