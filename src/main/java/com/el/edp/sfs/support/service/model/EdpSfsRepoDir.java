/*
 * Turns a storage location into the paths of its directories, creating them on request. The static
 * factory copies the location's fields, getDirPath picks the layout by the temp flag, and both
 * path getters pass through makeDir, which wraps an IOException in an UncheckedIOException.
 */
package com.el.edp.sfs.support.service.model;

import com.el.edp.sfs.api.java.EdpSfsLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * The directory of a location: {@code <root>/<repo>/<class path>/<data key>}, or for a temp location
 * {@code <root>/<temp key>/<repo>/<class path>}, so that a temp key's files lie under one directory.
 */
@Getter
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class EdpSfsRepoDir {

    private final String rootPath;

    private final String repoCode;

    private final String clsPath;

    private final String dataKey;

    private final boolean temp;

    public static EdpSfsRepoDir of(String rootPath, EdpSfsLocation location) {
        // A null class path or data key becomes the empty string, so Paths.get and resolve never
        // receive null; an empty part adds no path element, e.g. an empty data key puts a non-temp
        // directory at the class directory itself.
        return new EdpSfsRepoDir(rootPath, location.getRepoCode(), Objects.toString(location.getClsPath(), ""),
                Objects.toString(location.getDataKey(), ""), location.isTemp());
    }

    public Path getDirPath(boolean create) {
        // For a temp location the data key plays the temp key and comes before the repo code, so
        // getClsDirPath is not used on this branch.
        return temp
                ? makeDir(Paths.get(rootPath, dataKey, repoCode, clsPath), create)
                : makeDir(getClsDirPath(false).resolve(dataKey), create);
    }

    public Path getClsDirPath(boolean create) {
        return makeDir(Paths.get(rootPath, repoCode, clsPath), create);
    }

    private static Path makeDir(Path path, boolean create) {
        try {
            // Files.createDirectories also succeeds when the directory already exists, so create
            // may be passed on every call.
            return create ? Files.createDirectories(path) : path;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
