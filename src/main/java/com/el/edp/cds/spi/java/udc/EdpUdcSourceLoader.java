package com.el.edp.cds.spi.java.udc;

import java.util.List;

/**
 * Loads the values of a UDC definition from where they are kept.
 */
public interface EdpUdcSourceLoader {

    List<? extends EdpUdcItem> loadItems(String source);

    List<? extends EdpUdcItem> findItems(EdpUdcQuery query);
}
