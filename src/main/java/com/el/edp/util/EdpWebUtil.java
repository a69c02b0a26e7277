package com.el.edp.util;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public abstract class EdpWebUtil {

    public static final String HEADER_RESULT_CODE = "el-result-code";

    /**
     * A failed op: 400 with the op's name in the result code header.
     */
    public static ResponseEntity.BodyBuilder opBuilder(EdpOp op) {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).header(HEADER_RESULT_CODE, op.name());
    }
}
