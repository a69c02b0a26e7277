/*
 * Maps a location onto a directory under the temp root or the repo root, chosen by the location's
 * temp flag, and has that directory made.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class EdpSfsDirectoryServiceImpl implements EdpSfsDirectoryService {

    private final String tempRootPath;

    private final String repoRootPath;

    @Override
    public EdpSfsRepoDir makeLocationDirectory(EdpSfsLocation location) {
        EdpSfsRepoDir repoDir = EdpSfsRepoDir.of(location.isTemp() ? tempRootPath : repoRootPath, location);
        // The true flag makes the directory exist; the returned path is not needed here.
        repoDir.getDirPath(true);
        return repoDir;
    }
}
