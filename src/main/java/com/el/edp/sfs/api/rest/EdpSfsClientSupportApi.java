/*
 * Serves back-end repository operations over REST. It commits temporary items into the repository,
 * moves and removes repository directories, and packs items from several locations into one zip
 * identified by a pack id. Multi-location operations read an ordered list of locations from the
 * request and token payload, and each position has a fixed role. IOExceptions and operation
 * exceptions thrown by the endpoints are mapped to operation responses.
 */
package com.el.edp.sfs.api.rest;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.api.java.EdpSfsTokenPayload;
import com.el.edp.sfs.support.service.EdpSfsDirectoryService;
import com.el.edp.sfs.support.service.EdpSfsNetworkService;
import com.el.edp.sfs.support.service.EdpSfsPackIdService;
import com.el.edp.sfs.support.service.EdpSfsRepoService;
import com.el.edp.sfs.support.service.EdpSfsService;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.util.EdpIOUtil;
import com.el.edp.util.EdpOpException;
import com.el.edp.util.EdpWebUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "[SFS-API] 应用后端资料库操作支持服务")
@RestController
@RequestMapping("/eds/api/sfs")
@RequiredArgsConstructor
public class EdpSfsClientSupportApi {

    private static final Logger log = LoggerFactory.getLogger(EdpSfsClientSupportApi.class);

    private final EdpSfsDirectoryService sfsDirectoryService;
    private final EdpSfsNetworkService sfsNetworkService;
    private final EdpSfsRepoService sfsRepoService;
    private final EdpSfsService sfsService;
    private final EdpSfsPackIdService sfsPackIdService;

    /**
     * Any IOException is logged and answered with the NG_IO operation result rather than
     * propagating.
     */
    @ExceptionHandler(IOException.class)
    public ResponseEntity<Object> handleIOException(IOException e) {
        log.error("[EDS-IO] I/O error happend.", e);
        return EdpWebUtil.opBuilder(EdpSfsOp.NG_IO).build();
    }

    @ExceptionHandler(EdpOpException.class)
    public ResponseEntity<Object> handleOpException(EdpOpException e) {
        return EdpWebUtil.opBuilder(e.getResult()).build();
    }

    @ApiOperation("资料库提交")
    @PostMapping(value = "/commit")
    public void uploadCommit(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
        List<EdpSfsLocation> locations = sfsNetworkService.parseLocations(request, tokenPayload);

        // The first location is the temp source and the second the repository target. A list with
        // fewer than two entries throws IndexOutOfBoundsException, and entries past the second are
        // ignored.
        EdpSfsRepoDir tempDir = EdpSfsRepoDir.of(sfsDirectoryService.getTempRootPath(), locations.get(0));
        EdpSfsRepoDir repoDir = EdpSfsRepoDir.of(sfsDirectoryService.getRepoRootPath(), locations.get(1));

        log.info("[EDS-SFS] COMMIT {} -> {}", tempDir, repoDir);

        sfsService.commitTempItems(tempDir, repoDir);
        log.info("[EDS-SFS] COMMITED.");
    }

    @ApiOperation("资料库移动")
    @PostMapping(value = "/move")
    public void moveRepoDir(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
        List<EdpSfsLocation> locations = sfsNetworkService.parseLocations(request, tokenPayload);

        // Both directories sit under the repository root. The first location is the source and the
        // second the destination.
        EdpSfsRepoDir repoDirFrom = EdpSfsRepoDir.of(sfsDirectoryService.getRepoRootPath(), locations.get(0));
        EdpSfsRepoDir repoDirTo = EdpSfsRepoDir.of(sfsDirectoryService.getRepoRootPath(), locations.get(1));

        log.info("[EDS-SFS] MOVE {} -> {}", repoDirFrom, repoDirTo);

        sfsService.changeRepoDir(repoDirFrom, repoDirTo);
        log.info("[EDS-SFS] MOVED.");
    }

    @ApiOperation("资料库删除")
    @PostMapping(value = "/remove")
    public void removeRepoDir(HttpServletRequest request, EdpSfsTokenPayload tokenPayload,
                              @RequestParam(required = false) String clsPath,
                              @RequestParam(required = false) String dataKey) {
        // Only one location is parsed here, and clsPath and dataKey narrow it before its directory
        // is made.
        EdpSfsLocation location = sfsNetworkService.parseLocation(request, tokenPayload);
        EdpSfsRepoDir repoDir = sfsDirectoryService.makeLocationDirectory(location.resolve(clsPath, dataKey));

        log.info("[EDS-SFS] REMOVE {}", repoDir);

        sfsService.removeRepoDir(repoDir);
        log.info("[EDS-SFS] REMOVED.");
    }

    @ApiOperation("资料库打包")
    @PostMapping(value = "/pack")
    public long pack(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
        List<EdpSfsLocation> locations = sfsNetworkService.parseLocations(request, tokenPayload);
        log.info("[EDS-SFS] PACK {}", locations);

        // Items from every location are flattened in list order. The file paths keep that same
        // order, so index i in the zip callback finds the matching item.
        List<EdpSfsRepoItem> items = locations.stream()
                .flatMap(location -> sfsRepoService.itemsOf(sfsDirectoryService.makeLocationDirectory(location)).stream())
                .collect(Collectors.toList());
        List<Path> files = items.stream()
                .map(EdpSfsRepoItem::getItemPath)
                .collect(Collectors.toList());

        // Each zip entry is named after the item's name rather than its on-disk file name, found
        // through the entry's index.
        Optional<Path> zipFile = EdpIOUtil.zipFiles(files, (i, p) -> items.get(i).getItemName());

        // If no zip was produced the caller gets -1. Otherwise the zip path is registered and its
        // id is returned for the download endpoint.
        Long packId = zipFile.map(sfsPackIdService::generatePackId).orElse(-1L);

        log.info("[EDS-SFS] PACKED - {}", packId);
        return packId;
    }

}
