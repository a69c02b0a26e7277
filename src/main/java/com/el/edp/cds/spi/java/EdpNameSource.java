package com.el.edp.cds.spi.java;

import com.el.edp.cds.api.java.EdpNameSourceMeta;

/**
 * Resolves the codes of one source to their names.
 */
public interface EdpNameSource {

    EdpNameSourceMeta getSourceMeta();

    String resolveName(String code);
}
