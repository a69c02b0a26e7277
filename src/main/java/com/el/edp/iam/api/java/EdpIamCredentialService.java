/*
 * Contract for checking a password's strength, generating a salt, and hashing credentials with
 * that salt.
 */
package com.el.edp.iam.api.java;

public interface EdpIamCredentialService {

    boolean checkPasswordStrength(String password);

    String generateRandomSalt();

    String hashCredentials(String credentials, String salt);
}
