package com.el.edp.iam.api.java;

import lombok.Data;

/**
 * The profile of a stored user, as an update writes it.
 */
@Data
public class EdpIamUserInfo implements EdpIamUser {

    private Long id;

    private String login;

    private String name;

    private String email;

    private String timezone;
}
