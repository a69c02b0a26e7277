package com.el.edp.cds.spi.java.udc;

import com.el.edp.cds.spi.java.EdpCdsDef;

/**
 * A value of a UDC source: its code and name, and the name of its source.
 */
public interface EdpUdcItem extends EdpCdsDef {

    String getSource();
}
