/*
 * When an HTTP session ends, deletes that session's temporary items: the PS_SFS_ITEM rows with
 * TEMP_ITEM = 1 and DATA_KEY equal to the session's temp key, then the directory named by that key
 * under tempRootPath. Creating a session does nothing.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.util.EdpIOUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.jdbc.core.JdbcTemplate;

@Slf4j
@AllArgsConstructor
public class EdpSfsTempCleaner implements HttpSessionListener {

    private final JdbcTemplate jdbcTemplate;

    private final String tempRootPath;

    @Override
    public void sessionCreated(HttpSessionEvent se) { }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        cleanTempKey(se.getSession());
    }

    private void cleanTempKey(HttpSession session) {
        // A session without a temp key is left alone; otherwise the key is removed from the
        // session only after its rows and directory have been handled.
        EdpSfsLocation.getTempKey(session).ifPresent( tempKey -> {
            cleanTempKey(tempKey);
            EdpSfsLocation.removeTempKey(session);
        });
    }

    private void cleanTempKey(String tempKey) {
        log.info("[EDS-SFS] cancel temp items of s-{}", tempKey);
        int rowsAffected = jdbcTemplate.update(
            "delete from PS_SFS_ITEM where TEMP_ITEM = 1 and DATA_KEY = ?",
            tempKey
        );

        // The directory is deleted only when at least one row was deleted. With zero rows the
        // directory stays, and a delete failure is only logged.
        if(rowsAffected > 0) {
            Path path = Paths.get(tempRootPath, tempKey);
            try {
                EdpIOUtil.delete(path);
                log.info("[EDS-SFS] TEMP directory of s-{} CLEANED: {}", tempKey, path);
            } catch (IOException e) {
                log.warn("[EDS-SFS] TEMP directory of s-{} clean FAILED: {}", tempKey, path);
            }
        }
    }

}
