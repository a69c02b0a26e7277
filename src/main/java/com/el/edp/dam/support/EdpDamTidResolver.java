package com.el.edp.dam.support;

/**
 * The tenant id of the current caller.
 */
@FunctionalInterface
public interface EdpDamTidResolver {

    /**
     * The request header the default resolver reads the tenant id from.
     */
    String TID_HEADER = "el-tenant-id";

    /**
     * The current tenant id, or null when there is none.
     */
    String resolveTid();
}
