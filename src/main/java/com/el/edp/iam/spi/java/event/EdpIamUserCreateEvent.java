/*
 * Spring application event whose source is a user entity.
 */
package com.el.edp.iam.spi.java.event;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;

import org.springframework.context.ApplicationEvent;

public class EdpIamUserCreateEvent extends ApplicationEvent {

    public EdpIamUserCreateEvent(EdpIamUserEntity entity) {
        super(entity);
    }
}
