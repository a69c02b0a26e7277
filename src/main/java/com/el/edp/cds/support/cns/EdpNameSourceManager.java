/*
 * Keeps name sources in a concurrent map keyed by each source's meta name, and resolves a set of
 * codes through the source found under the given name.
 */
package com.el.edp.cds.support.cns;

import com.el.edp.cds.spi.java.EdpNameSource;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * The name sources by their names.
 */
@Slf4j
public class EdpNameSourceManager {

    /**
     * Registering a second source under a name already present replaces the first.
     */
    private final Map<String, EdpNameSource> sources = new ConcurrentHashMap<>();

    public void registerSource(EdpNameSource source) {
        sources.put(source.getSourceMeta().getName(), source);
        log.info("[EDP-CDS] name source was registered: {}", source.getSourceMeta());
    }

    /**
     * The names of the codes in the source; empty for an unknown source.
     */
    public Map<String, String> resolveNames(String source, Set<String> codes) {
        EdpNameSource nameSource = sources.get(source);
        if (nameSource == null) {
            return Collections.emptyMap();
        }
        // Asks the source once per code; the codes come from a Set, so no key repeats in the
        // result map.
        return codes.stream().collect(Collectors.toMap(Function.identity(), nameSource::resolveName));
    }
}
