/*
 * Declares no methods; it serves only as a type.
 */
package com.el.edp.iam.support.repository.mapper;

public interface EdpIamAuthzMapper {
}
