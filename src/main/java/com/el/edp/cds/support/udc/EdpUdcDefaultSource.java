/*
 * A UDC source backed by a loader: each read asks the loader for the definition's values, and when
 * a translator is set, copies each value with its name replaced by the translator's result. The
 * definition id is both the source name and the argument passed to the loader.
 */
package com.el.edp.cds.support.udc;

import com.el.core.domain.Paging;
import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.dic.EdpDicTranslator;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcQuery;
import com.el.edp.cds.spi.java.udc.EdpUdcSource;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceLoader;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcDef;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * The values of one UDC definition, their names passed through the translator if there is one.
 */
@RequiredArgsConstructor
public class EdpUdcDefaultSource implements EdpUdcSource {

    private final EdpUdcSourceLoader loader;

    private final EdpUdcDef udcDef;

    /**
     * Optional and set after construction; while it is null, the loader's items are returned as
     * they are.
     */
    @Setter
    private EdpDicTranslator translator;

    @Override
    public EdpNameSourceMeta getSourceMeta() {
        return EdpNameSourceMeta.of(udcDef.getDefId());
    }

    @Override
    public List<? extends EdpUdcItem> getItems() {
        // Asks the loader again on every call; this class keeps no items between calls.
        return translate(loader.loadItems(udcDef.getDefId()));
    }

    /**
     * The values whose code or name contains the keyword (if not null), one page of them (if not null).
     */
    public List<? extends EdpUdcItem> findItems(String keyword, Paging paging) {
        return translate(loader.findItems(EdpUdcQuery.of(udcDef.getDefId(), keyword, paging)));
    }

    private List<? extends EdpUdcItem> translate(List<? extends EdpUdcItem> items) {
        if (translator == null) {
            return items;
        }
        // Each copy keeps the item's source and code, and takes as its name what the translator
        // returns for that source, code and loaded name.
        return items.stream()
                .map(item -> EdpUdcVal.builder().udcDefId(item.getSource()).udcVal(item.getCode())
                        .udcTxt(translator.translate(item.getSource(), item.getCode(), item.getName())).build())
                .collect(Collectors.toList());
    }
}
