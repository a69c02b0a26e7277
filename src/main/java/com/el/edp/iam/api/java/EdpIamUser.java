package com.el.edp.iam.api.java;

/**
 * A user's profile; a user not stored yet has no id.
 */
public interface EdpIamUser {

    default Long getId() {
        return null;
    }

    String getLogin();

    String getEmail();

    String getTimezone();
}
