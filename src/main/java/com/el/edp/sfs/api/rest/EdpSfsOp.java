package com.el.edp.sfs.api.rest;

import com.el.edp.util.EdpOp;

/**
 * Result codes of the repository operations.
 */
public enum EdpSfsOp implements EdpOp {
    NG_IO,
    NG_GRANT,
    NG_FILE_SIZE,
    NG_TMP_NO_DIR,
    NG_TMP_COMMIT,
    NG_REPO_NO_DIR,
    NG_REPO_MV_DIR,
    NG_REPO_RM_DIR,
}
