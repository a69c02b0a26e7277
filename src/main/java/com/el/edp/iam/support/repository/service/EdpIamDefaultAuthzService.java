/*
 * Authorization service built around one authorization mapper, which is passed in through the
 * Lombok-generated constructor.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamAuthzService;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzMapper;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpIamDefaultAuthzService implements EdpIamAuthzService {

    private final EdpIamAuthzMapper authzMapper;
}
