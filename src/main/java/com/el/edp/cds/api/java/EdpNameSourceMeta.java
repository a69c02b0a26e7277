/*
 * An immutable value holding the name of a name source.
 */
package com.el.edp.cds.api.java;

import lombok.Value;

@Value(staticConstructor = "of")
public class EdpNameSourceMeta {

    String name;
}
