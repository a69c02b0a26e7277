/*
 * Serves the front-end side of a file repository over REST: repository info, uploading, listing,
 * fetching and removing items, and downloading a previously built zip pack. Each item operation
 * parses a location from the request and token payload and narrows it with the optional class path
 * and data key. It then has the directory service make that directory before the repository or
 * file service acts on it. IOExceptions and operation exceptions thrown by the endpoints become
 * operation-result responses through the two handlers.
 */
package com.el.edp.sfs.api.rest;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.api.java.EdpSfsTokenPayload;
import com.el.edp.sfs.support.service.EdpSfsDirectoryService;
import com.el.edp.sfs.support.service.EdpSfsNetworkService;
import com.el.edp.sfs.support.service.EdpSfsPackIdService;
import com.el.edp.sfs.support.service.EdpSfsRepoService;
import com.el.edp.sfs.support.service.EdpSfsService;
import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;
import com.el.edp.util.EdpIOUtil;
import com.el.edp.util.EdpOpException;
import com.el.edp.util.EdpWebUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.PathResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "[SFS-API] 应用前端资料库访问服务")
@RestController
@RequestMapping("/eds/api/sfs")
@RequiredArgsConstructor
public class EdpSfsApi {

    private static final Logger log = LoggerFactory.getLogger(EdpSfsApi.class);

    /**
     * Content type sent with pack downloads, which are zip archives.
     */
    private static final String MIME_ZIP = "application/zip";

    private final EdpSfsDirectoryService sfsDirectoryService;
    private final EdpSfsNetworkService sfsNetworkService;
    private final EdpSfsRepoService sfsRepoService;
    private final EdpSfsService sfsService;

    /**
     * Maps numeric pack ids to files on disk, and only the download endpoint here uses it.
     */
    private final EdpSfsPackIdService sfsPackIdService;

    /**
     * An IOException from any endpoint is logged with its stack trace and answered with the NG_IO
     * operation result instead of propagating.
     */
    @ExceptionHandler(IOException.class)
    public ResponseEntity handleIOException(IOException e) {
        log.error("[EDS-IO] I/O error happend.", e);
        return EdpWebUtil.opBuilder(EdpSfsOp.NG_IO).build();
    }

    /**
     * Operation exceptions carry their own result, which goes straight into the response without
     * logging.
     */
    @ExceptionHandler(EdpOpException.class)
    public ResponseEntity handleOpException(EdpOpException e) {
        return EdpWebUtil.opBuilder(e.getResult()).build();
    }

    @ApiOperation("资料库信息")
    @GetMapping(value = "/repo")
    public EdpSfsRepo getRepo(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
        // Only the repository code of the parsed location is used, so class path and data key play
        // no part here.
        EdpSfsLocation location = sfsNetworkService.parseLocation(request, tokenPayload);

        return sfsRepoService.repoOf(location.getRepoCode());
    }

    @ApiOperation("上传资料")
    @PostMapping(value = "/upload")
    public void upload(HttpServletRequest request,
                       EdpSfsTokenPayload tokenPayload,
                       @RequestPart("file") MultipartFile[] files,
                       @RequestParam(required = false) String clsPath,
                       @RequestParam(required = false) String dataKey) throws IOException {
        // An empty file array is rejected before any location is parsed or directory is made.
        if (files.length == 0) throw new IllegalArgumentException("[EDS-SFS] No uploaded files.");

        EdpSfsLocation location = sfsNetworkService.parseLocation(request, tokenPayload);
        // The location is resolved with clsPath and dataKey, and its directory is made before any
        // file is saved into it.
        EdpSfsRepoDir repoDir = sfsDirectoryService.makeLocationDirectory(location.resolve(clsPath, dataKey));
        log.info("[EDS-SFS] SAVE items into {}", repoDir);
        sfsService.saveItemFiles(repoDir, files);
        log.info("[EDS-SFS] SAVED.");
    }

    @ApiOperation("资料列表")
    @GetMapping(value = "/items")
    public List<EdpSfsRepoItem> getItems(HttpServletRequest request, EdpSfsTokenPayload tokenPayload,
                                         @RequestParam(required = false) String clsPath,
                                         @RequestParam(required = false) String dataKey) {
        EdpSfsLocation location = sfsNetworkService.parseLocation(request, tokenPayload);
        // The directory is resolved exactly as in upload, so the same clsPath and dataKey read
        // back the items saved there.
        EdpSfsRepoDir repoDir = sfsDirectoryService.makeLocationDirectory(location.resolve(clsPath, dataKey));

        return sfsRepoService.itemsOf(repoDir);
    }

    @ApiOperation("获取资料")
    @GetMapping(value = "/item")
    public ResponseEntity<Resource> getItem(HttpServletRequest request, EdpSfsTokenPayload tokenPayload,
                                            @RequestParam(required = false) String clsPath,
                                            @RequestParam(required = false) String dataKey,
                                            @RequestParam("hash") String itemHash,
                                            @RequestParam(required = false) String suffix) {
        EdpSfsLocation location = sfsNetworkService.parseLocation(request, tokenPayload);
        EdpSfsRepoDir repoDir = sfsDirectoryService.makeLocationDirectory(location.resolve(clsPath, dataKey));
        // An item is addressed by its directory plus its hash. The optional suffix is passed to
        // the file service along with this key.
        EdpSfsRepoItemKey itemKey = EdpSfsRepoItemKey.of(repoDir, itemHash);

        return sfsService.loadRepoItem(itemKey, suffix);
    }

    @ApiOperation("资料删除")
    @PostMapping(value = "/item/x")
    public void removeItem(HttpServletRequest request, EdpSfsTokenPayload tokenPayload,
                           @RequestParam(required = false) String clsPath,
                           @RequestParam(required = false) String dataKey,
                           @RequestParam("hash") String itemHash) throws IOException {
        // Removal resolves the directory the same way as upload and fetch, so the same clsPath,
        // dataKey and hash identify the item.
        EdpSfsLocation location = sfsNetworkService.parseLocation(request, tokenPayload);
        EdpSfsRepoDir repoDir = sfsDirectoryService.makeLocationDirectory(location.resolve(clsPath, dataKey));
        EdpSfsRepoItemKey itemKey = EdpSfsRepoItemKey.of(repoDir, itemHash);
        log.info("[EDS-SFS] REMOVE item {}", itemKey);
        sfsService.removeRepoItem(itemKey);
        log.info("[EDS-SFS] REMOVED.");
    }

    @ApiOperation("打包资料下载")
    @GetMapping(value = "/pack")
    public ResponseEntity<PathResource> downloadPack(@RequestParam("id") long packId,
                                                     @RequestParam(name = "n", required = false) String packName) {
        // Pack ids are produced by generatePackId in the client support API. An unknown id gives
        // an empty Optional and ends in a 404.
        Optional<String> file = sfsPackIdService.getPackFile(packId);
        if (file.isPresent()) {
            Path path = Paths.get(file.get());
            // A known id whose file is missing or unreadable also ends in a 404, and is logged
            // only at debug level.
            if (Files.isReadable(path)) {
                // The download name defaults to the pack file's own name when n is null or empty,
                // and is URL-encoded for the header.
                String fileName = EdpIOUtil.encodeUrl(
                        StringUtils.isEmpty(packName) ? path.getFileName().toString() : packName);

                // filename* follows the extended parameter form: charset, two single quotes for an
                // empty language, then the percent-encoded name, as in charset''my%20report.zip.
                return ResponseEntity.ok()
                        .header(HttpHeaders.CONTENT_TYPE, MIME_ZIP)
                        .header(HttpHeaders.CONTENT_DISPOSITION,
                                "attachment; filename*=" + EdpIOUtil.EDP_CHARSET + "''" + fileName)
                        .body(new PathResource(path));

            } else {
                log.debug("[EDS-SFS] Pack is unreadable: {}", path);
            }

        } else {
            log.debug("[EDS-SFS] Pack is unavailable: {}", packId);
        }

        // Every failure branch falls through to a 404 with no body.
        return ResponseEntity.notFound().build();
    }

}
