/*
 * Request bodies for creating and renaming roles, checked by Bean Validation annotations and
 * turned into role entities.
 */
package com.el.edp.iam.api.rest;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;

public abstract class EdpIamPayloads {

    @Data
    public static class RoleCreate {

        @NotBlank
        @Size(max = 64)
        private String code;

        @NotBlank
        @Size(max = 255)
        private String name;

        /**
         * Sets only code and name on a new entity.
         */
        public EdpIamRoleEntity toEntity() {
            var entity = new EdpIamRoleEntity();
            entity.setCode(code);
            entity.setName(name);
            return entity;
        }
    }

    @Data
    public static class RoleUpdate {

        @NotBlank
        @Size(max = 255)
        private String name;

        /**
         * The code comes from the caller rather than the body, so this payload cannot change it.
         */
        public EdpIamRoleEntity toEntity(String code) {
            var entity = new EdpIamRoleEntity();
            entity.setCode(code);
            entity.setName(name);
            return entity;
        }
    }
}
