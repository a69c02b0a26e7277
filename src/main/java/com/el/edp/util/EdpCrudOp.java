/*
 * Enum constants used as EdpOp result codes, reported by name.
 */
package com.el.edp.util;

public enum EdpCrudOp implements EdpOp {
    NG_NOT_EXISTS, NG_EXISTS, NG_CREATE, NG_UPDATE, NG_DELETE, NG_DELETE_BUILT_IN, NG_DELETE_IN_USE
}
