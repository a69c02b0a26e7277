package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * The files of items on disk.
 */
public interface EdpSfsFileService {

    /**
     * Throws an EdpOpException for an unknown repository or a file the repository does not take.
     */
    void checkFiles(EdpSfsRepo repo, MultipartFile[] files);

    /**
     * Writes each file into the directory under its content hash; the items are not yet recorded.
     */
    List<EdpSfsRepoItem> createItems(EdpSfsRepo repo, EdpSfsRepoDir repoDir, MultipartFile[] files)
            throws IOException;
}
