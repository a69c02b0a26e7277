/*
 * Carries one stored item's fields, with accessors, equality and both constructors from Lombok.
 */
package com.el.edp.sfs.support.service.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Path;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A PS_SFS_ITEM row and the path of its file.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EdpSfsRepoItem {

    private String itemHash;

    private String repoCode;

    private String clsPath;

    private String dataKey;

    private String itemName;

    private String itemMime;

    private long itemSize;

    private boolean tempItem;

    @JsonIgnore
    private Path itemPath;
}
