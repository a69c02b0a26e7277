package com.el.edp.sfs.support.service.model;

import java.nio.file.Path;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * An item by its hash in a directory; its variants are files named by the hash plus a suffix.
 */
@Getter
@ToString
@AllArgsConstructor(staticName = "of")
public class EdpSfsRepoItemKey {

    private final EdpSfsRepoDir repoDir;

    private final String itemHash;

    public Path getItemPath(String suffix) {
        return getDirPath(false).resolve(suffix == null ? itemHash : itemHash + suffix);
    }

    public Path getDirPath(boolean create) {
        return repoDir.getDirPath(create);
    }
}
