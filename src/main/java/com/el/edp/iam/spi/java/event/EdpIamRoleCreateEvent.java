/*
 * Spring application event whose source is a role entity.
 */
package com.el.edp.iam.spi.java.event;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;

import org.springframework.context.ApplicationEvent;

public class EdpIamRoleCreateEvent extends ApplicationEvent {

    public EdpIamRoleCreateEvent(EdpIamRoleEntity entity) {
        super(entity);
    }
}
