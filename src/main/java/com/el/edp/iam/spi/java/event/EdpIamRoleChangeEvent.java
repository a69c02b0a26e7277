/*
 * Spring application event that carries a role code and a deleted flag. The constructor is
 * private, so the two factories are the only way to build one, and they differ only in that flag.
 */
package com.el.edp.iam.spi.java.event;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

/**
 * A role was changed or deleted; {@code change} is its code.
 */
@Getter
public class EdpIamRoleChangeEvent extends ApplicationEvent {

    private final String change;

    private final boolean deleted;

    private EdpIamRoleChangeEvent(String code, boolean deleted) {
        // The code is also the event source.
        super(code);
        this.change = code;
        this.deleted = deleted;
    }

    public static EdpIamRoleChangeEvent roleChangeEvent(String code) {
        return new EdpIamRoleChangeEvent(code, false);
    }

    public static EdpIamRoleChangeEvent roleDeleteEvent(String code) {
        return new EdpIamRoleChangeEvent(code, true);
    }
}
