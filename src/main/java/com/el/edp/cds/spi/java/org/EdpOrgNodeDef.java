package com.el.edp.cds.spi.java.org;

import com.el.edp.cds.spi.java.EdpCdsDef;

/**
 * A node of an org tree: its code and name, its type and the code of its parent.
 */
public interface EdpOrgNodeDef extends EdpCdsDef {

    String getType();

    String getPcode();
}
