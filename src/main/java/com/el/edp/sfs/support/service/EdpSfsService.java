package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.multipart.MultipartFile;

/**
 * Item records and their files together.
 */
public interface EdpSfsService {

    void saveItemFiles(EdpSfsRepoDir repoDir, MultipartFile[] files) throws IOException;

    void commitTempItems(EdpSfsRepoDir tempDir, EdpSfsRepoDir repoDir);

    /**
     * The item's file (or its variant by suffix) as a download, 404 when unknown.
     */
    ResponseEntity<Resource> loadRepoItem(EdpSfsRepoItemKey itemKey, String suffix);

    void removeRepoItem(EdpSfsRepoItemKey itemKey) throws IOException;

    void changeRepoDir(EdpSfsRepoDir repoDirOld, EdpSfsRepoDir repoDirNew);

    void removeRepoDir(EdpSfsRepoDir repoDir);
}
