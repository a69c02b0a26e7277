package com.el.edp.util;

/**
 * The result code of an operation, as the {@code el-result-code} header names it; enums implement it.
 */
public interface EdpOp {

    String name();
}
