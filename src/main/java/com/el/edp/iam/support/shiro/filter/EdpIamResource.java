package com.el.edp.iam.support.shiro.filter;

import lombok.Data;

/**
 * A stored REST resource: the path pattern it covers and its code.
 */
@Data
public class EdpIamResource {

    private String path;

    private String code;
}
