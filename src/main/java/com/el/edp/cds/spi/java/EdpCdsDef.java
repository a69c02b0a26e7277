package com.el.edp.cds.spi.java;

/**
 * A code and its name.
 */
public interface EdpCdsDef {

    String getCode();

    String getName();
}
