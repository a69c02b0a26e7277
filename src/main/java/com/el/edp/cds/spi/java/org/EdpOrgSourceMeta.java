package com.el.edp.cds.spi.java.org;

import lombok.Value;

/**
 * An org source's name, the type of the nodes that group its members and the type of its members.
 */
@Value(staticConstructor = "of")
public class EdpOrgSourceMeta {

    String name;

    String parentType;

    String type;
}
