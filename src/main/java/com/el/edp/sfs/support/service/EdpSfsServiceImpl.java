/*
 * Pairs each change to item records in repoService with the matching change on disk: uploading
 * files, moving a temp directory into the repo, serving an item file for download, and removing
 * items, moving repo directories and removing them. Where both sides change, the record change
 * runs first and the file operation follows. Failures surface as EdpOpException, which these
 * methods throw without declaring. Under the Transactional annotation, such an unchecked exception
 * rolls back the record change, and the catch blocks undo or clean up the filesystem side so both
 * stay in step.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;
import com.el.edp.util.EdpIOUtil;
import com.el.edp.util.EdpOpException;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.core.io.PathResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import static com.el.edp.sfs.api.rest.EdpSfsOp.*;

@Slf4j
@AllArgsConstructor
public class EdpSfsServiceImpl implements EdpSfsService {

    private final EdpSfsRepoService repoService;

    private final EdpSfsFileService fileService;

    @Override
    public void saveItemFiles(EdpSfsRepoDir repoDir, MultipartFile[] files) throws IOException {
        // The repo is looked up by the directory's code so that checkFiles can run against it
        // before createItems builds anything; records are then saved in one call for all created
        // items.
        EdpSfsRepo repo = repoService.repoOf(repoDir.getRepoCode());
        fileService.checkFiles(repo, files);

        log.trace("[EDS-SFS] UPLOAD items to repo-dir: {}", repoDir);
        var items = fileService.createItems(repo, repoDir, files);
        repoService.saveItems(items);
    }

    @Override
    @Transactional
    public void commitTempItems(EdpSfsRepoDir tempDir, EdpSfsRepoDir repoDir) {
        // A missing temp directory is rejected up front, before any record is touched, so nothing
        // needs undoing in that case.
        Path tempDirPath = tempDir.getDirPath(false);
        if( ! Files.isDirectory(tempDirPath)) {
            log.warn("[EDS-SFS] TEMP directory is LOST - {}", tempDirPath);
            throw new EdpOpException(NG_TMP_NO_DIR);
        }
        // The target is the class directory joined with the data key, and it is computed outside
        // the try so the catch blocks can clean it up.
        Path repoDirPath = repoDir.getClsDirPath(true).resolve(repoDir.getDataKey());

        log.trace("[EDS-SFS] COMMIT temp items in {} to {}", tempDirPath, repoDirPath);
        try {
            // Records are committed before the files move, so a failed move still throws inside
            // the transaction and the record change is undone.
            repoService.commitTempItems(tempDir, repoDir.getDataKey());
            EdpIOUtil.move(tempDirPath, repoDirPath);
            log.trace("[EDS-SFS] COMMITTED.");
        } catch (EdpOpException e) {
            retireRepoDir(repoDirPath);
            throw e;
        } catch (Throwable e) {
            log.error("[EDS-SFS] COMMIT FAILED.", e);
            retireRepoDir(repoDirPath);
            throw new EdpOpException(NG_TMP_COMMIT);
        }
    }

    /**
     * Deletion failures are only logged and never thrown, so the caller's original exception is
     * the one that reaches the client.
     */
    private static void retireRepoDir(Path repoDirPath) {
        log.trace("[EDS-SFS] CLEAN the UNRECORDED repo directory - {}", repoDirPath);
        try {
            EdpIOUtil.delete(repoDirPath);
            log.trace("[EDS-SFS] CLEANED.");
        } catch (IOException e) {
            log.warn("[EDS-SFS] CLEAN FAILED, please DELETE it MANUALLY - {}", repoDirPath);
        }
    }

    @Override
    public ResponseEntity<Resource> loadRepoItem(EdpSfsRepoItemKey itemKey, String suffix) {
        Path filePath = itemKey.getItemPath(suffix);
        // The file is checked before the record is read, so a missing file or a missing record
        // both give the same 404 without a body.
        if(! Files.isReadable(filePath)) return ResponseEntity.notFound().build();

        EdpSfsRepoItem repoItem = repoService.itemOf(itemKey);
        if(repoItem == null) return ResponseEntity.notFound().build();

        log.trace("[EDS-SFS] load item file: {}", filePath);
        // The name is URL-encoded for the RFC 5987 filename* form: the charset, two single quotes
        // for an empty language tag, then the encoded name. Content-Length is taken from the
        // stored item size, not from the file.
        String fileName = EdpIOUtil.encodeUrl(repoItem.getItemName());

        return ResponseEntity.ok()
            .header(HttpHeaders.CONTENT_TYPE,repoItem.getItemMime())
            .header(HttpHeaders.CONTENT_LENGTH, String.valueOf(repoItem.getItemSize()))
            .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename*=" + EdpIOUtil.EDP_CHARSET + "''" + fileName)
            .body(new PathResource(filePath));
    }

    @Override
    @Transactional
    public void removeRepoItem(EdpSfsRepoItemKey itemKey) throws IOException {
        // The record goes first; if a file delete below throws, the IOException propagates out of
        // the method after some files may already be gone.
        repoService.removeItem(itemKey);

        Path dirPath = itemKey.getDirPath(false);
        // Every file whose name starts with the item hash is matched, whatever follows the hash,
        // and the walk descends into subdirectories as well.
        final String prefix = itemKey.getItemHash();
        if( Files.isDirectory(dirPath)) {
            // Paths are gathered during the walk and deleted only after it ends, so the tree is
            // not changed while it is being visited.
            final var files = new ArrayList<Path>();
            Files.walkFileTree(dirPath, new SimpleFileVisitor<Path>(){
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    if(file.getFileName().toString().startsWith(prefix)) files.add(file);
                    return FileVisitResult.CONTINUE;
                }
            });

            for (Path file : files) {
                log.trace("[EDS-SFS] REMOVE repo item file: {}", file);
                Files.delete(file);
                log.trace("[EDS-SFS] REMOVED.");
            }
        }
    }

    @Override
    @Transactional
    public void changeRepoDir(EdpSfsRepoDir repoDirOld, EdpSfsRepoDir repoDirNew) {
        log.trace("[EDS-SFS] MOVE repo-dir: {} -> {}", repoDirOld, repoDirNew);
        Path dirPathOld = repoDirOld.getDirPath(false);
        if( ! Files.isDirectory(dirPathOld)) {
            log.warn("[EDS-SFS] SOURCE repo-dir is LOST - {}", dirPathOld);
            throw new EdpOpException(NG_REPO_NO_DIR);
        }
        Path dirPathNew = repoDirNew.getClsDirPath(true).resolve(repoDirNew.getDataKey());

        boolean changed = false;
        try {
            // On any failure, NG_REPO_MV_DIR is thrown. Once the records are changed, the directory
            // is moved back; if changeDir itself failed, nothing was moved, so nothing is restored.
            repoService.changeDir(repoDirOld, repoDirNew);
            changed = true;
            EdpIOUtil.move(dirPathOld, dirPathNew);
            log.trace("[EDS-SFS] MOVED.");
        } catch (Throwable e) {
            log.error("[EDS-SFS] MOVE FAILED.", e);
            if (!changed) {
                throw new EdpOpException(NG_REPO_MV_DIR);
            }
            // A failed restore is only logged, so the same NG_REPO_MV_DIR is thrown whether or not
            // the directory went back.
            log.trace("[EDS-SFS] repo-dir move RESTORED: {} -> {}", dirPathNew, dirPathOld);
            try {
                EdpIOUtil.move(dirPathNew, dirPathOld);
                log.trace("[EDS-SFS] RESTORED.");
            } catch (IOException ee) {
                log.error("[EDS-SFS] RESTORE FAILED.", ee);
            }
            throw new EdpOpException(NG_REPO_MV_DIR);
        }
    }

    @Override
    @Transactional
    public void removeRepoDir(EdpSfsRepoDir repoDir) {
        log.trace("[EDS-SFS] REMOVE repo-dir: {}", repoDir);

        try {
            // Records are removed before the directory is deleted; a failure in either step,
            // including the delete, becomes NG_REPO_RM_DIR.
            repoService.removeDir(repoDir);
            EdpIOUtil.delete(repoDir.getDirPath(false));
            log.trace("[EDS-SFS] REMOVED.");
        } catch (Throwable e) {
            log.error("[EDS-SFS] REMOVE FAILED.", e);
            throw new EdpOpException(NG_REPO_RM_DIR);
        }
    }

}
