package com.el.edp.cds.spi.java.udc;

import com.el.edp.cds.api.java.EdpNameSourceMeta;

import java.util.List;

/**
 * A list of user defined codes under one name.
 */
public interface EdpUdcSource {

    EdpNameSourceMeta getSourceMeta();

    List<? extends EdpUdcItem> getItems();
}
