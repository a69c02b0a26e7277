/*
 * Keeps UDC sources in a concurrent map keyed by each source's meta name; a later registration
 * under a name replaces the earlier one.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.spi.java.udc.EdpUdcSource;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The UDC sources by their names.
 */
public class EdpUdcSourceManager {

    private final Map<String, EdpUdcSource> sources = new ConcurrentHashMap<>();

    public void registerSource(EdpUdcSource source) {
        sources.put(source.getSourceMeta().getName(), source);
    }

    /**
     * A read-only view of the live key set, so it also shows sources registered after the call.
     */
    public Set<String> getSourceNames() {
        return Collections.unmodifiableSet(sources.keySet());
    }

    public Optional<EdpUdcSource> getSource(String name) {
        return Optional.ofNullable(sources.get(name));
    }
}
