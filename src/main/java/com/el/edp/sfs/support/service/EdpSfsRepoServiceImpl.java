/*
 * Repository service that passes directory and item-key arguments on to the SFS mapper. It adds
 * file paths to listed items and fixes the order of the two commit statements. Row counts are
 * dropped, so removing or moving something that does not exist raises no error.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.mapper.EdpSfsMapper;
import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;

import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpSfsRepoServiceImpl implements EdpSfsRepoService {

    private final EdpSfsMapper sfsMapper;

    @Override
    public EdpSfsRepo repoOf(String repoCode) {
        return sfsMapper.selectRepo(repoCode);
    }

    @Override
    public List<EdpSfsRepoItem> itemsOf(EdpSfsRepoDir repoDir) {
        List<EdpSfsRepoItem> items = sfsMapper.selectItems(repoDir);
        // Each file path is the directory path joined with the item hash, the name createItems
        // gives the file; false is passed here, unlike the true used where files are written.
        items.forEach(item -> item.setItemPath(repoDir.getDirPath(false).resolve(item.getItemHash())));
        return items;
    }

    @Override
    public void saveItems(List<EdpSfsRepoItem> items) {
        // One insert per item; a hash already in the directory only updates its name and type, per
        // the insert's duplicate-key clause.
        items.forEach(sfsMapper::insertItem);
    }

    @Override
    public void commitTempItems(EdpSfsRepoDir tempDir, String dataKey) {
        // The delete must come first: with stored hashes {h1,h2} and temp hashes {h2,h3}, the data
        // key ends with {h1,h2,h3}, and h2's row is the one from temp.
        sfsMapper.deleteItemsCommittedAgain(tempDir, dataKey);
        sfsMapper.commitTempItems(tempDir, dataKey);
    }

    @Override
    public EdpSfsRepoItem itemOf(EdpSfsRepoItemKey itemKey) {
        return sfsMapper.selectItem(itemKey.getRepoDir(), itemKey.getItemHash());
    }

    @Override
    public void removeItem(EdpSfsRepoItemKey itemKey) {
        sfsMapper.deleteItem(itemKey.getRepoDir(), itemKey.getItemHash());
    }

    @Override
    public void changeDir(EdpSfsRepoDir repoDirOld, EdpSfsRepoDir repoDirNew) {
        // Moves all items of the old directory to the new code, path and key in one statement.
        sfsMapper.updateDir(repoDirOld, repoDirNew);
    }

    @Override
    public void removeDir(EdpSfsRepoDir repoDir) {
        sfsMapper.deleteDir(repoDir);
    }
}
