package com.el.edp.cds.spi.java.org;

import java.util.List;
import java.util.Set;

/**
 * An org tree: its nodes under a parent, and the users that a node stands for.
 */
public interface EdpOrgSource {

    EdpOrgSourceMeta getSourceMeta();

    List<? extends EdpOrgNodeDef> expandNodes(String pcode, String type);

    Set<Long> resolveUsers(String code);
}
