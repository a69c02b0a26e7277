/*
 * Stores uploaded files on disk under the SHA-256 of their content, after checking them against
 * the repository. checkFiles comes first: it rejects a missing repository and any file above a
 * positive size limit. createItems writes each upload to a temporary file in the directory, hashes
 * it and renames it to the hex hash. It returns item records carrying the directory's coordinates
 * and the file's path, and leaves recording them to the caller.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.rest.EdpSfsOp;
import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.util.EdpCrudOp;
import com.el.edp.util.EdpOpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.MediaType;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
public class EdpSfsFileServiceImpl implements EdpSfsFileService {

    @Override
    public void checkFiles(EdpSfsRepo repo, MultipartFile[] files) {
        // A null repo means the repo code matched no repository row.
        if (repo == null) throw new EdpOpException(EdpCrudOp.NG_NOT_EXISTS);
        for (MultipartFile file : files) {
            // A limit of 0 or less means no limit; with 1000, a 1001-byte file is rejected and a
            // 1000-byte one passes, and the first file over the limit stops the check.
            if (repo.getMaxSize() > 0 && file.getSize() > repo.getMaxSize()) {
                log.warn("[EDS-SFS] {} is larger than {} bytes", file.getOriginalFilename(), repo.getMaxSize());
                throw new EdpOpException(EdpSfsOp.NG_FILE_SIZE);
            }
        }
    }

    @Override
    public List<EdpSfsRepoItem> createItems(EdpSfsRepo repo, EdpSfsRepoDir repoDir, MultipartFile[] files)
            throws IOException {
        Path dirPath = repoDir.getDirPath(true);
        List<EdpSfsRepoItem> items = new ArrayList<>();
        for (MultipartFile file : files) {
            // The temporary file sits in the target directory, so the later move stays within one
            // file system; the ".upload-" prefix keeps it apart from hash-named files.
            Path uploadPath = Files.createTempFile(dirPath, ".upload-", "");
            file.transferTo(uploadPath);
            String hash = hashOf(uploadPath);
            // REPLACE_EXISTING lets the same content uploaded again overwrite its identical file,
            // so each content is stored once per directory.
            Path itemPath = Files.move(uploadPath, dirPath.resolve(hash), StandardCopyOption.REPLACE_EXISTING);
            // The name falls back to the hash when the client gave none and has any path part
            // stripped; the type falls back to application/octet-stream.
            items.add(new EdpSfsRepoItem(hash, repoDir.getRepoCode(), repoDir.getClsPath(), repoDir.getDataKey(),
                    StringUtils.getFilename(Objects.toString(file.getOriginalFilename(), hash)),
                    Objects.toString(file.getContentType(), MediaType.APPLICATION_OCTET_STREAM_VALUE),
                    file.getSize(), repoDir.isTemp(), itemPath));
        }
        return items;
    }

    private static String hashOf(Path path) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = new DigestInputStream(Files.newInputStream(path), digest)) {
                // Reading through the DigestInputStream feeds every byte to the digest, while the
                // bytes themselves are discarded.
                in.transferTo(OutputStream.nullOutputStream());
            }
            // The 32-byte digest gives 64 lowercase hex characters, which become the file name and
            // item hash.
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
