package com.el.edp.sfs.support.service;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Short-lived ids under which a pack file can be downloaded.
 */
public interface EdpSfsPackIdService {

    Optional<String> getPackFile(long packId);

    Long generatePackId(Path packFile);
}
