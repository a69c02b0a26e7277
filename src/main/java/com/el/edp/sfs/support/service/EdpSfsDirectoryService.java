package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;

public interface EdpSfsDirectoryService {

    /**
     * The location's directory, under the temp root for a temp location, made when missing.
     */
    EdpSfsRepoDir makeLocationDirectory(EdpSfsLocation location);

    String getTempRootPath();

    String getRepoRootPath();
}
