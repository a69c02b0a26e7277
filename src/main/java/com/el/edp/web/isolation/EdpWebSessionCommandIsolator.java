package com.el.edp.web.isolation;

/**
 * Keeps the commands of one session apart.
 */
public interface EdpWebSessionCommandIsolator {
}
