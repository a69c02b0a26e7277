/*
 * Keeps org sources in a concurrent map keyed by each source's meta name and looks them up by that
 * name.
 */
package com.el.edp.cds.support.org;

import com.el.edp.cds.spi.java.org.EdpOrgSource;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

/**
 * The org sources by their names.
 */
@Slf4j
public class EdpOrgSourceManager {

    /**
     * A later source registered under the same name replaces the earlier one.
     */
    private final Map<String, EdpOrgSource> sources = new ConcurrentHashMap<>();

    public void registerSource(EdpOrgSource source) {
        sources.put(source.getSourceMeta().getName(), source);
        log.info("[EDP-CDS] org source was registered: {}", source.getSourceMeta());
    }

    public Optional<EdpOrgSource> getSource(String name) {
        return Optional.ofNullable(sources.get(name));
    }
}
