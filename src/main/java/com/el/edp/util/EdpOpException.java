package com.el.edp.util;

import lombok.Getter;

/**
 * A failed operation; its result is answered by {@link EdpWebUtil#opBuilder(EdpOp)}.
 */
@Getter
public class EdpOpException extends RuntimeException {

    private final EdpOp result;

    public EdpOpException(EdpOp result) {
        super(result.name());
        this.result = result;
    }
}
