package com.el.edp.sfs.api.java;

/**
 * The repository service as seen from an application's back end.
 */
public interface EdpSfsClient {
}
