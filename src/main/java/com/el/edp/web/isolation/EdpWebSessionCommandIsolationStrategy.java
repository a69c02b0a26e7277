package com.el.edp.web.isolation;

/**
 * Decides how long the commands of one session are kept apart.
 */
public interface EdpWebSessionCommandIsolationStrategy {
}
