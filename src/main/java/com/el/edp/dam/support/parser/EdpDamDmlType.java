package com.el.edp.dam.support.parser;

/**
 * The statement a block holds, by its first word; NONE for any other block (lists, calls, UNIONs).
 */
public enum EdpDamDmlType {
    SELECT, INSERT, UPDATE, DELETE, NONE
}
