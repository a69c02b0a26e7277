/*
 * Implements the UDC loader by handing each call straight to the MyBatis mapper: a source name
 * goes to getUdcVals, a whole query to findUdcVals.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.spi.java.udc.EdpUdcQuery;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceLoader;
import com.el.edp.cds.support.udc.mapper.EdpUdcMapper;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.List;

import lombok.RequiredArgsConstructor;

/**
 * Loads the values of a UDC definition from PS_CDS_UDC_VAL.
 */
@RequiredArgsConstructor
public class EdpUdcDefaultSourceLoader implements EdpUdcSourceLoader {

    /**
     * The mapper does the querying; this class adds no filtering, paging or caching of its own.
     */
    private final EdpUdcMapper udcMapper;

    @Override
    public List<EdpUdcVal> loadItems(String source) {
        return udcMapper.getUdcVals(source);
    }

    @Override
    public List<EdpUdcVal> findItems(EdpUdcQuery query) {
        return udcMapper.findUdcVals(query);
    }
}
