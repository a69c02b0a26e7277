/*
 * Immutable pair of a field name and its EdpOp result, made by of().
 */
package com.el.edp.util;

import io.swagger.annotations.ApiModel;
import lombok.Value;

@ApiModel("校验错误")
@Value(staticConstructor = "of")
public class EdpValidationError {

    String field;

    EdpOp result;
}
