package com.el.edp.sfs.api.java;

import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.util.StringUtils;

/**
 * A place in a repository: repo code, class path and data key. A temp location holds the items
 * uploaded in one HTTP session, under the session's temp key as data key.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EdpSfsLocation {

    private static final String TEMP_KEY = EdpSfsLocation.class.getName() + ".TEMP_KEY";

    private String repoCode;

    private String clsPath = "";

    private String dataKey = "";

    private boolean temp;

    /**
     * The location with the given class path and data key where they have text; a temp location
     * keeps its data key.
     */
    public EdpSfsLocation resolve(String clsPath, String dataKey) {
        return new EdpSfsLocation(repoCode,
                StringUtils.hasText(clsPath) ? clsPath : this.clsPath,
                temp || !StringUtils.hasText(dataKey) ? this.dataKey : dataKey,
                temp);
    }

    /**
     * Takes the session's temp key, made on first use, as the data key.
     */
    public EdpSfsLocation withTempKey(HttpSession session) {
        dataKey = getTempKey(session).orElseGet(() -> {
            String tempKey = UUID.randomUUID().toString().replace("-", "");
            session.setAttribute(TEMP_KEY, tempKey);
            return tempKey;
        });
        return this;
    }

    public static Optional<String> getTempKey(HttpSession session) {
        return Optional.ofNullable((String) session.getAttribute(TEMP_KEY));
    }

    public static void removeTempKey(HttpSession session) {
        session.removeAttribute(TEMP_KEY);
    }
}
