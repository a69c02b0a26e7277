/*
 * Authorization-operations service built around one mapper, which is passed in through the
 * Lombok-generated constructor.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamAuthzOpsService;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzOpsMapper;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpIamDefaultAuthzOpsService implements EdpIamAuthzOpsService {

    private final EdpIamAuthzOpsMapper authzOpsMapper;
}
