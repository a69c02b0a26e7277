/*
 * REST endpoints under /eds/ops/iam to list, create, read, update, block, unblock and delete
 * roles. Each write method first loads the role by code and then treats exactly one affected row
 * as success. Any other result throws EdpOpException, which handleOpException turns into a
 * response through EdpWebUtil. Create, update and delete publish role events after a successful
 * write; block and unblock publish none.
 */
package com.el.edp.iam.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.iam.spi.java.event.EdpIamRoleChangeEvent;
import com.el.edp.iam.spi.java.event.EdpIamRoleCreateEvent;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzOpsMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleSqlCriteria;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;
import com.el.edp.util.EdpCrudOp;
import com.el.edp.util.EdpOpException;
import com.el.edp.util.EdpValidationError;
import com.el.edp.util.EdpWebUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ResponseHeader;

import java.util.List;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "[IAM-OPS] 角色管理服务")
@RestController
@RequestMapping("/eds/ops/iam")
@Slf4j
public class EdpIamRoleOps {

    // begin: beans ready on constructor method
    private final ApplicationEventPublisher eventPublisher;
    private final EdpIamRoleMapper roleMapper;
    private final EdpIamAuthzOpsMapper authzOpsMapper;
    // end:beans

    public EdpIamRoleOps(final ApplicationEventPublisher eventPublisher, final EdpIamRoleMapper roleMapper,
            final EdpIamAuthzOpsMapper authzOpsMapper) {
        this.eventPublisher = eventPublisher;
        this.roleMapper = roleMapper;
        this.authzOpsMapper = authzOpsMapper;
    }

    /**
     * Catches EdpOpException from any handler in this controller and builds the reply from the
     * exception's result.
     */
    @ExceptionHandler(EdpOpException.class)
    public ResponseEntity<Object> handleOpException(EdpOpException e) {
        return EdpWebUtil.opBuilder(e.getResult()).build();
    }

    @ApiOperation("角色检索(查询参数`limit`大于0时分页处理，否则全部返回)")
    @GetMapping("/roles")
    PagingResult<EdpIamRoleEntity> findRoles(EdpIamRoleSqlCriteria criteria) {
        List<EdpIamRoleEntity> rows = roleMapper.findRoles(criteria);
        // Without paging, the count is the list size; with paging, a separate count query runs, so
        // a limit of 10 over 35 matches returns 10 rows and a count of 35.
        long count = criteria.notPaging() ? rows.size() : roleMapper.findRoleCount(criteria);
        return PagingResult.of(rows, count);
    }

    @Transactional
    @ApiOperation("新建角色")
    @PostMapping("/roles")
    void createRole(@Valid @RequestBody EdpIamPayloads.RoleCreate payload) {
        EdpIamRoleEntity entity = payload.toEntity();

        // existsByCode returns a list, and any entry means the code is already taken, which yields
        // NG_EXISTS before any insert.
        if (!roleMapper.existsByCode(entity).isEmpty()) {
            throw new EdpOpException(EdpCrudOp.NG_EXISTS);
        }

        // The create event is published only after exactly one row was inserted; 0 rows gives
        // NG_CREATE.
        if (1 == roleMapper.createRole(entity)) {
            log.info("[EDS-IAM] role is created: {}", entity);

            eventPublisher.publishEvent(new EdpIamRoleCreateEvent(entity));
            return;
        }
        throw new EdpOpException(EdpCrudOp.NG_CREATE);
    }

    @Transactional
    @ApiOperation("获取角色信息")
    @GetMapping("/roles/{id}")
    EdpIamRoleEntity getRole(@PathVariable("id") String code) {
        // The path variable named id carries the role code.
        EdpIamRoleEntity role = roleMapper.getRole(code);

        if (role == null) {
            throw new EdpOpException(EdpCrudOp.NG_NOT_EXISTS);
        }

        // Raabs and navigation codes come from the authz mapper and are attached to the loaded
        // role before it is returned.
        role.setRaabs(authzOpsMapper.getRoleRaabs(code));
        role.setNavs(authzOpsMapper.getRoleNavCodes(code));
        return role;
    }

    @Transactional
    @ApiOperation("更新角色信息")
    @PutMapping("/roles/{id}")
    void updateRoleName(@PathVariable("id") String code, @Valid @RequestBody EdpIamPayloads.RoleUpdate payload) {
        EdpIamRoleEntity entity = payload.toEntity(code);

        // A missing role is reported as NG_NOT_EXISTS before updating, rather than surfacing as
        // NG_UPDATE from a 0-row update.
        if (null == roleMapper.getRole(code)) {
            throw new EdpOpException(EdpCrudOp.NG_NOT_EXISTS);
        }

        // keep code
        entity.setCode(code);

        // The change event carries only the code, and only after exactly one row was updated.
        if (1 == roleMapper.updateRole(entity)) {
            log.info("[EDS-IAM] role-{} is updated.", code);

            eventPublisher.publishEvent(EdpIamRoleChangeEvent.roleChangeEvent(code));
            return;
        }
        throw new EdpOpException(EdpCrudOp.NG_UPDATE);
    }

    @Transactional
    @ApiOperation("禁用角色")
    @PatchMapping("/roles/{id}/x")
    void blockRole(@PathVariable("id") String code) {
        if (null == roleMapper.getRole(code)) {
            throw new EdpOpException(EdpCrudOp.NG_NOT_EXISTS);
        }

        // Blocking publishes no event; 0 affected rows gives NG_UPDATE.
        if (1 == roleMapper.blockRole(code)) {
            log.info("[EDS-IAM] role-{} is blocked.", code);
            return;
        }

        throw new EdpOpException(EdpCrudOp.NG_UPDATE);
    }

    @Transactional
    @ApiOperation("启用角色")
    @PatchMapping("/roles/{id}/v")
    void unblockRole(@PathVariable("id") String code) {
        if (null == roleMapper.getRole(code)) {
            throw new EdpOpException(EdpCrudOp.NG_NOT_EXISTS);
        }

        // Like blocking, unblocking publishes no event and reports NG_UPDATE unless exactly one
        // row changed.
        if (1 == roleMapper.unblockRole(code)) {
            log.info("[EDS-IAM] role-{} is unblocked.", code);
            return;
        }

        throw new EdpOpException(EdpCrudOp.NG_UPDATE);
    }

    @Transactional
    @ApiOperation(
            value = "删除角色",
            responseHeaders = @ResponseHeader(name = EdpWebUtil.HEADER_RESULT_CODE, response = String.class),
            responseContainer = "List",
            response = EdpValidationError.class)
    @DeleteMapping("/roles/{id}")
    void deleteRole(@PathVariable("id") String code) {
        EdpIamRoleEntity role = roleMapper.getRole(code);
        if (null == role) {
            throw new EdpOpException(EdpCrudOp.NG_NOT_EXISTS);
        }

        // Built-in roles are refused before the in-use check runs.
        if (role.isBuiltIn()) {
            throw new EdpOpException(EdpCrudOp.NG_DELETE_BUILT_IN);
        }

        // Only a result of exactly 1 stops the deletion as in use; any other value continues to
        // the delete.
        if (1 == roleMapper.isRoleInUse(code)) {
            throw new EdpOpException(EdpCrudOp.NG_DELETE_IN_USE);
        }

        // The delete event is published only after exactly one row was removed; otherwise
        // NG_DELETE is thrown.
        if (1 == roleMapper.deleteRole(code)) {
            log.info("[EDS-IAM] role-{} is deleted.", code);

            eventPublisher.publishEvent(EdpIamRoleChangeEvent.roleDeleteEvent(code));
            return;
        }

        throw new EdpOpException(EdpCrudOp.NG_DELETE);
    }
}
