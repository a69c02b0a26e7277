package com.el.edp.iam.spi.java.event;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

/**
 * A user was changed or blocked; {@code change} is the user id as the name source's cache key.
 */
@Getter
public class EdpIamUserChangeEvent extends ApplicationEvent {

    private final String change;

    private final boolean blocked;

    private EdpIamUserChangeEvent(long id, boolean blocked) {
        super(id);
        this.change = String.valueOf(id);
        this.blocked = blocked;
    }

    public static EdpIamUserChangeEvent userChangeEvent(long id) {
        return new EdpIamUserChangeEvent(id, false);
    }

    public static EdpIamUserChangeEvent userBlockEvent(long id) {
        return new EdpIamUserChangeEvent(id, true);
    }
}
