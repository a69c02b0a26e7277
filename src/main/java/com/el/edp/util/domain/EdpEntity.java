package com.el.edp.util.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * A stored row with a generated numeric id.
 */
@Getter
@Setter
public abstract class EdpEntity {

    private Long id;
}
