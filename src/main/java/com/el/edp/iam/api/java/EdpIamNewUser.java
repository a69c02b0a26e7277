/*
 * Mutable new-user profile with a password; it has no id field, so getId stays null.
 */
package com.el.edp.iam.api.java;

import lombok.Data;

@Data
public class EdpIamNewUser implements EdpIamUser {

    private String login;

    private String name;

    private String email;

    private String timezone;

    private String password;
}
