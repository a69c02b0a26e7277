package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;

import java.util.List;

/**
 * The records of repositories and items.
 */
public interface EdpSfsRepoService {

    EdpSfsRepo repoOf(String repoCode);

    /**
     * The directory's items, each with the path of its file.
     */
    List<EdpSfsRepoItem> itemsOf(EdpSfsRepoDir repoDir);

    void saveItems(List<EdpSfsRepoItem> items);

    /**
     * The temp directory's items become the items of the data key.
     */
    void commitTempItems(EdpSfsRepoDir tempDir, String dataKey);

    EdpSfsRepoItem itemOf(EdpSfsRepoItemKey itemKey);

    void removeItem(EdpSfsRepoItemKey itemKey);

    void changeDir(EdpSfsRepoDir repoDirOld, EdpSfsRepoDir repoDirNew);

    void removeDir(EdpSfsRepoDir repoDir);
}
