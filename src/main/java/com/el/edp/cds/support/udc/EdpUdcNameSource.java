package com.el.edp.cds.support.udc;

import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.EdpNameSource;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcSource;

import lombok.RequiredArgsConstructor;

/**
 * Resolves the codes of a UDC source to their names; an unknown code gives the code itself.
 */
@RequiredArgsConstructor
public class EdpUdcNameSource implements EdpNameSource {

    private final EdpUdcSource udcSource;

    @Override
    public EdpNameSourceMeta getSourceMeta() {
        return udcSource.getSourceMeta();
    }

    @Override
    public String resolveName(String code) {
        return udcSource.getItems().stream()
                .filter(item -> item.getCode().equals(code))
                .findFirst()
                .map(EdpUdcItem::getName)
                .orElse(code);
    }
}
